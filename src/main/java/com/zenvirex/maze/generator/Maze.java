/*
 * Holds one maze: a row-by-column grid of cell codes, start and end positions, a tile drawable id,
 * a completion flag and the carved cells in order. Grid, start and end have setters so the
 * generator can replace them after cropping.
 */
package com.zenvirex.maze.generator;

import java.util.Vector;

public class Maze
{
	// cell values of the grid
	static final int	CELL_UNREACHABLE		= 0;
	/**
	 * The generator compares these codes with < as thresholds, so their numeric order matters:
	 * CELL_NONWALL marks carved path cells and CELL_LIMITED_NONWALL marks cells the carver may not
	 * enter.
	 */
	static final int	CELL_NONWALL			= 1;
	static final int	CELL_LIMITED_NONWALL	= 2;
	
	boolean				complete			= false;
	Position			end;
	int[][]				grid;
	Position			start;
	int					tileId;
	Vector<Position>	path;
	
	public Maze(int[][] grid, Position start, int tileId, boolean complete,
			Position end, Vector<Position> path)
	{
		this.complete = complete;
		this.end = end;
		this.grid = grid;
		this.start = start;
		this.tileId = tileId;
		this.path = path;
	}
	
	public int[][] getGrid()
	{
		return grid;
	}
	
	public Position getStart()
	{
		return start;
	}
	
	public Position getEnd()
	{
		return end;
	}
	
	public int getTileId()
	{
		return tileId;
	}
	
	public void setGrid(int[][] grid)
	{
		this.grid = grid;
	}
	
	public void setStart(Position start)
	{
		this.start = start;
	}
	
	public boolean isComplete()
	{
		return complete;
	}
	
	public Vector<Position> getPath()
	{
		return path;
	}
	
	public void setEnd(Position end)
	{
		this.end = end;
	}
	
}
