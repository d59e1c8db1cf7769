/*
 * Runs one board of the classic puzzle: a 10×10 grid of cell codes in mTabLevel, indexed
 * [column][row], is redrawn in onDraw with beams computed by Lasers, and onTouchEvent lets the
 * player tap or drag movable pieces into empty cells. Each draw also checks whether every meon is
 * lit; if so it unlocks the next level, shows a slogan through the hosting ClassicActivity, and
 * then either advances on a timer or waits for a tap on the continue prompt. onMeasure must run
 * before drawing, because it sets the sprite size, the margins and the level source, and
 * setTabLevel must supply the board first. Sound and haptic settings come from the default shared
 * preferences.
 */
package com.pridera.meon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Debug;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.styx.egame.FeeCheck;

import java.util.HashMap;
import java.util.Random;

/**
 * Game board of the classic mode: draws the level, handles meon moves and
 * level completion.
 */
public class ClassicView extends View{

	/**
	 * Index of the last level; finishing it leads to launchFinal instead of loading another board.
	 */
	private static int nbrLevelMax = 120;
	
	/**
	 * Cell codes indexed [column][row]: 0 is empty, 2–5 and 10–22 can be moved by touch, 6–9 are
	 * meons, and a cell holding 1 is never filled by a tap.
	 */
	private int [][] mTabLevel;
	/**
	 * Beam value per cell, rebuilt from mTabLevel by Lasers.calculLasers on every draw.
	 */
	private int [][] mTabLight;
	private int mCurrentLevel = 0;

    private GameManager mGameManager = new GameManager();
    private Levels mXmlLevels;
    private boolean mSoluce = false;
    
	/**
	 * Cell size in pixels; onMeasure replaces it with the game manager's value.
	 */
	private int mDimSprite = 30; //valeur par defaut
	private int mHeight, mWidth;
	/** 
	 * onDraw can call three times when a Tile is moved even if we surcharge
	 * onMeasure then we keep old lights positions to avoid drawing noise light
	 */
	private int [][] mTabLightOld = new int[11][11];
	/**
	 * Offsets that centre the 10×10 grid in the view; touches inside these margins are ignored.
	 */
	private int mMargeX = 0;
	private int mMargeY = 0;
	
	//Preferences
	private static boolean mHapticFeedback;
	private static boolean playSnd;
	private boolean mClickTuto = false;
	
    /**
     * Sound engine
     */
    //id's sound game
    private static final int SOUND_YEAH1 = 6;
    /**
     * Meon sound ids equal the meon cell codes 6–9, so onDraw can pass a meon's code straight to
     * playSound.
     */
    private static final int SOUND_YEAH2 = 7;
    private static final int SOUND_YEAH3 = 8;
    private static final int SOUND_YEAH4 = 9;
    private static final int SOUND_HIT = 1;
    private static final int SOUND_HOO = 2;
    /**
     * Static, so it is shared by every instance; initSounds releases the previous pool before
     * building a new one.
     */
    private static SoundPool soundPool;
    private static HashMap<Integer, Integer> soundPoolMap;
	
	/**
	 * Number of meons the level needs lit, read from the level source on each draw.
	 */
	private int mNbMeon = 0;
	/**
	 * Code of the selected piece, or -1 when none; mMeonX and mMeonY hold its cell while a drag
	 * goes on.
	 */
	private int mMeonID = -1; 
	/**
	 * Slogan index 0–11, or -1 when none has been chosen for the current completion.
	 */
	private int mSlogan = -1;
	private boolean mFinLevel = false;
	private int mMeonX = -1;
	private int mMeonY = -1;
	private boolean mActionDown = false;
	private int mNumTuto = 0;
	private boolean mAfficheContinue = false;
	private boolean mActivateTuto = true;
	private boolean mSolver = false;
	private boolean mStartContinue = false;
	private boolean mPostContinue = false;
	private boolean mStartSlogan = false;
	private boolean mShowTuto = true; 
	
	private Context mContextAct;			
    /**
     * Every cast of mContextAct to ClassicActivity in this class requires the view to be hosted by
     * that activity.
     */
    public ClassicView(Context context, AttributeSet attrs) {

		   super(context, attrs);
		   try {
			Utils.log("Create classic View");
			   Utils.log(Debug.getNativeHeapAllocatedSize());
		       mContextAct = context;
		       Utils.setContext(mContextAct);

			   //Opening default Shared Preferences to check sound
			   SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContextAct);
			   // Sound defaults to on and haptics to off when the preference has never been
			   // stored.
			   String key = (String) mContextAct.getText(R.string.sndCheck);
			   playSnd = sharedPref.getBoolean(key, true);
			   
			   key = (String) mContextAct.getText(R.string.hapticCheck);
			   mHapticFeedback = sharedPref.getBoolean(key, false);
			   
			   initSounds();
			   //Opening default Shared Preferences to check Tutorial
			   key = (String) mContextAct.getText(R.string.tutoCHeck);
			   mActivateTuto = sharedPref.getBoolean(key, true);
			   
			   // Starting every old light at -1 makes the first draw treat each lit meon as
			   // changed, so its sound plays once.
			   for (int i = 0; i < 10 ; i++) {
				   for (int j = 0; j < 10; j++) {
					   mTabLightOld[j][i] = -1;
				   }
			   }
			   } catch (Exception e) {
		       }

	}

	   public void playSound(int idSound) {
		   if (playSnd) {
			   // Volume 20 goes to getVolume, which scales it against the music stream's maximum;
			   // the pool id comes from the map that initSounds fills.
			   soundPool.play(soundPoolMap.get(idSound), getVolume(20), getVolume(20), 1, 0, 1); 
			   }
	   }

	   public void hapticFeedback() {
		   if (mHapticFeedback)
			   performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	   }

		public float getVolume(float currentVolume) {
		
		    AudioManager mgr = (AudioManager) mContextAct.getSystemService(Context.AUDIO_SERVICE);
		    float streamVolume = currentVolume;
		
		    //No volume given: use the current music stream volume
		    if (currentVolume == 0) {
		        streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		    }
		    //Get the maximum volume reported by the manager for that context.
		
		    float streamMaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		    // Ratio to the maximum, halved; with a maximum of 15, an input of 20 gives (20/15)/2 ≈
		    // 0.67, and an input of 0 uses the current stream volume instead.
		    return (streamVolume/streamMaxVolume)/2;
		}

	 private void initSounds() { 
		   // At most four sounds play at once. The pool of an earlier view is released first.
		   if (soundPool != null) soundPool.release();
		   soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,100);
		    soundPoolMap = new HashMap<Integer, Integer>();
		    soundPoolMap.put(SOUND_HIT, soundPool.load(mContextAct, R.raw.snd_hit, 1));
		    soundPoolMap.put(SOUND_HOO, soundPool.load(mContextAct, R.raw.snd_meon_sad, 1));
		    soundPoolMap.put(SOUND_YEAH1, soundPool.load(mContextAct, R.raw.snd_meon_blanc, 1));
		    soundPoolMap.put(SOUND_YEAH2, soundPool.load(mContextAct, R.raw.snd_meon_rouge, 1));
		    soundPoolMap.put(SOUND_YEAH3, soundPool.load(mContextAct, R.raw.snd_meon_jaune, 1));
		    soundPoolMap.put(SOUND_YEAH4, soundPool.load(mContextAct, R.raw.snd_meon_bleu, 1));
		}
	   
	@Override
	protected void onDraw(Canvas canvas){
		Utils.log("Ondraw ClassicView");
		Utils.log(Debug.getNativeHeapAllocatedSize());

		super.onDraw(canvas);

			// Relies on onMeasure having set mXmlLevels and on setTabLevel having supplied
			// mTabLevel before the first draw.
			mCurrentLevel = mGameManager.getCurrentLevel();
			mTabLight = Lasers.calculLasers(mTabLevel);	

		if (!mTabLight.equals(mTabLightOld)) {
			// lights on empty squares
			for (int i = 0; i < 10 ; i++) {
				for (int j = 0; j < 10; j++) {
					if((mTabLight[j][i] > 0) && (mTabLight[j][i] < 25) && (mTabLevel[j][i] == 0) && (mTabLight[j][i] != mTabLightOld[j][i])) {
						// Beam sprites named "s0_<light>" are drawn at the top-left of empty cells
						// for light values 1–24.
						canvas.drawBitmap(mGameManager.getBmp("s0_" + mTabLight[j][i]), mDimSprite*j+mMargeX, mDimSprite*i+mMargeY, null);
					}
				}
			}

			for (int i = 0; i < 10 ; i++) {
				for (int j = 0; j < 10; j++) {
					int lightDirection = 0;
					int meonState = mTabLevel[j][i];
					int lightState = mTabLight[j][i];
					if (lightState > 0)
					  lightDirection = Utils.getDirection(mTabLight, j, i);

					if ((meonState > 5) && (meonState < 10)) {
						// Meon sprites are placed half a cell up and left of the cell corner; with
						// a cell of 30, cell (2,3) is drawn at x = 60−15+mMargeX and y =
						// 90−15+mMargeY.
						canvas.drawBitmap(mGameManager.getBmp("s" + meonState + "_" + lightState + "_" + lightDirection + "_0"), mDimSprite*j-mDimSprite/2+mMargeX, mDimSprite*i-mDimSprite/2+mMargeY, null);
						// The meon's old light is stored only here, so its sound fires just when
						// the light on it changes.
						if ((playSnd) && (mTabLightOld[j][i] != lightState)){
							mTabLightOld[j][i] = lightState;
							// A meon matches when its light equals code − 5 (code 6 with light 1,
							// up to code 9 with light 4) and then plays its own sound; any other
							// non-zero light plays SOUND_HOO.
							if ((meonState - 5) == lightState) {
								if (lightState != 0)
								playSound(meonState);
							} else {
								if (lightState != 0)
								playSound(SOUND_HOO);
							}
						}
					} else if ((meonState < 6) && (meonState > 1)){
						canvas.drawBitmap(mGameManager.getBmp("s" + meonState + "_" + lightState + "_0_0"), mDimSprite*j+mMargeX, mDimSprite*i+mMargeY, null);	
					} else if ((meonState < 19) && (meonState > 12)){
						canvas.drawBitmap(mGameManager.getBmp("s" + meonState + "_" + lightState), mDimSprite*j+mMargeX, mDimSprite*i+mMargeY, null);	
					} else if (((meonState >= 19) && (meonState < 23)) || ((meonState > 9) && (meonState < 13))){
						// Codes 10–12 and 19–22 have two sprites, chosen by whether any light
						// reaches the cell.
						int etatVerrouil = 0;
						if (lightState != 0) etatVerrouil = 1;
						canvas.drawBitmap(mGameManager.getBmp("s" + meonState + "_" + etatVerrouil), mDimSprite*j+mMargeX, mDimSprite*i+mMargeY, null);	
					}
				}
			}

			mNbMeon = mXmlLevels.getNbMeon();
			// Read after calculLasers has run on this board in the same pass; the level is
			// complete when that count equals the level's meon total.
			if (Lasers.getMeonOk() == mNbMeon) {
				mFinLevel = true;

				// Unlocks the next level; finishing level 5 with a stored maximum of 5 sets it to
				// 6, and the check against nbrLevelMax stops it from ever passing 120.
				if ((mCurrentLevel+1 > mGameManager.getMaxLevel()) && (mCurrentLevel < nbrLevelMax))
					mGameManager.setMaxLevel(mCurrentLevel+1);

				// The slogan is picked once per completion; a board set in solver mode keeps the
				// slogan index given to setTabLevel.
				if ((mSlogan == -1) && (!mSolver)) {
					mSlogan = new Random().nextInt(12);
					mStartSlogan = true;
					((ClassicActivity) mContextAct).drawSlogan(mSlogan, mStartSlogan);
				}

				// With pause on, on the last level or while showing a solution, the game waits for
				// a tap instead of advancing by itself.
				if ((Meon.getPauseLevel()) || (mCurrentLevel == nbrLevelMax) || (mSoluce)) {

					int delay = 2000;
					if (mSolver) delay = 500;
					mSolver = false;
					// mPostContinue keeps repeated draws from posting the delayed task more than
					// once; after the delay the task hides the slogan, flags the prompt and
					// redraws.
					if(!mAfficheContinue && !mPostContinue) {
						mPostContinue = true;
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// Systeme d'affichage du mot continue
								mPostContinue = false;
								((ClassicActivity) mContextAct).drawSlogan(mSlogan, false);
								invalidate();
								mAfficheContinue = true;
								mStartContinue = true;
							}
						}, delay); 				
					}

					// The redraw triggered above reaches this point; mStartContinue is cleared so
					// the prompt is posted once, and the touch handler waits on that flag before
					// it accepts the advancing tap.
					if(mAfficheContinue && mStartContinue) {

						mStartContinue = false;

						Utils.log("CONTINUE creation handler");
						
						new Handler().postDelayed(new Runnable() {
							public void run() {
								Utils.log("CONTINUE run avant");
								((ClassicActivity) mContextAct).drawContinue(mAfficheContinue);
								Utils.log("CONTINUE run avant");

							}					
						}, 0); 

						Utils.log("CONTINUE post handler");

					}
					Utils.log("CONTINUE fin si affiche slogan et pause");

				}
				if ((!Meon.getPauseLevel()) && (mCurrentLevel != nbrLevelMax) && (!mSoluce)) {
					if (mCurrentLevel < nbrLevelMax) {
						// Clearing both flags before posting ensures a single advance even though
						// this branch is reached on every redraw.
						if (mStartSlogan || mSolver) {
							
							mStartSlogan = false;
							mSolver = false;
							new Handler().postDelayed(new Runnable() {
								public void run() {
									Utils.log("Pause level off");
									((ClassicActivity) mContextAct).drawSlogan(mSlogan, false);

									((ClassicActivity) mContextAct).updateHandler.sendEmptyMessage(0);

									// From level 3 on, a failed fee check returns early and leaves
									// the finished board in place.
									if (mCurrentLevel >= 3)
										if(!FeeCheck.checkFee( ((ClassicActivity) mContextAct), ((ClassicActivity) mContextAct))) return;

									mCurrentLevel++;
									mGameManager.setCurrentLevel(mCurrentLevel);
									if (mCurrentLevel <= 6) mClickTuto = true;
									mSlogan = -1;
									mMeonID = -1;
									mSoluce = false;
									mAfficheContinue = false;
									mFinLevel = false;
									// Loads the next board from the level source, which then
									// triggers a fresh draw and completion check.
									mTabLevel = mXmlLevels.getTabLevel(mCurrentLevel, mSoluce);
									invalidate();
								}
							}, 1400); 

						}				
					} else {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								((ClassicActivity) mContextAct).launchFinal();
								try {
									finalize();
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						}, 1000); 
					}

				}
			} else {
				// While any meon is unlit, the continue prompt is hidden.
				mAfficheContinue = false;
				((ClassicActivity) mContextAct).drawContinue(mAfficheContinue);
			}

			// The tutorial shows only on levels 0–6 while not finished; mShowTuto stops each
			// redraw from reopening it until setParamTuto sets it again.
			if ((mCurrentLevel < 7) && (mClickTuto)&& (mActivateTuto) && (!mFinLevel) && (!mAfficheContinue)) {
				Utils.log("TUTO Affiche tutorial debut");
				if (mShowTuto) {
					Utils.log("TUTO mShowTuto TRUE");
					mShowTuto = false;
					((ClassicActivity) mContextAct).showTutoriel(true, "tuto"+mCurrentLevel+"_"+mNumTuto);
				}
			}
		}
		Utils.log("Ondraw ClassicView (apres)");
		Utils.log(Debug.getNativeHeapAllocatedSize());
	}	

	public boolean onTouchEvent(MotionEvent event) {		
		// get touch event coordinates
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		// Cell column and row; both can be 0 for touches inside the margins, so the bounds checks
		// below come before any use.
		int caseI = coordXToCase(x), caseJ = coordYToCase(y);

		// A tap on a finished level advances only after the continue prompt has been posted, not
		// while it is still pending.
		if ((action == MotionEvent.ACTION_DOWN) && (mFinLevel) && (!mStartContinue) && (mAfficheContinue)){
			Utils.log("action fin de level");
			if (mCurrentLevel >= 3)
				if(!FeeCheck.checkFee( ((ClassicActivity) mContextAct), ((ClassicActivity) mContextAct))) 
					return true;
			// On level 120 this tap opens the final screen rather than loading another board.
			if (mCurrentLevel < nbrLevelMax) {
				mCurrentLevel++;
				mGameManager.setCurrentLevel(mCurrentLevel);
				if (mCurrentLevel <= 6) mClickTuto = true;
				mFinLevel = false;
				mMeonID = -1;
				mSoluce = false;
				mSlogan = -1;
				mAfficheContinue = false;
				Utils.log("CONTINUE avant stop affichage");
				((ClassicActivity) mContextAct).drawSlogan(mSlogan, false);
				((ClassicActivity) mContextAct).drawContinue(mAfficheContinue);
				mTabLevel = mXmlLevels.getTabLevel(mCurrentLevel, mSoluce);
				((ClassicActivity) mContextAct).updateHandler.sendEmptyMessage(0);
				invalidate();
			} else {
				((ClassicActivity) mContextAct).launchFinal();
				try {
					finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} else {
			if (!mFinLevel) {
				int touchedMeon;

				switch (action){
				case MotionEvent.ACTION_DOWN:
					mActionDown = true;
						
					if (((x > mMargeX) && (x < (mWidth - mMargeX))) && ((y > mMargeY) && (y < (mHeight - mMargeY))) && (caseI < 10) && (caseJ < 10)) {
						touchedMeon = mTabLevel[caseI][caseJ];
						// Tapping a movable piece selects it for dragging; the break skips the
						// selection reset further down.
						if (((touchedMeon > 1) && (touchedMeon < 6)) || ((touchedMeon > 9) && (touchedMeon < 23))) {
							mMeonID = touchedMeon;
							mMeonX = caseI;
							mMeonY = caseJ;
							hapticFeedback();
							playSound(SOUND_HIT);
							break;
						} else if ((touchedMeon == 0) || (touchedMeon == 1)) { // MOD LASER MEON
							if (caseJ > 0) {
								touchedMeon = mTabLevel[caseI][caseJ-1];
								if (((touchedMeon > 1) && (touchedMeon < 6)) || ((touchedMeon > 9) && (touchedMeon < 23))) {
									mMeonID = touchedMeon;
									mMeonX = caseI;
									mMeonY = caseJ-1;
									// On a cell holding 1 nothing moves, but the neighbour stays
									// selected because the break skips the reset.
									if (mTabLevel[caseI][caseJ] != 1) {
										mTabLevel[mMeonX][mMeonY] = 0;
										mTabLevel[caseI][caseJ] = mMeonID;
										mMeonX = caseI;
										mMeonY = caseJ;
										hapticFeedback();
										playSound(SOUND_HIT);
										Utils.log("invalidate 1");
										invalidate();
									}
									break;
								}
							}
							if (caseI < 9) {
								touchedMeon = mTabLevel[caseI+1][caseJ];
								if (((touchedMeon > 1) && (touchedMeon < 6)) || ((touchedMeon > 9) && (touchedMeon < 23))) {
									mMeonID = touchedMeon;
									mMeonX = caseI+1;
									mMeonY = caseJ;
									if (mTabLevel[caseI][caseJ] != 1) {
										mTabLevel[mMeonX][mMeonY] = 0;
										mTabLevel[caseI][caseJ] = mMeonID;
										mMeonX = caseI;
										mMeonY = caseJ;
										hapticFeedback();
										playSound(SOUND_HIT);
										Utils.log("invalidate 2");
										invalidate();
									}
									break;
								}
							}
							if (caseJ < 9) {
								touchedMeon = mTabLevel[caseI][caseJ+1];
								if (((touchedMeon > 1) && (touchedMeon < 6)) || ((touchedMeon > 9) && (touchedMeon < 23))) {
									mMeonID = touchedMeon;
									mMeonX = caseI;
									mMeonY = caseJ+1;
									if (mTabLevel[caseI][caseJ] != 1) {
										mTabLevel[mMeonX][mMeonY] = 0;
										mTabLevel[caseI][caseJ] = mMeonID;
										mMeonX = caseI;
										mMeonY = caseJ;
										hapticFeedback();
										playSound(SOUND_HIT);
										Utils.log("invalidate 3");
										invalidate();
									}
									break;
								}
							}
							if (caseI > 0) {
								touchedMeon = mTabLevel[caseI-1][caseJ];
								if (((touchedMeon > 1) && (touchedMeon < 6)) || ((touchedMeon > 9) && (touchedMeon < 23))) {
									mMeonID = touchedMeon;
									mMeonX = caseI-1;
									mMeonY = caseJ;
									if (mTabLevel[caseI][caseJ] != 1) {
										mTabLevel[mMeonX][mMeonY] = 0;
										mTabLevel[caseI][caseJ] = mMeonID;
										mMeonX = caseI;
										mMeonY = caseJ;
										hapticFeedback();
										playSound(SOUND_HIT);
										Utils.log("invalidate 4");
										invalidate();
									}
									break;
								}
							}
							if ((caseJ > 0) && (caseI > 0)) {
								touchedMeon = mTabLevel[caseI-1][caseJ-1];
								if (((touchedMeon > 1) && (touchedMeon < 6)) || ((touchedMeon > 9) && (touchedMeon < 23))) {
									mMeonID = touchedMeon;
									mMeonX = caseI-1;
									mMeonY = caseJ-1;
									if (mTabLevel[caseI][caseJ] != 1) {
										mTabLevel[mMeonX][mMeonY] = 0;
										mTabLevel[caseI][caseJ] = mMeonID;
										mMeonX = caseI;
										mMeonY = caseJ;
										hapticFeedback();
										playSound(SOUND_HIT);
										Utils.log("invalidate 5");
										invalidate();
									}
									break;
								}
							}
							if ((caseJ > 0) && (caseI < 9)) {
								touchedMeon = mTabLevel[caseI+1][caseJ-1];
								if (((touchedMeon > 1) && (touchedMeon < 6)) || ((touchedMeon > 9) && (touchedMeon < 23))) {
									mMeonID = touchedMeon;
									mMeonX = caseI+1;
									mMeonY = caseJ-1;
									if (mTabLevel[caseI][caseJ] != 1) {
										mTabLevel[mMeonX][mMeonY] = 0;
										mTabLevel[caseI][caseJ] = mMeonID;
										mMeonX = caseI;
										mMeonY = caseJ;
										hapticFeedback();
										playSound(SOUND_HIT);
										Utils.log("invalidate 6");
										invalidate();
									}
									break;
								}
							}
							if ((caseJ < 9) && (caseI < 9)) {
								touchedMeon = mTabLevel[caseI+1][caseJ+1];
								if (((touchedMeon > 1) && (touchedMeon < 6)) || ((touchedMeon > 9) && (touchedMeon < 23))) {
									mMeonID = touchedMeon;
									mMeonX = caseI+1;
									mMeonY = caseJ+1;
									if (mTabLevel[caseI][caseJ] != 1) {
										mTabLevel[mMeonX][mMeonY] = 0;
										mTabLevel[caseI][caseJ] = mMeonID;
										mMeonX = caseI;
										mMeonY = caseJ;
										hapticFeedback();
										playSound(SOUND_HIT);
										Utils.log("invalidate 7");
										invalidate();
									}
									break;
								}
							}
							if ((caseJ < 9) && (caseI > 0)) {
								touchedMeon = mTabLevel[caseI-1][caseJ+1];
								if (((touchedMeon > 1) && (touchedMeon < 6)) || ((touchedMeon > 9) && (touchedMeon < 23))) {
									mMeonID = touchedMeon;
									mMeonX = caseI-1;
									mMeonY = caseJ+1;
									if (mTabLevel[caseI][caseJ] != 1) {
										mTabLevel[mMeonX][mMeonY] = 0;
										mTabLevel[caseI][caseJ] = mMeonID;
										mMeonX = caseI;
										mMeonY = caseJ;
										hapticFeedback();
										playSound(SOUND_HIT);
										Utils.log("invalidate 8");
										invalidate();
									}
									break;
								}
							}
						}
						// Reached when the tapped cell holds a fixed piece or no movable neighbour
						// was found.
						mMeonID = -1;
						mMeonX = -1;
						mMeonY = -1;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if ((!mFinLevel) && ((x > mMargeX) && (x < (mWidth - mMargeX))) && ((y > mMargeY) && (y < (mHeight - mMargeY))) && (caseI < 10) && (caseJ < 10) && mActionDown) {
						touchedMeon = mTabLevel[caseI][caseJ];
						// Dragging moves the selected piece into any empty cell under the finger,
						// one cell per move event, and clears the cell it left.
						if ((mMeonID != -1) && (touchedMeon == 0)) {
							// drag meon
							mTabLevel[mMeonX][mMeonY] = 0;
							mTabLevel[caseI][caseJ] = mMeonID;
							mMeonX = caseI;
							mMeonY = caseJ;
							Utils.log("invalidate move");
							invalidate();

						}
					}
					break;
				case MotionEvent.ACTION_UP:
					mMeonID = -1;
					mMeonX = -1;
					mMeonY = -1;
					break;
				}
			}
		}
		return true;
	}

	/*
	 * Transformation des coordonnees du tactile en coordonnees d'une case
	 */
	int coordYToCase(int c) {
		// The division is integer and truncates toward zero, so a point above or left of the margin gives 0
		// rather than -1; with margin 15 and sprite 30, c = 5 gives 0. The touch handler therefore
		// checks the margins before using the cell.
		return (c - mMargeY)/mDimSprite;
	}
	
	int coordXToCase(int c) {
		// Uses the same truncating division as coordYToCase, here for columns.
		return (c - mMargeX)/mDimSprite;
	}
	

	public void setLevel(int level){
		mCurrentLevel = level;
	}
	
	public int getLevel(){
		return mCurrentLevel;
	}
	
	public void setGameManager(GameManager gameManager) {
		mGameManager = gameManager;
	}
	
	@Override
	/*
	 * Recalcul taille aire de jeu
	 */
	protected void onMeasure(int width, int height) {
		Utils.log("onmesure clasicview (avant)");
		Utils.log(Debug.getNativeHeapAllocatedSize());

		super.onMeasure(width, height);
			mWidth = MeasureSpec.getSize(width);
			mHeight = MeasureSpec.getSize(height);
			// The margins centre a 10-cell grid; a width of 480 with a cell of 40 gives mMargeX =
			// (480 − 400)/2 = 40.
			mDimSprite = mGameManager.getDimSprite();
			
			mMargeY = (mHeight-(mDimSprite*10))/2;
			mMargeX = (mWidth-(mDimSprite*10))/2;
			
			// Sets the level source that onDraw and the level-advance code read later, which is
			// why drawing depends on this pass.
			mXmlLevels = mGameManager.getXmlLevels();	

			mCurrentLevel = mGameManager.getCurrentLevel();
			Utils.log("onmesure clasicview (apres)");
			Utils.log(Debug.getNativeHeapAllocatedSize());
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Any change of focus drops the end-of-level state and hides the continue prompt; the
		// tutorial flag is then set again for levels up to 6.
		mFinLevel = false;
		mAfficheContinue = false;
		((ClassicActivity) mContextAct).drawContinue(mAfficheContinue);
		mClickTuto = false;
		Utils.log("onWindowFocusChange clasicview (avant)");
		Utils.log(Debug.getNativeHeapAllocatedSize());
		System.gc();
		super.onWindowFocusChanged(hasFocus);
		if (mGameManager.getCurrentLevel() <= 6)
			mClickTuto = true;
		
		Utils.log("onWindowFocusChange clasicview (apres)");
		Utils.log(Debug.getNativeHeapAllocatedSize());

	}

	/**
	 * A saved position is used only when one exists, no solution is requested and the level
	 * matches the saved level; otherwise the board comes from the level source.
	 */
	public void setTabLevel(int level, Boolean soluce, int slogan) {
		// if there is a save.
		if (mGameManager.hasSavePosition() && !soluce && level==mGameManager.getLevelPosSave())
			mTabLevel = mGameManager.getPositionCurrentLevel();
		else
			mTabLevel = mGameManager.getXmlLevels().getTabLevel(level, soluce);
		
		mSoluce = soluce;
		mSlogan = slogan;
		// A slogan index of 0 puts the view in solver mode, which shortens the continue delay to
		// 500 ms and keeps a new slogan from being picked.
		mSolver = (slogan == 0);
		invalidate();
	}


	/**
	 * Clears the completion state so the current board is checked again from scratch on the next
	 * draw.
	 */
	public void resetFinLevel() {
		mFinLevel = false;
		mSlogan = -1;
		mMeonID = -1;
		mSoluce = false;
		mSolver = false;
		mAfficheContinue = false;
		((ClassicActivity) mContextAct).drawContinue(mAfficheContinue);		
	}

	
	public int[][] getTabCurrentLevel() {
		// Returns the same array the view edits, so changes made through it appear on the next
		// draw.
		return mTabLevel;
	}

	public void setParamTuto() {
		Utils.log("clickTuto on");
		((ClassicActivity) mContextAct).showTutoriel(false, "");
		// Level 0 moves through tutorial pages 0, 1 and 2 before the tutorial switches off; every
		// other level shows only page 0.
		if ((mCurrentLevel == 0) && (mNumTuto <= 1)){
			mNumTuto++;		
		} else {
			mClickTuto = false;
			mNumTuto = 0;
		}
		mShowTuto = true;
		invalidate();
	}			
}
