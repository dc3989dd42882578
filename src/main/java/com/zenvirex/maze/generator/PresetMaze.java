/*
 * Returns the fixed level-1 maze on a 5×5 grid with the first tile drawable. Its path runs from
 * the end (2,0) to the start (3,2), the reverse of generated mazes, whose path begins at the
 * start.
 */
package com.zenvirex.maze.generator;

import com.zenvirex.maze.R;

import java.util.Vector;

public class PresetMaze
{
	public static Maze createPresetMaze()
	{
		int[][] grid = new int[][] { { 2, 2, 2, 2, 2 }, { 2, 1, 1, 1, 2 },
				{ 1, 2, 2, 1, 1 }, { 2, 2, 1, 2, 2 }, { 2, 2, 2, 2, 2 } };
		Position start = new Position(3, 2);
		Position end = new Position(2, 0);
		Vector<Position> path = new Vector<Position>();
		path.add(new Position(2, 0));
		path.add(new Position(1, 1));
		path.add(new Position(1, 2));
		path.add(new Position(1, 3));
		path.add(new Position(2, 4));
		path.add(new Position(2, 3));
		path.add(new Position(3, 2));
		
		return new Maze(grid, start, R.drawable.hex1, true, end, path);
	}
}
