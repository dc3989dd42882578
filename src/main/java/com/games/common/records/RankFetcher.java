/*
 * Turns a score into rank points by counting how many leading entries of a static threshold list
 * the score reaches, then mapping the resulting rank code to points.
 */
package com.games.common.records;

import java.util.Vector;

public class RankFetcher {
			
	private static Vector<Integer> thresholds = new Vector<Integer>();
	
	public static int getRankPoints(int score) {
		if (thresholds.size() == 0 || score == 0)
			return 0;
		// Starts one past the list size and drops by one per threshold met until the first miss.
		// With thresholds 10, 20, 30 and score 25, the code ends at 2.
		int rankCode = thresholds.size()+1;
		for (int i = 0; i < thresholds.size(); i++) {
			if (score >= thresholds.get(i).intValue())
				rankCode--;
			else
				break;
		}
		return rankCodeToPoints(rankCode);
	}
	
	/**
	 * Codes 101 to 109 map to point values; any other code is returned unchanged.
	 */
	private static int rankCodeToPoints(int rankCode) {
		switch (rankCode) {
		case 101:
			return 200;
		case 102:
			return 500;
		case 103:
			return 1000;
		case 104:
			return 10000;
		case 105:
			return 100000;
		case 106:
			return 1000000;
		case 107:
			return 10000000;
		case 108:
			return 100000000;
		case 109:
			return 1000000000;
		}
		return rankCode;
	}
}
