package com.zenvirex.maze.generator;

/** The six moves between hex cells. */
public enum Direction {
	up, down, left_up, left_down, right_up, right_down
}
