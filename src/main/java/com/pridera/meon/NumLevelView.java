/*
 * Renders the level number and its label for the level read from a GameManager, using sprite sets
 * chosen by the level's tens digit. onDraw rebuilds the cached image through doInitialDrawing when
 * it sees a new level or a size change, then draws from that cache. Drawing happens only while the
 * window has focus, and any exception during drawing is swallowed.
 */
package com.pridera.meon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the current level number in the bottom-right corner. The result is cached in a bitmap and
 * rebuilt only when the level or the view size changes.
 */
public class NumLevelView extends View {
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int mCurrentLevel = 0;
	private Bitmap cachedBitmap;
	private Paint mPaint;
	private GameManager mGameManager;
	/**
	 * Package-visible; false means the cache is rebuilt on the next focused draw.
	 */
	boolean initialDrawingIsPerformed = false;

	public NumLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A fresh GameManager is made here and can be swapped through setGameManager; if reading
		// its level throws, the view starts at level 0.
		mGameManager = new GameManager();
		try {
			mCurrentLevel = mGameManager.getCurrentLevel();
		} catch (Exception e) {
			mCurrentLevel = 0;
		}
	}

	private void doInitialDrawing(Canvas canvas) {
		int posLevel = 0;
		// The sprite set cycles every 10 levels through 5 sets: level 37 gives (37 / 10) % 5 = 3,
		// so "digit3" and "level3"; level 52 gives 5 % 5 = 0.
		int type = (mCurrentLevel / 10) % 5;
		Drawable digit = Utils.getDraw("digit" + type);
		Drawable level = Utils.getDraw("level" + type);
		Bitmap imgDigit = Utils.prepareBitmap(digit, Utils.getWidth(digit),
				Utils.getHeight(digit), false);
		Bitmap imgLevel = Utils.prepareBitmap(level, Utils.getWidth(level),
				Utils.getHeight(level), false);

		// The digit image is a strip of ten glyphs, so one glyph is a tenth of its width.
		final int digitWidth = imgDigit.getWidth() / 10;
		final int levelWidth = imgLevel.getWidth();

		// Passed an x one glyph width from the right edge and a y that leaves the strip height
		// plus 10 px above the bottom.
		Utils.drawDigit(imgDigit, mCurrentLevel, viewWidth - digitWidth,
				viewHeight - 10 - imgDigit.getHeight(), canvas);

		// The label's x moves left with the digit count: with a 100 px view, 20 px glyphs and a 60
		// px label, level 7 gives 100 - 20 - 20 = 60, and level 42 gives 100 - 40 - 15 = 45.
		// Levels of 1000 or more keep x at 0.
		if (mCurrentLevel < 10)
			posLevel = viewWidth - digitWidth - (levelWidth / 3);
		else {
			if (mCurrentLevel >= 10 && mCurrentLevel < 100) {
				posLevel = viewWidth - (digitWidth * 2) - (levelWidth / 4);
			} else {
				if (mCurrentLevel >= 100 && mCurrentLevel < 1000) {
					posLevel = viewWidth - (digitWidth * 3);
				}
			}
		}
		canvas.drawBitmap(imgLevel, posLevel,
				viewHeight - imgLevel.getHeight() - 2, null);
		// The temporary bitmaps are recycled once they have been drawn into the canvas.
		imgDigit.recycle();
		imgLevel.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Utils.log("num ondraw");
		Utils.log(Debug.getNativeHeapAllocatedSize());
		try {
			if (hasWindowFocus()) {
				super.onDraw(canvas);
				Utils.log("focus num");
				Utils.log(getWidth() + " / " + getHeight());

				// The cache is rebuilt on the first draw, after a resize, or when the level
				// changes. invalidate then forces a pass that draws from the cache.
				if (initialDrawingIsPerformed == false
						|| mCurrentLevel != mGameManager.getCurrentLevel()) {
					Utils.log("initial draw num (avant)");
					Utils.log(Debug.getNativeHeapAllocatedSize());
					// Refreshed before drawing so the comparison above keeps matching until the
					// level changes again.
					mCurrentLevel = mGameManager.getCurrentLevel();
					mPaint = new Paint();
					cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas cacheCanvas = new Canvas(cachedBitmap);
					doInitialDrawing(cacheCanvas);
					canvas.drawBitmap(cachedBitmap, 0, 0, mPaint);
					initialDrawingIsPerformed = true;
					Utils.log("initial draw num (apres)");
					Utils.log(Debug.getNativeHeapAllocatedSize());
					invalidate();
				} else {
					Utils.log("draw cache num");
					Utils.log(Debug.getNativeHeapAllocatedSize());
					canvas.drawBitmap(cachedBitmap, 0, 0, mPaint);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		viewWidth = xNew;
		viewHeight = yNew;
		// The cache has the old size, so the next draw rebuilds it.
		initialDrawingIsPerformed = false;
		Utils.log("onsizechanged numLevel");
	}

	@Override
	protected void onDetachedFromWindow() {
		Utils.log("onDetachedFromWindow numLevel");
		super.onDetachedFromWindow();
	}

	/**
	 * Replaces the manager made in the constructor; the next focused draw compares against the new
	 * manager's level.
	 */
	public void setGameManager(GameManager gameManager) {
		this.mGameManager = gameManager;
	}

}
