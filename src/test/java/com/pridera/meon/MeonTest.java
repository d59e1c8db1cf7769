/*
 * Checks the menu activity Meon: the background loading of levels and sprites, the about dialog,
 * the options menu, preferences that apply on the next resume, and the back key and destroy during
 * and after loading. Music is checked through the private MediaPlayer field mp and its Robolectric
 * shadow.
 */
package com.pridera.meon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MeonTest {

	private static void assertMusic(Meon meon, int track) {
		// mp is private, so reflection reads it; the shadow tells which raw resource the player
		// was made from.
		MediaPlayer mp = ReflectionHelpers.getField(meon, "mp");
		ShadowMediaPlayer player = Shadow.extract(mp);
		assertEquals(track, player.getSourceResId());
		assertTrue(mp.isLooping());
		assertTrue(mp.isPlaying());
	}

	@Test
	public void startLoadsTheGameHidesTheLoadingViewAndPlaysMusic() throws Exception {
		Meon meon = Start.launchMeon().get();
		GameManager gameManager = (GameManager) meon.getApplication();
		// The cell size follows the screen width; s9_4_3_0 is a meon sprite key for colour 4,
		// direction 3.
		assertEquals(gameManager.getScreenWidth() / 11, gameManager.getDimSprite());
		assertNotNull(gameManager.getBmp("s9_4_3_0"));
		assertEquals(10, gameManager.getXmlLevels().getTabLevel(120, true).length);
		assertEquals(View.VISIBLE, meon.findViewById(R.id.loading_view).getVisibility());
		// The loading view hides within three seconds of looper time, and the second ambient track
		// is looping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.INVISIBLE, meon.findViewById(R.id.loading_view).getVisibility());
		assertMusic(meon, R.raw.amb_meon_2);
	}

	@Test
	public void aTapOnTheTitleOpensAbout() throws Exception {
		Meon meon = Start.launchMeon().get();
		long now = SystemClock.uptimeMillis();
		// A touch down on the title is enough to open the about dialog with its single close
		// button.
		meon.findViewById(R.id.titre).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(meon.getText(R.string.about), about.getTitle());
		assertEquals(meon.getText(R.string.about_mes), about.getMessage());
		assertEquals(meon.getText(R.string.fermer), ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEUTRAL).getText());
	}

	@Test
	public void theOptionsMenuShowsInstructionsAndMoreGames() throws Exception {
		Meon meon = Start.launchMeon().get();
		// Item 0 shows the instructions as a toast; item 1 opens the more-games page as a view
		// intent.
		shadowOf(meon).clickMenuItem(0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("游戏操作"));
		shadowOf(meon).clickMenuItem(1);
		Intent view = shadowOf(meon).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://wapgame.189.cn/", view.getDataString());
	}

	@Test
	public void preferencesApplyWhenTheMenuShowsAgain() throws Exception {
		ActivityController<Meon> controller = Start.launchMeon();
		Meon meon = controller.get();
		meon.findViewById(R.id.optionsdef).performClick();
		// The changes go straight into the preferences while the menu activity stays alive; Meon
		// applies them only on the following resume.
		EditPreferences prefs = Start.startNext(meon, EditPreferences.class).get();
		((CheckBoxPreference) prefs.findPreference("pauseCheck")).setChecked(true);
		((ListPreference) prefs.findPreference("selectMusic")).setValue("3");
		// Before the restart, the old value still holds.
		assertFalse(Meon.getPauseLevel());
		controller.pause().stop().restart().start().resume();
		assertTrue(Meon.getPauseLevel());
		assertMusic(meon, R.raw.amb_meon_3);

		((CheckBoxPreference) prefs.findPreference("musicCheck")).setChecked(false);
		controller.pause().stop().restart().start().resume();
		// With music off, the player is released and the field is set to null.
		assertNull(ReflectionHelpers.getField(meon, "mp"));
	}

	@Test
	public void backShowsProgressWhileLoadingThenLeavesAndStopsMusic() throws Exception {
		// Gives every media source a duration so the shadow player can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ActivityController<Meon> controller = Robolectric.buildActivity(Meon.class).create();
		Meon meon = controller.get();
		// While loading, back shows a progress dialog instead of leaving.
		meon.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(meon.isFinishing());

		// Waits for the background loader to publish the levels, then a little longer, before
		// bringing the activity up.
		while (((GameManager) meon.getApplication()).getXmlLevels() == null)
			Thread.sleep(20);
		Thread.sleep(200);
		controller.start().resume().visible();
		MediaPlayer mp = ReflectionHelpers.getField(meon, "mp");
		meon.onBackPressed();
		assertTrue(meon.isFinishing());
		// After loading, back finishes the activity and leaves the player in its end state.
		assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(mp)).getState());
	}

	@Test
	public void closingTheMenuWhileLoadingWaitsForTheLoaderThenCleansUp() throws Exception {
		ActivityController<Meon> controller = Robolectric.buildActivity(Meon.class).create();
		GameManager gameManager = (GameManager) controller.get().getApplication();
		// Destroyed mid-load, the application ends with no levels kept.
		controller.destroy();
		assertNull(gameManager.getXmlLevels());
	}
}
