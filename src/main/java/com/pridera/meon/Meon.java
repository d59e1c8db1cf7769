/*
 * Runs the game's start screen: it loads the shared game resources on a background thread, wires
 * the title image and menu buttons, and plays looping background music chosen in the preferences.
 * onCreate starts the loader, which measures the screen, builds the level data and sprite map, and
 * hands them to the application object, used as the GameManager, then dismisses the progress
 * dialog. Each onStart rereads the preferences, rebinds the menu and recreates the player; onPause
 * pauses it, and onStop, onBackPressed and onDestroy stop and release it. onDestroy waits for the
 * loader before clearing shared references, and the pause and hint settings are kept in static
 * fields behind static getters.
 */
package com.pridera.meon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridera.meon.util.Soluce;

import java.io.IOException;
import java.util.Map;

public class Meon extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Item IDs given to menu.add and matched in onOptionsItemSelected, so they must stay distinct.
	 */
	private final static int HELP_ID = 0;
	private final static int GO_BUY_ID = 1;
	/**
	 * Sized 3 in onCreate; initMenu fills slots 0 and 1, and onClick matches the clicked view
	 * against each slot by identity.
	 */
	private Button[] tabMenu;
	private Intent intentGrid;
	private Intent intRateUs;
	private MediaPlayer mp;
	private ImageView titre;
	private Context mContext;
	private GameManager mGameManager;
	private ProgressDialog progressDialog;
	private Thread mLoader;
	/**
	 * True from the start of loading until the loader thread finishes; onBackPressed reads it to
	 * choose between showing the dialog and leaving the screen.
	 */
	private Boolean mProgressDialogShowing = false;
	private boolean playMusic;
	private String selectMusic;
	/**
	 * Static so the static getters can serve them without an instance; getPrefs refreshes both on
	 * every onStart.
	 */
	private static boolean twoHints;
	private static boolean pauseLevel = false;
	/**
	 * Hides the loading view when any message arrives; onResume posts one 3 seconds after each
	 * resume, so the loading view stays up for about that long.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			View view = findViewById(R.id.loading_view);
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabMenu = new Button[3];
		intRateUs = new Intent(Intent.ACTION_VIEW);
		mp = new MediaPlayer();
		Utils.log("onCreate Meon");
		Utils.log(Debug.getNativeHeapAllocatedSize());
		intentGrid = new Intent(this, ClassicActivity.class);
		progressDialog = new ProgressDialog(this);
		setContentView(R.layout.main);
		mContext = getApplicationContext();
		// Utils and Soluce get the application context before initGameManager starts the loader
		// that calls into Utils.
		Utils.setContext(mContext);
		Soluce.setContext(mContext);
		initGameManager();
	}

	private void initGameManager() {
		// Set before the thread starts, so a back press during loading shows the dialog instead of
		// finishing the screen.
		mProgressDialogShowing = true;
		mLoader = new Thread(new Runnable() {
			public void run() {

				Utils.log("Avant chargement des images");
				Utils.log(Debug.getNativeHeapAllocatedSize());
				Display display = getWindowManager().getDefaultDisplay();
				int screenWidth = display.getWidth();
				Levels xmlLevels = new Levels(mContext, "levels");
				int dimSprite = Utils.getDimSprite(screenWidth);
				Map<String, Bitmap> tabSprite = Utils
						.getTabSprite(screenWidth, dimSprite);
				// The application context is cast to GameManager, so the app's Application class
				// must be a GameManager or this throws ClassCastException on the loader thread.
				mGameManager = (GameManager) mContext;
				mGameManager.setScreenWidth(screenWidth);
				mGameManager.setDimSprite(dimSprite);
				mGameManager.setTabSprite(tabSprite);
				mGameManager.setXmlLevels(xmlLevels);
				// Dismissing here closes the dialog that onBackPressed may have shown during
				// loading; the flag is cleared after it so later back presses leave the screen.
				progressDialog.dismiss();
				mProgressDialogShowing = false;
				Utils.log("Après chargement des images");
				Utils.log(Debug.getNativeHeapAllocatedSize());
			}
		});
		mLoader.start();
	}

	private void initMusic() {
		// selectMusic comes from getPrefs, so this must run after it; "1" to "3" pick a track, any
		// other number falls back to track 2, and a non-numeric value throws
		// NumberFormatException.
		switch (Integer.parseInt(selectMusic)) {
		case 1:
			mp = MediaPlayer.create(mContext, R.raw.amb_meon_1);
			break;
		case 2:
			mp = MediaPlayer.create(mContext, R.raw.amb_meon_2);
			break;
		case 3:
			mp = MediaPlayer.create(mContext, R.raw.amb_meon_3);
			break;
		default:
			mp = MediaPlayer.create(mContext, R.raw.amb_meon_2);
		}
		mp.setLooping(true);
		// set volume min
		mp.setVolume(getVolume(30), getVolume(30));
		mp.start();
	}

	private void initMenu() {
		titre = (ImageView) findViewById(R.id.titre);
		titre.setOnTouchListener(this);

		// Get a handle to each of our buttons so we can give them some life
		// later
		tabMenu[0] = (Button) findViewById(R.id.menu1def);
		tabMenu[1] = (Button) findViewById(R.id.optionsdef);

		// Then tell the buttons that I'll be listening for their events
		tabMenu[0].setOnClickListener(this);
		tabMenu[1].setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.log("resume Meon");
		mHandler.sendEmptyMessageDelayed(1, 3000);
		Utils.log(Debug.getNativeHeapAllocatedSize());
		// Any failure from prepare is only printed, and start is still called.
		if (playMusic == true) {
			try {
				mp.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mp.start();
		}
	}

	private void getPrefs() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// getText results are cast to String, which holds while these resource strings carry no
		// styling. Defaults are pause off, two hints on, music on and track "2".
		pauseLevel = prefs.getBoolean((String) getText(R.string.pauseCheck),
				false);
		twoHints = prefs.getBoolean((String) getText(R.string.twoHintsKey),
				true);
		playMusic = prefs.getBoolean((String) getText(R.string.musicCheck),
				true);
		selectMusic = prefs.getString((String) getText(R.string.selectMusic),
				"2");
		final Resources res = getResources();
		final DisplayMetrics dm = res.getDisplayMetrics();
		final Configuration conf = res.getConfiguration();
		res.updateConfiguration(conf, dm);
	}

	/**
	 * Returns a ratio for MediaPlayer.setVolume: the given value, or the current music stream
	 * volume when it is 0, divided by the stream maximum. For example, with a maximum of 15 and an
	 * argument of 0 while the stream is at 5, the result is 5 / 15, about 0.33.
	 */
	public float getVolume(float currentVolume) {
		AudioManager mgr = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent;
		if (currentVolume == 0) {
			streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		} else {
			streamVolumeCurrent = currentVolume;
		}
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return streamVolumeCurrent / streamVolumeMax;
	}

	/**
	 * Slot 0 opens the classic grid activity, slot 1 the preferences screen and slot 2 starts
	 * intRateUs.
	 */
	public void onClick(View v) {
		if (v == tabMenu[0]) {
			startActivity(intentGrid);
		}
		if (v == tabMenu[1]) {
			startActivity(new Intent(Meon.this, EditPreferences.class));
		}
		if (v == tabMenu[2]) {
			startActivity(intRateUs);
		}
	}

	/**
	 * Any touch event on the title opens the about dialog; the close button's empty listener just
	 * lets the dialog dismiss itself. Returning false leaves the event unconsumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (v == titre) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_menu_about2)
					.setTitle(getText(R.string.about))
					.setMessage(getText(R.string.about_mes))
					.setNeutralButton(getText(R.string.fermer),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, HELP_ID, 0, getText(R.string.pref))
				.setIcon(android.R.drawable.ic_menu_help)
				.setAlphabeticShortcut('p');
		menu.add(0, GO_BUY_ID, 0, getText(R.string.gobuy))
				.setIcon(android.R.drawable.ic_menu_view)
				.setAlphabeticShortcut('x');
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Shows the game's instructions, contact and disclaimer text as a long toast centred on
		// the screen.
		case HELP_ID: {
			Toast toast = Toast
					.makeText(
							this,
							"游戏操作: \n在游戏中按住并拖动棱镜,分光器和其他工具,点亮所有Meon来完成关卡."
									+ "\n\n关于:"
									+ "\n示例游戏工作室"
									+ "\n000-00000000"
									+ "\ncontact@studio.example"
									
									+ "\n\n免责声明:"
									+"\n本游戏的版权归示例游戏工作室所有，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场，"
									+ "中国电信对此不承担任何法律责任。" + "\n\n",
							Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			break;
		}
		// Opens a fixed store page in whatever app handles a view intent.
		case GO_BUY_ID:
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			String url = "http://wapgame.189.cn/";
			myIntent.setData(Uri.parse(url));
			startActivity(myIntent);
			break;
		// Unknown IDs go to the superclass; handled ones fall through to return true.
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void onBackPressed() {
		if (mProgressDialogShowing == true) {
			Utils.log("BACK button Meon progressDialog");
			Utils.log(Debug.getNativeHeapAllocatedSize());
			progressDialog.show();
		} else {
			super.onBackPressed();
			Utils.log("BACK button Meon");
			Utils.log(Debug.getNativeHeapAllocatedSize());
			// Clearing mp after release makes the null checks in onStop, onPause and onDestroy
			// skip the player.
			if (playMusic == true && mp != null) {
				mp.stop();
				mp.release();
				mp = null;
			}
			finish();
		}
	}

	protected void onPause() {
		super.onPause();
		Utils.log("pause Meon");
		Utils.log(Debug.getNativeHeapAllocatedSize());
		if (playMusic == true && mp != null) {
			mp.pause();
		}
		System.gc();
	}

	protected void onStop() {
		super.onStop();
		Utils.log("stop Meon");
		Utils.log(Debug.getNativeHeapAllocatedSize());
		if (playMusic == true && mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}

	/**
	 * Runs before onResume each time the screen becomes visible, so the preferences and the player
	 * are current when onResume checks playMusic.
	 */
	protected void onStart() {
		super.onStart();
		Utils.log("star Meon");
		Utils.log(Debug.getNativeHeapAllocatedSize());
		getPrefs();
		initMenu();
		// Only the player made in onCreate is still held here; initMusic makes the one that plays.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		if (playMusic == true) {
			initMusic();
		}
	}

	protected void onDestroy() {
		Utils.log("destroy Meon (avant clean)");
		Utils.log(Debug.getNativeHeapAllocatedSize());
		super.onDestroy();
		if (playMusic == true && mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		// cleanUp clears mGameManager, the context and the dialog that the loader thread sets and
		// uses, so loading must end first.
		try {
			mLoader.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		cleanUp();
		// layoutPrincipal must be a RelativeLayout, since unbindDrawables casts it.
		unbindDrawables(findViewById(R.id.layoutPrincipal));
		System.gc();
		Utils.log("destroy Meon (apres clean)");
		Utils.log(Debug.getNativeHeapAllocatedSize());
		finish();
	}

	/**
	 * cleanRessources frees the shared resources held by the application object before the
	 * reference is dropped, and Utils loses its context as well.
	 */
	private void cleanUp() {
		intentGrid = null;
		mContext = null;
		mGameManager.cleanRessources();
		mGameManager = null;
		progressDialog = null;
		titre = null;
		intRateUs = null;
		Utils.setContext(null);
	}

	/**
	 * Detaches the background drawable's callback so it no longer points at this view, drops the
	 * drawing cache, then removes every child.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		view.destroyDrawingCache();
		((RelativeLayout) view).removeAllViews();
	}

	public static boolean getPauseLevel() {
		return pauseLevel;
	}

	public static boolean getTwoHints() {
		return twoHints;
	}

}
