/*
 * Checks the light rules on small hand-built boards; each test traces beams through lamps, meons
 * and pieces and checks lit and dark cells.
 */
package com.pridera.meon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The light rules, on boards indexed [column][row].
 */
public class LasersTest {

	@Test
	public void lampsLightTheirLinesUntilAPieceStopsThem() {
		int[][] tab = new int[10][10];
		tab[2][5] = 3; // red lamp
		tab[6][5] = 2; // white lamp, taken after the red one
		tab[2][1] = 9; // blue meon
		tab[2][7] = 1; // blocked cell
		int[][] light = Lasers.calculLasers(tab);
		assertEquals(2, light[2][5]);
		assertEquals(2, light[2][3]);
		// The blue meon needs colour 4; the red beam stops on it, so row 0 above stays dark.
		assertEquals(2, light[2][1]); // the meon takes a wrong colour
		assertEquals(0, light[2][0]);
		// The white lamp comes later in the column-by-column scan, so its leftward beam repaints
		// cell 3,5.
		assertEquals(1, light[3][5]); // the latest beam wins
		assertEquals(1, light[6][5]);
		assertEquals(2, light[2][6]);
		assertEquals(0, light[2][8]);
		assertEquals(0, Lasers.getMeonOk());
	}

	@Test
	public void mirrorsSplitterAndDeflectorsTurnBeams() {
		int[][] tab = new int[10][10];
		tab[0][9] = 5; // blue lamp: its beam goes right along row 9
		tab[3][9] = 10; // '/' turns it up
		tab[3][6] = 11; // '\' turns it left
		tab[2][6] = 12; // splitter: on left, and up and down
		tab[2][3] = 20; // deflector sends it right
		int[][] light = Lasers.calculLasers(tab);
		// The beam goes right to '/' at 3,9, up to '\' at 3,6, then left into the splitter, which
		// passes it on to 1,6 and also splits it up and down. The upward branch meets the right
		// deflector at 2,3 and runs to the edge at 9,3.
		assertEquals(4, light[2][9]);
		assertEquals(0, light[4][9]);
		assertEquals(4, light[3][7]);
		assertEquals(0, light[3][5]);
		assertEquals(4, light[2][6]);
		assertEquals(4, light[1][6]);
		assertEquals(4, light[2][8]);
		assertEquals(4, light[2][3]);
		assertEquals(0, light[2][2]);
		assertEquals(4, light[9][3]);
	}

	@Test
	public void tracksLeadThroughOpenSidesAndStopAtClosedOnes() {
		int[][] tab = new int[10][10];
		tab[0][0] = 4; // yellow lamp
		tab[4][0] = 17; // '┐': in from the left, out down
		tab[4][4] = 15; // '└': in from above, out right
		tab[0][3] = 13; // '─': entered from above, by a closed side
		int[][] light = Lasers.calculLasers(tab);
		// The beam goes right to '┐' at 4,0, down to '└' at 4,4, then out right to 9,4. The lamp's
		// downward beam enters '─' by its closed top, so 0,3 stays dark.
		assertEquals(3, light[4][0]);
		assertEquals(3, light[4][2]);
		assertEquals(3, light[4][4]);
		assertEquals(3, light[9][4]);
		assertEquals(0, light[5][0]);
		assertEquals(3, light[0][2]);
		assertEquals(0, light[0][3]);
		assertEquals(0, light[0][4]);
	}

	@Test(timeout = 2000)
	public void aBeamEndsWhereItLoops() {
		int[][] tab = new int[10][10];
		tab[5][3] = 3;
		tab[5][5] = 20;
		tab[7][5] = 21;
		tab[7][7] = 22;
		tab[5][7] = 19;
		// The deflectors form a square, and the beam returns to 6,5 going right, a cell and
		// direction already walked, so it stops; the timeout catches a beam that never ends.
		int[][] light = Lasers.calculLasers(tab);
		assertEquals(2, light[6][5]);
		assertEquals(2, light[6][7]);
		assertEquals(2, light[5][6]);
		assertEquals(0, light[8][5]);
	}

	@Test
	public void aMeonLitInItsOwnColourKeepsIt() {
		int[][] tab = new int[10][10];
		tab[0][0] = 3; // red lamp, first
		tab[5][5] = 2; // white lamp, later
		tab[5][0] = 7; // red meon, reached by both
		tab[9][5] = 6; // white meon
		int[][] light = Lasers.calculLasers(tab);
		// The red meon keeps red although the later white beam reaches it, so both meons count.
		assertEquals(2, light[5][0]);
		assertEquals(2, Lasers.getMeonOk());
		// Both meons take their light from the left; the white light below the red meon does not
		// match it.
		assertEquals(4, Utils.getDirection(light, 5, 0));
		assertEquals(4, Utils.getDirection(light, 9, 5));
		light = new int[10][10];
		light[3][3] = 1;
		// A lone lit cell has no matching neighbour.
		assertEquals(0, Utils.getDirection(light, 3, 3));
	}
}
