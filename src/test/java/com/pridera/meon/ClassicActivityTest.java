/*
 * Drives the game screen under Robolectric the way a player would. play opens a level from the
 * menu; touch, tap and drag turn cells into touch events centred on the board; solve and idle
 * finish a level and let its timers run. The activity, board and GameManager are kept in static
 * fields so GotoActivityTest can reuse play and read them. Tests read the array from
 * getTabCurrentLevel after moves and solve writes into it, so they rely on it being the board's
 * own array.
 */
package com.pridera.meon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.pridera.meon.util.Soluce;
import com.styx.egame.FeeCheck;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClassicActivityTest {

	static ActivityController<ClassicActivity> controller;
	static ClassicActivity game;
	static ClassicView board;
	static GameManager gameManager;

	@Before
	public void unpaid() {
		// Payment state is static, so every test starts unpaid and the tests that need payment set
		// it themselves.
		FeeCheck.setPaid(false);
	}

	/**
	 * Opens the game screen on the given level from the menu's Play button.
	 */
	static void play(int level) throws Exception {
		// The GameManager is set before Play is clicked, so the game opens on that level with it
		// as the highest level reached.
		Meon meon = Start.launchMeon().get();
		gameManager = (GameManager) meon.getApplication();
		gameManager.setCurrentLevel(level);
		gameManager.setMaxLevel(level);
		meon.findViewById(R.id.menu1def).performClick();
		controller = Start.startNext(meon, ClassicActivity.class);
		controller.windowFocusChanged(true);
		game = controller.get();
		board = (ClassicView) game.findViewById(R.id.classicView);
		Start.draw(game);
	}

	static void touch(int action, int col, int row) {
		int dim = gameManager.getDimSprite();
		// Assumes the 10x10 grid is centred in the view. For example, a 480-wide view with
		// 43-pixel cells puts column 2 at 25 + 86 + 21 = 132; integer division rounds each part
		// down.
		float x = (board.getWidth() - dim * 10) / 2 + dim * col + dim / 2;
		float y = (board.getHeight() - dim * 10) / 2 + dim * row + dim / 2;
		long now = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		Start.draw(game);
	}

	static void tap(int col, int row) {
		touch(MotionEvent.ACTION_DOWN, col, row);
		touch(MotionEvent.ACTION_UP, col, row);
	}

	/**
	 * Puts every piece where the solved grid has it, as the player would have.
	 */
	static void solve() {
		int[][] soluce = gameManager.getXmlLevels().getTabLevel(gameManager.getCurrentLevel(), true);
		// Copies the solved columns into the board's array in place, so no touch event is needed
		// for the board to see them.
		for (int i = 0; i < 10; i++)
			board.getTabCurrentLevel()[i] = soluce[i];
		Start.draw(game);
	}

	static void idle(int millis) {
		// Moves the main looper's clock forward so delayed messages fall due, draws, and then runs
		// whatever is pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Start.draw(game);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertShows(int level) {
		assertEquals(level, gameManager.getCurrentLevel());
		// Compares against a new start grid for the level, so any move or leftover solved board
		// fails the check.
		assertArrayEquals(gameManager.getXmlLevels().getTabLevel(level, false), board.getTabCurrentLevel());
	}

	static void drag(int fromCol, int fromRow, int toCol, int toRow) {
		touch(MotionEvent.ACTION_DOWN, fromCol, fromRow);
		touch(MotionEvent.ACTION_MOVE, toCol, toRow);
		touch(MotionEvent.ACTION_UP, toCol, toRow);
	}

	/**
	 * The cell of the first piece of the given state, column by column.
	 */
	static int[] piece(int[][] tab, int state) {
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++)
				if (tab[i][j] == state)
					return new int[] { i, j };
		// Returns null when no cell holds the state; callers only ask for pieces the level has.
		return null;
	}

	/**
	 * Leaves the game screen and opens it again.
	 */
	static void reopen() {
		// The old activity is paused first so onPause saves the board; the new one's onResume then
		// loads it.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(ClassicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClassicActivity.class)).setup();
		game = controller.get();
		board = (ClassicView) game.findViewById(R.id.classicView);
		Start.draw(game);
	}

	static int visibility(int id) {
		return game.findViewById(id).getVisibility();
	}

	@Test
	public void playMovesPiecesAndLightFollows() throws Exception {
		play(0);
		assertShows(0);
		int[][] tab = board.getTabCurrentLevel();
		int[] lamp = piece(tab, 2);
		int[] meon = piece(tab, 6);
		// a tap on an empty cell beside the lamp brings it there
		int col = lamp[0] < 9 && !(lamp[0] + 1 == meon[0] && lamp[1] == meon[1]) ? lamp[0] + 1 : lamp[0] - 1;
		// The column picked above is to the right of the lamp, unless the lamp is in column 9 or
		// the meon is there, in which case it is to the left; the test assumes that cell is empty.
		tap(col, lamp[1]);
		assertEquals(2, tab[col][lamp[1]]);
		assertEquals(0, tab[lamp[0]][lamp[1]]);
		// a drag takes it in line with the meon
		int row = meon[1] == 0 ? 9 : 0;
		drag(col, lamp[1], meon[0], row);
		assertEquals(2, tab[meon[0]][row]);
		// Light 1 is the white lamp's colour, state 2 minus 1.
		assertEquals(1, Lasers.calculLasers(tab)[meon[0]][meon[1]]);
		// The sound pool is a static field of ClassicView, read by reflection.
		SoundPool soundPool = ReflectionHelpers.getStaticField(ClassicView.class, "soundPool");
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.snd_meon_blanc));
	}

	@Test
	public void aCompleteLevelShowsASloganUnlocksAndAdvances() throws Exception {
		play(1);
		// The slogan and the unlock of the next level come at once; 1400 ms later the next level
		// is loaded and its number shown.
		solve();
		assertEquals(View.VISIBLE, visibility(R.id.slogan));
		assertEquals(2, gameManager.getMaxLevel());
		idle(1400);
		assertShows(2);
		assertEquals(View.INVISIBLE, visibility(R.id.slogan));
		NumLevelView number = (NumLevelView) game.findViewById(R.id.numLevelView);
		assertEquals(2, (int) ReflectionHelpers.getField(number, "mCurrentLevel"));
	}

	@Test
	public void withThePausePreferenceContinueWaitsForATap() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pauseCheck", true).commit();
		play(1);
		solve();
		// With the pause preference on, 2000 ms pass without advancing, and then a tap anywhere on
		// the board moves on.
		idle(2000);
		assertEquals(View.VISIBLE, visibility(R.id.continuer));
		assertEquals(1, gameManager.getCurrentLevel());
		tap(0, 0);
		assertShows(2);
		assertEquals(View.INVISIBLE, visibility(R.id.continuer));
	}

	@Test
	public void unpaidTheFinishedLevelStaysFromLevel3() throws Exception {
		// Unpaid, level 3 is finished but neither the current level nor the solved board changes.
		play(3);
		solve();
		int[][] solved = gameManager.getXmlLevels().getTabLevel(3, true);
		idle(1400);
		assertEquals(3, gameManager.getCurrentLevel());
		assertArrayEquals(solved, board.getTabCurrentLevel());
	}

	@Test
	public void tutorialPicturesShowInTurn() throws Exception {
		play(0);
		ImageView tuto = (ImageView) game.findViewById(R.id.tutoriel);
		// Three pages, tuto0_0 to tuto0_2; each click hides the picture, and the next draw brings
		// up the following page.
		for (int page = 0; page < 3; page++) {
			assertEquals(View.VISIBLE, tuto.getVisibility());
			assertEquals(R.drawable.class.getField("tuto0_" + page).getInt(null),
					shadowOf(tuto.getDrawable()).getCreatedFromResId());
			tuto.performClick();
			assertEquals(View.GONE, tuto.getVisibility());
			Start.draw(game);
		}
		assertEquals(View.GONE, tuto.getVisibility());
	}

	@Test
	public void hintsShowMisplacedPiecesUpToTheLimit() throws Exception {
		play(6);
		int[][] soluce = gameManager.getXmlLevels().getTabLevel(6, true);
		int[][] tab = board.getTabCurrentLevel();
		int col = 0, row = 0;
		// Finds the cell showHint will pick, with the same column-by-column scan for lamps and
		// pieces above 9 that are not yet in place.
		while (!((soluce[col][row] > 9 || (soluce[col][row] > 1 && soluce[col][row] < 6)) && tab[col][row] != soluce[col][row])) {
			row = (row + 1) % 10;
			if (row == 0)
				col++;
		}
		HintsView hints = (HintsView) game.findViewById(R.id.hintsView);
		// On the unchanged board, two hints point at the same piece without a toast, and the third
		// shows the no-hint toast; item 0 is the hint.
		for (int hint = 0; hint < 2; hint++) {
			ShadowToast.reset();
			shadowOf(game).clickMenuItem(0);
			assertEquals(soluce[col][row], (int) ReflectionHelpers.getField(hints, "mType"));
			assertEquals(col, (int) ReflectionHelpers.getField(hints, "mCol"));
			assertEquals(row, (int) ReflectionHelpers.getField(hints, "mRow"));
			assertEquals(0, ShadowToast.shownToastCount());
		}
		shadowOf(game).clickMenuItem(0);
		assertEquals(game.getText(R.string.noIndice), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSolutionUsesAStoredOneAndLeadsOn() throws Exception {
		play(1);
		// Item 1 is the solution; with none stored a toast shows and the board keeps the start
		// grid.
		shadowOf(game).clickMenuItem(1);
		assertEquals(game.getText(R.string.noSoluce), ShadowToast.getTextOfLatestToast());
		assertShows(1);
		Soluce.setNbSoluce(1);
		shadowOf(game).clickMenuItem(1);
		Start.draw(game);
		assertEquals(0, Soluce.getNbSoluce());
		assertArrayEquals(gameManager.getXmlLevels().getTabLevel(1, true), board.getTabCurrentLevel());
		// After a solution, the continue prompt shows within 500 ms and the level waits for a tap.
		idle(500);
		assertEquals(View.VISIBLE, visibility(R.id.continuer));
		tap(0, 0);
		assertShows(2);
	}

	@Test
	public void theLevelPickerLeadsToThePickedLevel() throws Exception {
		play(2);
		shadowOf(game).clickMenuItem(2);
		// Pausing lets the picker start as the next activity; resume then loads the picked level
		// through onResume.
		controller.pause();
		GotoActivity picker = Start.startNext(game, GotoActivity.class).get();
		GridView grid = (GridView) picker.findViewById(R.id.gotoGrid);
		grid.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		controller.resume();
		Start.draw(game);
		assertShows(1);
	}

	@Test
	public void theBoardIsSavedOnPauseAndCountsAsSolvedOnlyWhenItIs() throws Exception {
		play(1);
		int[][] tab = board.getTabCurrentLevel();
		// Finds the first empty cell of row 0; the lowest-numbered piece from state 2 up is
		// dragged there.
		int col = 0;
		while (tab[col][0] != 0)
			col++;
		int[] lamp = null;
		for (int state = 2; lamp == null; state++)
			lamp = piece(tab, state);
		drag(lamp[0], lamp[1], col, 0);
		// A copy, since reopen gives the board a new array.
		int[][] moved = new int[10][];
		for (int i = 0; i < 10; i++)
			moved[i] = tab[i].clone();
		reopen();
		assertArrayEquals(moved, board.getTabCurrentLevel());
		assertEquals(View.INVISIBLE, visibility(R.id.slogan));

		solve();
		reopen();
		// A solved position saved on pause shows its slogan again when reopened.
		assertEquals(View.VISIBLE, visibility(R.id.slogan));
	}

	@Test
	public void finishingTheLastLevelShowsTheEnd() throws Exception {
		FeeCheck.setPaid(true);
		// Paid, since unpaid play stops at level 3; 120 is the last level the picker and the
		// levels test count.
		play(120);
		solve();
		idle(2000);
		tap(0, 0);
		assertEquals(View.VISIBLE, visibility(R.id.fin));
	}
}
