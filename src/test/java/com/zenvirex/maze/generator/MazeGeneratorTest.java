/*
 * Checks MazeGenerator against fixed expectations. Level 1 must be the preset maze, and any level
 * must give the same maze every time. For levels 2 to 200, the path must fill the grid's 1-cells,
 * the grid must be trimmed, and the path must grow by hex adjacency. Separate hand-made grids pin
 * down how the six neighbour lookups handle odd and even columns, grid edges and cell values. The
 * helper around() turns all six lookups into one string so each case reads as a single expected
 * line.
 */
package com.zenvirex.maze.generator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvirex.maze.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Vector;

public class MazeGeneratorTest {

	/** The six neighbours of a cell in the order up, down, up-left, down-left, up-right, down-right. */
	static String around(int row, int col, int[][] grid, boolean fill) {
		Position p = new Position(row, col);
		String s = "";
		// A null neighbour prints as "-", so each result has exactly six tokens in the fixed
		// order, and an edge or blocked cell keeps its slot.
		for (Position n : new Position[] { MazeGenerator.upNeighbor(p, grid, fill), MazeGenerator.downNeighbor(p, grid, fill),
				MazeGenerator.leftUpNeighbor(p, grid, fill), MazeGenerator.leftDownNeighbor(p, grid, fill),
				MazeGenerator.rightUpNeighbor(p, grid, fill), MazeGenerator.rightDownNeighbor(p, grid, fill) })
			s += n == null ? "- " : n.row + "." + n.col + " ";
		return s.trim();
	}

	@Test
	public void levelOneIsThePresetAndEachLevelAlwaysTheSameMaze() {
		Maze one = MazeGenerator.generate(1);
		assertArrayEquals(PresetMaze.createPresetMaze().getGrid(), one.getGrid());
		// The start at row 3, column 2 and the tile resource are compared together as one string,
		// so a failure shows both values.
		assertEquals("3.2 " + R.drawable.hex1, one.getStart().row + "." + one.getStart().col + " " + one.getTileId());
		Maze seven = MazeGenerator.generate(7);
		// Generating another level between the two level-7 calls shows that no state carried
		// between calls changes a level's maze.
		MazeGenerator.generate(300);
		Maze again = MazeGenerator.generate(7);
		assertArrayEquals(seven.getGrid(), again.getGrid());
		assertEquals(seven.getStart() + " " + seven.getPath() + seven.getTileId(), again.getStart() + " " + again.getPath() + again.getTileId());
		assertFalse(Arrays.deepEquals(seven.getGrid(), MazeGenerator.generate(8).getGrid()));
	}

	@Test
	public void pathCoversHalfTheGridAndTheGridIsTrimmed() {
		for (int level = 2; level <= 200; level++) {
			// The minimum size steps up with the level; for example, level 41 gives size 7, so at
			// least 49 / 2 = 24 path cells are required.
			int size = level <= 8 ? 5 : level <= 40 ? 6 : level <= 100 ? 7 : 8;
			Maze maze = MazeGenerator.generate(level);
			int[][] grid = maze.getGrid();
			Vector<Position> path = maze.getPath();
			int cells = 0;
			for (int[] row : grid)
				for (int cell : row)
					if (cell == 1) cells++;
			// Every 1-cell must belong to the path and the path must hold no extra cells, which
			// ties the grid and path sizes together.
			assertTrue("level " + level, cells == path.size() && cells >= size * size / 2);
			assertTrue("level " + level, maze.getStart().sameAs(path.get(0)));
			assertTrue("level " + level, Arrays.toString(grid[0]).contains("1") && Arrays.toString(grid[grid.length - 1]).contains("1"));
			int w = grid[0].length;
			// A pair of all-2 columns at either side would mean the grid was not trimmed there.
			assertFalse("level " + level, empty(grid, 0) && empty(grid, 1) || empty(grid, w - 2) && empty(grid, w - 1));
			// trimming keeps each path cell a neighbour of one before it
			for (int i = 1; i < path.size(); i++) {
				assertEquals("level " + level, 1, grid[path.get(i).row][path.get(i).col]);
				boolean joined = false;
				// A fresh all-zero grid with fill set makes every in-bounds cell count as a
				// neighbour, so this checks pure hex geometry and ignores the maze's values.
				for (int j = 0; j < i; j++)
					joined |= around(path.get(j).row, path.get(j).col, new int[grid.length][grid[0].length], true)
							.contains(path.get(i).row + "." + path.get(i).col);
				assertTrue("level " + level, joined);
			}
		}
	}

	/**
	 * True only when every row holds 2 in this column.
	 */
	static boolean empty(int[][] grid, int col) {
		for (int[] row : grid)
			if (row[col] != 2) return false;
		return true;
	}

	@Test
	public void neighboursFollowTheHexColumnsAndStopAtEdgesAndFallenCells() {
		int[][] grid = { { 1, 2, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 } };
		// Up from 1.1 is 0.1, which holds 2, so without fill that cell counts as fallen and is
		// skipped.
		assertEquals("- 2.1 1.0 2.0 1.2 2.2", around(1, 1, grid, false)); // odd column: sides in its row and below
		assertEquals("0.2 2.2 - 1.1 0.3 1.3", around(1, 2, grid, false)); // even column: sides above and in its row
		// Corner 0.0 is in an even column: its up-right slot would be row -1, and its down-right
		// slot 0.1 holds 2, so only the cell below remains.
		assertEquals("- 1.0 - - - -", around(0, 0, grid, false));
		assertEquals("1.3 - 2.2 - - -", around(2, 3, grid, false));
		// With fill set, only 0-cells are returned; this grid has none, until 1.0 is set to 0 on
		// the next lines.
		assertEquals("- - - - - -", around(1, 1, grid, true)); // filling walks only unreached cells
		grid[1][0] = 0;
		assertEquals("- - 1.0 - - -", around(1, 1, grid, true));
	}
}
