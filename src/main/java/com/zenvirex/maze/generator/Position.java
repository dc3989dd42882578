/*
 * A mutable row and column pair for grid cells; the generator changes its public fields in place
 * when trimming. sameAs compares both coordinates, and compareTo returns 0 only for an equal
 * position.
 */
package com.zenvirex.maze.generator;

@SuppressWarnings("hiding")
public class Position implements Comparable
{
	public int	row	= -1;
	public int	col	= -1;
	
	@Override
	public int compareTo(Object object)
	{
		return compareCoords((Position)object);
	}
	
	public Position(int row, int col)
	{
		this.row = row;
		this.col = col;
	}
	
	@Override
	public String toString()
	{
		return "X=" + row + ",Y=" + col;
	}
	
	public boolean sameAs(Position p)
	{
		return row == p.row && col == p.col;
	}
	
	public int compareCoords(Position p)
	{
		return sameAs(p) ? 0 : -1;
	}
}
