/*
 * Drives the game under Robolectric as a device would: launchMeon opens the launcher activity and
 * waits for the application's level data, then the test clicks the menu's Play view, startNext
 * builds the activity that click asked for, and picture renders each activity through draw into a
 * PNG. Every step shares the main looper, which is idled after each change so that queued layouts
 * and posts run before anything is drawn.
 */
package com.pridera.meon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game on the host as the launcher would, presses Play and writes pictures of both
 * screens under target/. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Start {

	/**
	 * The host's part: media info for the players, Meon launched, its loader awaited.
	 */
	static ActivityController<Meon> launchMeon() throws InterruptedException {
		// Every data source is reported as 300 ms long with no preparation delay, so the game's
		// players find media info for any file.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ActivityController<Meon> meon = Robolectric.buildActivity(Meon.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// The cast holds only while the application class is GameManager; the loop polls every 20
		// ms for the levels with no time limit.
		GameManager gameManager = (GameManager) RuntimeEnvironment.getApplication();
		while (gameManager.getXmlLevels() == null)
			Thread.sleep(20);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		return meon;
	}

	/**
	 * Starts the activity that the given one started last, as the system would.
	 */
	static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
		// Takes the latest recorded start intent off the shadow, so the same intent is never
		// returned twice.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, next).setup();
	}

	/**
	 * Draws the whole screen, as a frame would, once pending layouts have run.
	 */
	static Bitmap draw(Activity activity) {
		// Width and height are zero before layout, and createBitmap rejects zero, so the looper is
		// idled first.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	static String picture(Activity activity, String name) throws Exception {
		// The path is relative to the working directory, and the stream fails if target is
		// missing.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument is ignored.
			draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	@Test
	public void start() throws Exception {
		ActivityController<Meon> meon = launchMeon();
		// Advances the looper clock by three seconds, running delayed messages that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		System.out.println("Menu: " + picture(meon.get(), "menu"));
		// Robolectric records the start request instead of launching, so startNext builds the game
		// activity by hand.
		meon.get().findViewById(R.id.menu1def).performClick();
		ActivityController<ClassicActivity> game = startNext(meon.get(), ClassicActivity.class);
		// Delivers window focus as the system would once the window is shown.
		game.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Game: " + picture(game.get(), "game"));
	}
}
