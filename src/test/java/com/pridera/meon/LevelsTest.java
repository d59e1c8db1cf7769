/*
 * Checks every level in the xml resource against the game rules, and checks that the grids handed
 * out are copies.
 */
package com.pridera.meon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

	private final GameManager gameManager = (GameManager) RuntimeEnvironment.getApplication();
	private final Levels levels = new Levels(gameManager, "levels");

	@Test
	public void everyLevelIsSolvedByItsSolvedGridAlone() {
		for (int level = 0; level <= 120; level++) {
			int[][] start = levels.getTabLevel(level, false);
			int[][] end = levels.getTabLevel(level, true);
			// For each state, +1 for the start grid and -1 for the solved grid; all zeros means
			// the solved grid only moves the start grid's pieces, empty cells included.
			int[] pieces = new int[23];
			int nbMeon = 0;
			for (int i = 0; i < 10; i++) {
				for (int j = 0; j < 10; j++) {
					boolean meon = start[i][j] > 5 && start[i][j] < 10;
					assertEquals("level " + level, meon, end[i][j] > 5 && end[i][j] < 10);
					if (meon) {
						assertEquals("level " + level, start[i][j], end[i][j]);
						nbMeon++;
					} else {
						pieces[start[i][j]]++;
						pieces[end[i][j]]--;
					}
					// No level uses the blocked-cell state 1.
					assertTrue("level " + level, start[i][j] != 1 && end[i][j] != 1);
				}
			}
			assertArrayEquals("level " + level, new int[23], pieces);
			gameManager.setCurrentLevel(level);
			assertEquals(nbMeon, levels.getNbMeon());
			Lasers.calculLasers(end);
			// The solved grid must light every meon in its own colour, and the start grid must not
			// already be solved.
			assertTrue("level " + level, nbMeon > 0 && Lasers.getMeonOk() == nbMeon);
			Lasers.calculLasers(start);
			assertTrue("level " + level, Lasers.getMeonOk() < nbMeon);
		}
	}

	@Test
	public void eachGridIsAFreshCopy() {
		int[][] tab = levels.getTabLevel(5, false);
		// Changing a cell and replacing a column of the copy must leave later copies equal to a
		// newly loaded one.
		tab[0][0] = 12;
		tab[1] = new int[10];
		assertArrayEquals(new Levels(gameManager, "levels").getTabLevel(5, false), levels.getTabLevel(5, false));
	}
}
