/*
 * Runs the game screen. onCreate hands the application's GameManager to the board, hint and
 * level-number views. onResume loads the application's current level into the board and onPause
 * saves the board's grid back, so a level picked elsewhere, or a position left mid-game, shows on
 * return. The options menu offers a hint, a stored solution or the level picker. ClassicView calls
 * the draw and show methods here to raise the slogan, continue prompt, tutorial and end pictures.
 */
package com.pridera.meon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.game189.sms.SMSListener;

import com.pridera.meon.util.Soluce;

/**
 * Game screen: the board, the hint overlay, the level number and the pictures that ClassicView
 * shows (slogan, continue prompt, tutorial, end).
 */
public class ClassicActivity extends Activity implements SMSListener {

	/**
	 * Item ids given to menu.add and matched again in onOptionsItemSelected.
	 */
	private final static int HINT_ID = 0;
	private final static int SOLUCE_ID = 1;
	private final static int GOTO_ID = 2;
	private GameManager mGameManager;
	private ClassicView mClassicView;
	private HintsView mHintsView;
	private NumLevelView mNumLevelView;
	private ImageView mSlogan;
	private View mContinue;
	private ImageView mTutoriel;
	private View mFin;
	/**
	 * Level the hint count belongs to; -1 matches no level, so the first hint request always
	 * starts a fresh count.
	 */
	private int mHintLevel = -1;
	/**
	 * Hints given so far on mHintLevel; it only grows when a misplaced piece is found.
	 */
	private int mNbHints = 0;

	/**
	 * Any message redraws the level number.
	 */
	public Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			mNumLevelView.invalidate();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classic);
		// getApplicationContext is cast to GameManager, so the three views below get the same
		// object that holds the levels.
		mGameManager = (GameManager) getApplicationContext();
		mClassicView = (ClassicView) findViewById(R.id.classicView);
		mHintsView = (HintsView) findViewById(R.id.hintsView);
		mNumLevelView = (NumLevelView) findViewById(R.id.numLevelView);
		mSlogan = (ImageView) findViewById(R.id.slogan);
		mContinue = findViewById(R.id.continuer);
		mTutoriel = (ImageView) findViewById(R.id.tutoriel);
		mFin = findViewById(R.id.fin);
		mClassicView.setGameManager(mGameManager);
		mHintsView.setGameManager(mGameManager);
		mNumLevelView.setGameManager(mGameManager);
		// The board decides what a tap on the tutorial picture leads to; the activity only
		// forwards it.
		mTutoriel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mClassicView.setParamTuto();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return, including back from the level picker, so the board follows the
		// application's current level.
		mClassicView.resetFinLevel();
		mClassicView.setTabLevel(mGameManager.getCurrentLevel(), false, -1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on pause covers leaving by any route; the reopen test finds both a moved piece
		// and a solved board restored.
		mGameManager.savePositionCurrentLevel(mClassicView.getTabCurrentLevel());
	}

	public void drawSlogan(int slogan, boolean show) {
		// The picture is only replaced when shown, and hiding keeps the last one; INVISIBLE keeps
		// the slogan's layout space.
		if (show)
			mSlogan.setImageResource(Utils.getIdDraw("slogan" + slogan));
		mSlogan.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public void drawContinue(boolean show) {
		mContinue.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public void showTutoriel(boolean show, String name) {
		if (show)
			mTutoriel.setImageResource(Utils.getIdDraw(name));
		// GONE here, unlike the slogan, so a hidden tutorial takes no layout space.
		mTutoriel.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void launchFinal() {
		mFin.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, HINT_ID, 0, getText(R.string.indice));
		menu.add(0, SOLUCE_ID, 0, getText(R.string.soluce));
		menu.add(0, GOTO_ID, 0, getText(R.string.gotoLevel));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Read once, so every item acts on the level on screen.
		int level = mGameManager.getCurrentLevel();
		switch (item.getItemId()) {
		case HINT_ID:
			showHint(level);
			break;
		case SOLUCE_ID:
			// Each use of a stored solution costs one; with none left a toast shows and the board
			// stays as it is.
			if (Soluce.getNbSoluce() > 0) {
				Soluce.decNbSoluce();
				// setTabLevel with true loads the level's solved grid; in the tests the continue
				// prompt follows.
				mClassicView.setTabLevel(level, true, 0);
			} else {
				Toast.makeText(this, getText(R.string.noSoluce), Toast.LENGTH_SHORT).show();
			}
			break;
		case GOTO_ID:
			startActivity(new Intent(this, GotoActivity.class));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Pulses the first movable piece of the solved grid, column by column, that is not yet in its
	 * solved cell. A level allows two hints with the two-hints preference on, one otherwise.
	 */
	private void showHint(int level) {
		// Going to another level resets the count, so coming back to an earlier level starts again
		// at zero.
		if (level != mHintLevel) {
			mHintLevel = level;
			mNbHints = 0;
		}
		// The limit is 2 or 1; once it is reached, a toast replaces the hint. With two allowed,
		// requests 1 and 2 pulse a piece and request 3 toasts.
		if (mNbHints >= (Meon.getTwoHints() ? 2 : 1)) {
			Toast.makeText(this, getText(R.string.noIndice), Toast.LENGTH_SHORT).show();
			return;
		}
		// getTabLevel returns a copy, so the comparison cannot alter the stored solution.
		int[][] tabSoluce = mGameManager.getXmlLevels().getTabLevel(level, true);
		int[][] tabLevel = mClassicView.getTabCurrentLevel();
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				int state = tabSoluce[i][j];
				// Only lamps (2 to 5) and mirrors, splitter, tracks and deflectors (10 to 22)
				// count; meons and empty cells are passed over. If every such piece is already in
				// place, nothing shows, no toast appears and the count stays.
				if ((((state > 1) && (state < 6)) || ((state > 9) && (state < 23))) && (tabLevel[i][j] != state)) {
					mNbHints++;
					mHintsView.setHint(state, i, j);
					mHintsView.setShow(true);
					return;
				}
			}
		}
	}

	// Paiement

	public void smsOK(String feeName) {
	}

	public void smsCancel(String feeName, int errorCode) {
	}

	public void smsFail(String feeName, int errorCode) {
	}
}
