/*
 * Builds hexagonal-grid mazes from a level number with no true randomness. generate resets a
 * shared call counter, then repeatedly calls createGrid, which picks a start cell and lets
 * carvePath walk the grid in random straight runs, marking carved cells CELL_NONWALL and the rest
 * CELL_LIMITED_NONWALL. An attempt is accepted once carved cells reach half the grid, and trimGrid
 * then optionally crops it. Every random choice comes from nextRandom, whose output depends only
 * on the level and callCount, so the number and order of draws fix each level's maze. The neighbor
 * functions encode the layout, where odd columns sit half a cell lower than even ones.
 */
package com.zenvirex.maze.generator;

import com.zenvirex.maze.R;

import java.util.Vector;

public class MazeGenerator
{
	/**
	 * createGrid picks one of these drawable ids with the same draw sequence, so adding or
	 * reordering entries changes which tile each level gets.
	 */
	public static Vector<Integer>	tileIds	= new Vector<Integer>();
	static
	{
		tileIds.add(R.drawable.hex1);
		tileIds.add(R.drawable.hex2);
		tileIds.add(R.drawable.hex3);
		tileIds.add(R.drawable.hex4);
		tileIds.add(R.drawable.hex5);
		tileIds.add(R.drawable.hex6);
		tileIds.add(R.drawable.hex7);
		tileIds.add(R.drawable.hex8);
		tileIds.add(R.drawable.hex9);
	}
	/**
	 * Number of nextRandom calls since the last generate; for a fixed level it is the only input
	 * that changes between draws.
	 */
	private static int	callCount	= 0;
	
	/**
	 * The accepted maze is always trimmed on this path.
	 */
	public static Maze generate(int level)
	{
		return generate(level, false);
	}
	
	public static Maze generate(int level, boolean keepMaxSize)
	{
		callCount = 0; // so the same level always yields the same maze
		// Level 1 skips carving and trimming entirely and returns the fixed preset.
		if (level == 1)
		{
			return PresetMaze.createPresetMaze();
		}
		
		Maze maze;
		boolean skip;
		do
		{
			// callCount is not reset between attempts, so a rejected attempt is followed by a
			// different one, while the whole sequence of attempts stays fixed for the level.
			maze = createGrid(level);
			// retry until the path covers at least half of the grid.
			int[][] grid = maze.getGrid();
			// Integer half of the cell count: a 5×5 grid needs 75/6 = 12 carved cells, a 6×6 grid
			// 108/6 = 18.
			int minPathCells = (3 * grid.length * grid[0].length) / 6;
			int pathCells = 0;
			for (int x = 0; x < grid.length; x++)
				for (int y = 0; y < grid[x].length; y++)
					if (grid[x][y] == Maze.CELL_NONWALL) pathCells++;
			if (pathCells >= minPathCells) skip = false;
			else skip = true;
			// Only the accepted attempt is trimmed, and trimming also shifts the maze's start, end
			// and path coordinates.
			if (skip == false && !keepMaxSize) maze.setGrid(trimGrid(maze.getGrid(), maze));
		}
		while (skip == true);
		return maze;
	}
	
	private static Maze createGrid(int level)
	{
		// The grid is square, size rows by size columns.
		int size = sizeForLevel(level);
		int[][] grid = new int[size][size];
		// set an arbitrary point on the grid as where the path will start from.
		Position randomStart = randomCell(grid, level);
		Vector<Position> path = new Vector<Position>();
		path.add(randomStart);
		// now carve out a path
		Position end = carvePath(randomStart, grid, size, level, true,
				path);
		// The tile is drawn after carving, so any change in how many draws carving makes also
		// changes the tile.
		return new Maze(grid, randomStart, tileIds.get(randomIndex(tileIds
				.size(), level)), true,	end, path);
	}
	
	/**
	 * Resets the whole grid, then walks a copy of start in random straight runs, carving as it
	 * goes, until ten runs carve nothing or no direction is open. Returns the walker's final cell
	 * as the maze end. On return the grid holds only CELL_NONWALL and CELL_LIMITED_NONWALL, and
	 * the start cell is always CELL_NONWALL.
	 */
	private static Position carvePath(Position start, int[][] grid, int size,
			int level, boolean fill, Vector<Position> path)
	{
		for (int x = 0; x < grid.length; x++)
			for (int y = 0; y < grid[x].length; y++)
				grid[x][y] = Maze.CELL_UNREACHABLE;
		grid[start.row][start.col] = Maze.CELL_NONWALL;
		// set destination to same as start for initial uses
		Position destination = new Position(start.row, start.col);
		int destinationRequiredExtraFilled = 10; // stop after this many moves
		// that carved no new cell
		Direction last = Direction.up;
		while (true)
		{
			// Passing null for last excludes no direction; with fill true a direction is offered
			// only when its adjacent cell is still CELL_UNREACHABLE.
			Vector<Direction> nextmovesets = availableMoves(destination,
					grid, null, fill);
			if (nextmovesets.size() > 0)
			{
				// One draw picks the direction by index into the candidate list; applyMove then
				// makes another draw for the run length.
				Direction nextmove = nextmovesets.remove(randomIndex(
						nextmovesets.size(), level));
				boolean carvedNothing = applyMove(destination, grid, nextmove,
						level, fill, path);
				if (carvedNothing) destinationRequiredExtraFilled--;
				if (destinationRequiredExtraFilled == 0) break;
			}
			else break;
		}
		// cells the path never reached become CELL_LIMITED_NONWALL
		for (int x = 0; x < grid.length; x++)
			for (int y = 0; y < grid[x].length; y++)
				if (grid[x][y] == Maze.CELL_UNREACHABLE) grid[x][y] =
					Maze.CELL_LIMITED_NONWALL;
		return destination;
	}
	
	/**
	 * Lists directions in the fixed order up, down, left_up, left_down, right_up, right_down,
	 * keeping each whose neighbor exists and passes the fill threshold, and skipping the one
	 * opposite last when last is given. The caller picks by index, so this order is part of what
	 * fixes each maze.
	 */
	private static Vector<Direction> availableMoves(Position destination,
			int[][] grid, Direction last, boolean fill)
	{
		Vector<Direction> movesets = new Vector<Direction>();
		if (last != Direction.down)
			if (upNeighbor(destination, grid, fill) != null)
				movesets.add(Direction.up);
		if (last != Direction.up)
			if (downNeighbor(destination, grid, fill) != null)
				movesets.add(Direction.down);
		if (last != Direction.right_down)
			if (leftUpNeighbor(destination, grid, fill) != null)
				movesets.add(Direction.left_up);
		if (last != Direction.right_up)
			if (leftDownNeighbor(destination, grid, fill) != null)
				movesets.add(Direction.left_down);
		if (last != Direction.left_down)
			if (rightUpNeighbor(destination, grid, fill) != null)
				movesets.add(Direction.right_up);
		if (last != Direction.left_up)
			if (rightDownNeighbor(destination, grid, fill) != null)
				movesets.add(Direction.right_down);
		return movesets;
	}
	
	/**
	 * Pushes the walker up to distance cells in one direction. Each step onto an uncarved cell
	 * carves it and adds 1 to movedcount; a blocked step leaves the walker where it is. Returns
	 * true when the whole run carved nothing.
	 */
	private static boolean applyMove(Position destination, int[][] grid,
			Direction nextmove, int level, boolean fill,
			Vector<Position> path)
	{
		// Gives 1 to size−1, e.g. 1 to 4 on a 5×5 grid; sizeForLevel never returns below 5, so the
		// modulus range is at least 4 and never zero.
		final int distance = 1 + randomIndex(grid.length - 1, level);
		boolean carvedNothing = false;
		int movedcount = 0;
		for (int iterations = 0; iterations < distance; iterations++)
		{
			switch (nextmove)
			{
				case up:
					movedcount += moveTo(destination, upNeighbor(destination,
						grid, fill), grid, path);
					Position neighbor = upNeighbor(destination, grid, fill);
					// If nothing has been carved yet, this is the last step and the cell ahead is
					// already carved, iterations is wound back so the loop makes one more step.
					if (movedcount == 0
							&& iterations + 1 == distance
							&& neighbor != null
							&& grid[neighbor.row][neighbor.col] ==
								Maze.CELL_NONWALL)
						iterations--;
					// After the last step, an uncarved cell directly ahead is sealed as
					// CELL_LIMITED_NONWALL, so later neighbor checks and moveTo refuse it and the
					// run ends against a wall.
					if (iterations + 1 == distance && neighbor != null &&
						grid[neighbor.row][neighbor.col] == Maze.CELL_UNREACHABLE)
						grid[neighbor.row][neighbor.col] =
							Maze.CELL_LIMITED_NONWALL;
					break;
				// Each remaining case repeats the up case with its own neighbor function.
				case down:
					movedcount += moveTo(destination, downNeighbor(
						destination, grid, fill), grid, path);
					neighbor = downNeighbor(destination, grid, fill);
					if (movedcount == 0
							&& iterations + 1 == distance
							&& neighbor != null
							&& grid[neighbor.row][neighbor.col] ==
								Maze.CELL_NONWALL)
						iterations--;
					if (iterations + 1 == distance && neighbor != null &&
						grid[neighbor.row][neighbor.col] == Maze.CELL_UNREACHABLE)
						grid[neighbor.row][neighbor.col] =
							Maze.CELL_LIMITED_NONWALL;
					break;
				case left_up:
					movedcount += moveTo(destination, leftUpNeighbor(
						destination, grid, fill), grid, path);
					neighbor = leftUpNeighbor(destination, grid, fill);
					if (movedcount == 0
							&& iterations + 1 == distance
							&& neighbor != null
							&& grid[neighbor.row][neighbor.col] ==
								Maze.CELL_NONWALL)
						iterations--;
					if (iterations + 1 == distance && neighbor != null &&
						grid[neighbor.row][neighbor.col] == Maze.CELL_UNREACHABLE)
						grid[neighbor.row][neighbor.col] =
							Maze.CELL_LIMITED_NONWALL;
					break;
				case left_down:
					movedcount += moveTo(destination, leftDownNeighbor(
						destination, grid, fill), grid, path);
					neighbor = leftDownNeighbor(destination, grid, fill);
					if (movedcount == 0
							&& iterations + 1 == distance
							&& neighbor != null
							&& grid[neighbor.row][neighbor.col] ==
								Maze.CELL_NONWALL)
						iterations--;
					if (iterations + 1 == distance && neighbor != null &&
						grid[neighbor.row][neighbor.col] == Maze.CELL_UNREACHABLE)
						grid[neighbor.row][neighbor.col] =
							Maze.CELL_LIMITED_NONWALL;
					break;
				case right_down:
					movedcount += moveTo(destination, rightDownNeighbor(
						destination, grid, fill), grid, path);
					neighbor = rightDownNeighbor(destination, grid, fill);
					if (movedcount == 0
							&& iterations + 1 == distance
							&& neighbor != null
							&& grid[neighbor.row][neighbor.col] ==
								Maze.CELL_NONWALL)
						iterations--;
					if (iterations + 1 == distance && neighbor != null &&
						grid[neighbor.row][neighbor.col] == Maze.CELL_UNREACHABLE)
						grid[neighbor.row][neighbor.col] =
							Maze.CELL_LIMITED_NONWALL;
					break;
				case right_up:
					movedcount += moveTo(destination, rightUpNeighbor(
						destination, grid, fill), grid, path);
					neighbor = rightUpNeighbor(destination, grid, fill);
					if (movedcount == 0
							&& iterations + 1 == distance
							&& neighbor != null
							&& grid[neighbor.row][neighbor.col] ==
								Maze.CELL_NONWALL)
						iterations--;
					if (iterations + 1 == distance && neighbor != null &&
						grid[neighbor.row][neighbor.col] == Maze.CELL_UNREACHABLE)
						grid[neighbor.row][neighbor.col] =
							Maze.CELL_LIMITED_NONWALL;
					break;
				default:
					break;
			}
		}
		if (movedcount == 0) carvedNothing = true;
		return carvedNothing;
	}
	
	/**
	 * Moves the walker onto dest when dest exists and is CELL_UNREACHABLE or CELL_NONWALL. Only an
	 * uncarved cell is carved, appended to path and counted as 1; stepping onto an already carved
	 * cell still moves the walker but returns 0. Coordinates are copied, so path keeps dest itself
	 * and the walker stays a separate object.
	 */
	private static int moveTo(Position destination, Position dest,
			int[][] grid, Vector<Position> path)
	{
		if (dest != null && grid[dest.row][dest.col] < Maze.CELL_LIMITED_NONWALL)
		{
			destination.row = dest.row;
			destination.col = dest.col;
			if (grid[dest.row][dest.col] == Maze.CELL_UNREACHABLE)
			{
				path.add(dest);
				grid[dest.row][dest.col] = Maze.CELL_NONWALL;
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * With fill, only CELL_UNREACHABLE qualifies; without it, CELL_NONWALL does too;
	 * CELL_LIMITED_NONWALL never does. Returns null at the top edge or when the cell is blocked.
	 */
	public static Position upNeighbor(Position cell, int[][] grid, boolean fill)
	{
		if (cell.row > 0 && grid[cell.row - 1][cell.col] < (fill ? Maze.CELL_NONWALL
				: Maze.CELL_LIMITED_NONWALL)) return new Position(cell.row - 1,
			cell.col);
		else return null;
	}
	
	public static Position downNeighbor(Position cell, int[][] grid, boolean fill)
	{
		if (cell.row < grid.length - 1 && grid[cell.row + 1][cell.col] < (fill ? Maze.CELL_NONWALL
				: Maze.CELL_LIMITED_NONWALL)) return new Position(cell.row + 1,
			cell.col);
		else return null;
	}
	
	/**
	 * Column parity sets the row offset: an odd column's left-up neighbor is in the same row, an
	 * even column's is one row up, e.g. (2,3) gives (2,2) and (2,2) gives (1,1).
	 */
	public static Position leftUpNeighbor(Position cell, int[][] grid, boolean fill)
	{
		if (cell.col % 2 != 0
				&& cell.col > 0
				&& grid[cell.row][cell.col - 1] < (fill ? Maze.CELL_NONWALL
						: Maze.CELL_LIMITED_NONWALL))
			return new Position(cell.row, cell.col - 1);
		else if (cell.col % 2 == 0
				&& cell.col > 0
				&& cell.row > 0
				&& grid[cell.row - 1][cell.col - 1] < (fill
					? Maze.CELL_NONWALL
					: Maze.CELL_LIMITED_NONWALL))
			return new Position(cell.row - 1, cell.col - 1);
		else return null;
	}
	
	/**
	 * Odd columns look one row down, even columns stay in the same row: (2,3) gives (3,2) and
	 * (2,2) gives (2,1).
	 */
	public static Position leftDownNeighbor(Position cell, int[][] grid,
			boolean fill)
	{
		if (cell.col % 2 != 0
				&& cell.col > 0
				&& cell.row < grid.length - 1
				&& grid[cell.row + 1][cell.col - 1] < (fill
					? Maze.CELL_NONWALL
					: Maze.CELL_LIMITED_NONWALL))
			return new Position(cell.row + 1, cell.col - 1);
		else if (cell.col % 2 == 0
				&& cell.col > 0
				&& grid[cell.row][cell.col - 1] < (fill ? Maze.CELL_NONWALL
						: Maze.CELL_LIMITED_NONWALL))
			return new Position(cell.row, cell.col - 1);
		else return null;
	}
	
	/**
	 * Mirrors leftUpNeighbor to the right: (2,3) gives (2,4) and (2,2) gives (1,3).
	 */
	public static Position rightUpNeighbor(Position cell, int[][] grid, boolean fill)
	{
		if (cell.col % 2 != 0
				&& cell.col < grid[cell.row].length - 1
				&& grid[cell.row][cell.col + 1] < (fill
					? Maze.CELL_NONWALL
					: Maze.CELL_LIMITED_NONWALL)) return new Position(cell.row,
			cell.col + 1);
		else if (cell.col % 2 == 0
				&& cell.col < grid[cell.row].length - 1
				&& cell.row > 0
				&& grid[cell.row - 1][cell.col + 1] < (fill ? Maze.CELL_NONWALL
						: Maze.CELL_LIMITED_NONWALL))
			return new Position(cell.row - 1, cell.col + 1);
		else return null;
	}
	
	/**
	 * (2,3) gives (3,4) and (2,2) gives (2,3), the reverse of the left-up step from (2,3).
	 */
	public static Position rightDownNeighbor(Position cell, int[][] grid,
			boolean fill)
	{
		if (cell.col % 2 != 0
				&& cell.col < grid[cell.row].length - 1
				&& cell.row < grid.length - 1
				&& grid[cell.row + 1][cell.col + 1] < (fill
					? Maze.CELL_NONWALL
					: Maze.CELL_LIMITED_NONWALL))
			return new Position(cell.row + 1, cell.col + 1);
		else if (cell.col % 2 == 0
				&& cell.col < grid[cell.row].length - 1
				&& grid[cell.row][cell.col + 1] < (fill ? Maze.CELL_NONWALL
						: Maze.CELL_LIMITED_NONWALL))
			return new Position(cell.row, cell.col + 1);
		else return null;
	}
	
	/**
	 * Row is drawn before column, each as its own draw, from the grid's height and its first row's
	 * width.
	 */
	private static Position randomCell(int[][] grid, int level)
	{
		return new Position(randomIndex(grid.length, level), randomIndex(
			grid[0].length, level));
	}
	
	/**
	 * nextRandom yields 0 to 999, so range must be positive; e.g. a draw of 855 with range 5 gives
	 * 0.
	 */
	private static int randomIndex(int range, int level)
	{
		return nextRandom(level) % range;
	}
	
	/**
	 * Deterministic pseudo-random number: three decimal digits taken from a
	 * value derived from the level and the number of calls so far.
	 */
	private static int nextRandom(int level)
	{
		// Incrementing first means the first draw after a reset uses callCount 1.
		callCount++;
		double seed = Math.sqrt(level + 2);
		seed += (callCount);
		// For level 2 and callCount 1: sqrt(4) = 2, plus 1 gives 3, times e is about 8.1548, whose
		// root is about 2.85567, so the three digits after the point give 855.
		seed = Math.sqrt(seed * Math.E);
		String seedstring = seed + "";
		return Integer.valueOf(seedstring.substring(
			seedstring.indexOf(".") + 1, seedstring.indexOf(".") + 4));
	}
	
	/**
	 * Drops the rows without any path cell and the empty column pairs at the
	 * left and right edges, and shifts the maze's start, end and path
	 * accordingly. Columns are removed in pairs to keep the hex layout.
	 */
	private static int[][] trimGrid(int[][] grid, Maze maze)
	{
		// Rows are copied into vectors so that whole columns can later be dropped with remove
		// calls.
		Vector<Vector<Integer>> rows = new Vector<Vector<Integer>>();
		// find the vertical extremes
		int topTrimLength = 0; // number of empties to top
		boolean empty = true;
		for (int x = 0; x < grid.length; x++)
		{
			Vector<Integer> vec = new Vector<Integer>();
			boolean allempty = true; // this set
			for (int y = 0; y < grid[x].length; y++)
			{
				vec.add(grid[x][y]);
				if (grid[x][y] == Maze.CELL_NONWALL) allempty = false;
			}
			// A row is kept when it has at least one CELL_NONWALL cell; topTrimLength counts only
			// rows dropped before the first kept row, and that count is the row shift applied to
			// coordinates.
			if (!allempty)
			{
				rows.add(vec);
				empty = false;
			}
			else if (empty) topTrimLength++;
		}
		
		// find the horizontal extremes
		int leftTrimLength = 0; // number of empties to the left
		empty = true;
		// rows.get(0) needs at least one kept row, which the CELL_NONWALL start cell guarantees.
		for (int x = 0; x < rows.get(0).size(); x++)
		{
			// Once any column holds a cell other than CELL_LIMITED_NONWALL, empty stays false, so
			// only the leading run of all-limited columns is counted.
			if (empty)
				for (int y = 0; y < rows.size(); y++)
					if (rows.get(y).get(x) != Maze.CELL_LIMITED_NONWALL) empty = false;
			if (empty) leftTrimLength++;
		}
		// for each of those rows, we can trim 2 from the left horizontal
		leftTrimLength /= 2;
		
		empty = true;
		int rightTrimLength = 0; // number of empties to the right
		for (int x = rows.get(0).size() - 1; x >= 0; x--)
		{
			if (empty)
				for (int y = 0; y < rows.size(); y++)
					if (rows.get(y).get(x) != Maze.CELL_LIMITED_NONWALL) empty = false;
			if (empty) rightTrimLength++;
		}
		// for each of those rows, we can trim 2 from the right horizontal
		rightTrimLength /= 2;
		
		// trim 2*leftTrimLength columns from the left, then 2*rightTrimLength
		// columns from the right
		if (leftTrimLength > 0)
		{
			// Removing whole column pairs keeps every remaining column's parity, so the odd and
			// even neighbor rules still match the cells after cropping.
			for (int n = 0; n < leftTrimLength * 2; n++)
				for (int y = 0; y < rows.size(); y++)
					rows.get(y).remove(0);
		}
		if (rightTrimLength > 0)
		{
			for (int n = 0; n < rightTrimLength * 2; n++)
				for (int y = 0; y < rows.size(); y++)
					rows.get(y).remove(rows.get(y).size() - 1);
		}
		
		grid = new int[rows.size()][rows.get(0).size()];
		// Now the number of columns actually removed: 3 empty left columns give 1 pair, so 2
		// columns go and every column index drops by 2.
		leftTrimLength *= 2;
		// Start must be replaced before the path loop: the start object is also the path's first
		// entry, so if the loop ran first, getStart would return an already shifted cell and shift
		// it twice.
		maze.setStart(new Position(maze.getStart().row - topTrimLength, maze
				.getStart().col - leftTrimLength));
		maze.setEnd(new Position(maze.getEnd().row - topTrimLength, maze
				.getEnd().col - leftTrimLength));
		for (Position vertex : maze.getPath()) {
			vertex.row -= topTrimLength;
			vertex.col -= leftTrimLength;
		}
		for (int y = 0; y < rows.size(); y++)
			for (int x = 0; x < rows.get(y).size(); x++)
				grid[y][x] = rows.get(y).get(x);
		return grid;
	}
	
	/**
	 * Assigns the appropriate grid size to the given level
	 */
	private static int sizeForLevel(int level)
	{
		// Levels up to 8 get 5, levels 9 to 40 get 6, and so on up to 16 above 20000; level 50,
		// for example, gives a 7×7 grid.
		if (level <= 8) return 5;
		if (level <= 20) return 6;
		if (level <= 40) return 6;
		if (level <= 100) return 7;
		if (level <= 200) return 8;
		if (level <= 350) return 9;
		if (level <= 600) return 10;
		if (level <= 1000) return 11;
		if (level <= 2000) return 12;
		if (level <= 4000) return 13;
		if (level <= 10000) return 14;
		if (level <= 20000) return 15;
		return 16;
	}
}
