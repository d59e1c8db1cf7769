/*
 * Checks the level picker opened from the game screen on level 5 while unpaid, reusing
 * ClassicActivityTest's play and its static fields.
 */
package com.pridera.meon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.styx.egame.FeeCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GotoActivityTest {

	private GotoActivity picker;
	private GridView grid;

	@Before
	public void openPicker() throws Exception {
		FeeCheck.setPaid(false);
		ClassicActivityTest.play(5);
		shadowOf(ClassicActivityTest.game).clickMenuItem(2);
		picker = Start.startNext(ClassicActivityTest.game, GotoActivity.class).get();
		grid = (GridView) picker.findViewById(R.id.gotoGrid);
	}

	@Test
	public void aPickSetsTheLevelAndClosesThePicker() {
		// 121 cells for levels 0 to 120: below the reached level a thumbnail, cadena_ouvert on the
		// reached level and cadena on later ones.
		assertEquals(121, grid.getAdapter().getCount());
		Integer[] pictures = ReflectionHelpers.getField(grid.getAdapter(), "mThumbIds");
		assertEquals(R.drawable.mini_4, (int) pictures[4]);
		assertEquals(R.drawable.cadena_ouvert, (int) pictures[5]);
		assertEquals(R.drawable.cadena, (int) pictures[6]);
		grid.performItemClick(null, 2, 2);
		assertTrue(picker.isFinishing());
		assertEquals(2, ClassicActivityTest.gameManager.getCurrentLevel());
	}

	@Test
	public void lockedCellsAndUnpaidPicksKeepThePickerOpen() {
		// A locked level and an unpaid pick of level 4 both leave the picker open and the level
		// unchanged; level 2 went through unpaid, and after paying, 4 does too.
		grid.performItemClick(null, 6, 6);
		grid.performItemClick(null, 4, 4);
		assertFalse(picker.isFinishing());
		assertEquals(5, ClassicActivityTest.gameManager.getCurrentLevel());
		FeeCheck.setPaid(true);
		grid.performItemClick(null, 4, 4);
		assertTrue(picker.isFinishing());
		assertEquals(4, ClassicActivityTest.gameManager.getCurrentLevel());
	}
}
