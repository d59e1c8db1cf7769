/*
 * Computes which cell carries which light colour. calculLasers finds each lamp (states 2 to 5,
 * colour state minus 1), sends beam in all four directions and returns a new light grid. It then
 * counts, into a static field read by getMeonOk, the meons (6 to 9) lit in their own colour, state
 * minus 5. Beams overwrite each other, so a later lamp in column-by-column order wins a cell.
 */
package com.pridera.meon;

/**
 * Light engine: follows the beams of every lamp across the 10x10 board, indexed [column][row].
 * Directions are 0 up, 1 right, 2 down, 3 left.
 */
public class Lasers {

	private static final int[] DX = { 0, 1, 0, -1 };
	private static final int[] DY = { -1, 0, 1, 0 };
	/**
	 * Open sides of the tracks 13 to 18, as bits of the directions 0 up to 3 left.
	 */
	private static final int[] TRACK_SIDES = { 10, 5, 3, 6, 12, 9 };

	/**
	 * Holds the result of the latest calculLasers call only, and is shared by every caller.
	 */
	private static int mMeonOk = 0;

	public static int[][] calculLasers(int[][] tabLevel) {
		int[][] tabLight = new int[10][10];
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				int state = tabLevel[i][j];
				if ((state > 1) && (state < 6)) {
					tabLight[i][j] = state - 1;
					// A new record for each lamp: a cell and direction this lamp has already
					// walked ends the beam, which stops loops, while another lamp may still cross
					// it.
					boolean[][][] passed = new boolean[10][10][4];
					for (int dir = 0; dir < 4; dir++)
						beam(tabLevel, tabLight, passed, i + DX[dir], j + DY[dir], dir, state - 1);
				}
			}
		}
		mMeonOk = 0;
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++)
				if ((tabLevel[i][j] > 5) && (tabLevel[i][j] < 10) && (tabLight[i][j] == tabLevel[i][j] - 5))
					mMeonOk++;
		return tabLight;
	}

	/**
	 * Follows one beam of the given colour entering cell (x, y) while going in direction dir.
	 */
	private static void beam(int[][] tabLevel, int[][] tabLight, boolean[][][] passed, int x, int y, int dir, int color) {
		while ((x >= 0) && (x < 10) && (y >= 0) && (y < 10) && !passed[x][y][dir]) {
			passed[x][y][dir] = true;
			int state = tabLevel[x][y];
			// Blocked cells and lamps stop the beam and stay unlit by it.
			if ((state > 0) && (state < 6))
				return;
			if ((state > 5) && (state < 10)) {
				// A meon already lit in its own colour keeps it against later beams, and any meon
				// stops the beam.
				if (tabLight[x][y] != state - 5)
					tabLight[x][y] = color;
				return;
			}
			if (state == 10) {
				// dir ^ 1 swaps up/right and down/left ('/'); 3 - dir swaps up/left and right/down
				// ('\').
				dir = dir ^ 1;
			} else if (state == 11) {
				dir = 3 - dir;
			} else if (state == 12) {
				beam(tabLevel, tabLight, passed, x + DX[(dir + 1) % 4], y + DY[(dir + 1) % 4], (dir + 1) % 4, color);
				beam(tabLevel, tabLight, passed, x + DX[(dir + 3) % 4], y + DY[(dir + 3) % 4], (dir + 3) % 4, color);
			} else if ((state > 12) && (state < 19)) {
				int sides = TRACK_SIDES[state - 13];
				// entry is the side the beam comes in by, opposite to its travel. For example, '┐'
				// (17, bits 12) entered going right gives entry 3, which is open; the remaining
				// bit 4 gives exit 2, down.
				int entry = (dir + 2) % 4;
				if ((sides & (1 << entry)) == 0)
					return;
				dir = Integer.numberOfTrailingZeros(sides & ~(1 << entry));
			} else if (state > 18) {
				dir = state - 19;
			}
			tabLight[x][y] = color;
			x += DX[dir];
			y += DY[dir];
		}
	}

	public static int getMeonOk() {
		return mMeonOk;
	}
}
