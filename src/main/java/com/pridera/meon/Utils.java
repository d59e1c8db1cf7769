/*
 * Static helpers built around a context set once through setContext, which every drawable lookup
 * needs first. They cover logging under one tag, drawables looked up by resource name, the sprite
 * table cut from strip pictures, the side a cell's light comes from, and numbers drawn from a
 * digit strip.
 */
package com.pridera.meon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers: logging, drawable lookups and the sprites cut from the strip pictures.
 */
public class Utils {

	private static final String TAG = "Meon";

	/**
	 * Static, so it must be set before getTabSprite, getIdDraw or getDraw is called.
	 */
	private static Context mContext;

	public static void setContext(Context context) {
		mContext = context;
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void log(long value) {
		Log.d(TAG, String.valueOf(value));
	}

	/**
	 * The 10 cells of the grid plus the half cell a meon overhangs fit the width.
	 */
	public static int getDimSprite(int screenWidth) {
		// For example, a 480-pixel width gives 43-pixel cells, with the remainder left unused.
		return screenWidth / 11;
	}

	/**
	 * Cuts every sprite from the strip of its state: frames are square and side by side, one for
	 * each light colour (0 to 4), or unlit and lit for mirrors, splitter and deflectors. Meons are
	 * twice the cell, and all their light directions share one frame.
	 */
	public static Map<String, Bitmap> getTabSprite(int screenWidth, int dimSprite) {
		// Keys are s0_c for the lit empty cell in colours 1 to 4, s{state}_c_0_0 for lamps,
		// s{state}_c_d_0 for meons with d from 0 to 4, and s{state}_c for the other pieces.
		Map<String, Bitmap> tabSprite = new HashMap<String, Bitmap>();
		Bitmap strip = getStrip("s0");
		for (int c = 1; c < 5; c++)
			tabSprite.put("s0_" + c, getFrame(strip, c, dimSprite));
		// Each strip is recycled once its frames are cut and scaled.
		strip.recycle();
		for (int state = 2; state < 23; state++) {
			strip = getStrip("s" + state);
			for (int c = 0; c < 5; c++) {
				if (state < 6) {
					tabSprite.put("s" + state + "_" + c + "_0_0", getFrame(strip, c, dimSprite));
				} else if (state < 10) {
					// The five direction keys of a meon colour hold the same bitmap object, so
					// recycling it through one key affects all five.
					Bitmap frame = getFrame(strip, c, dimSprite * 2);
					for (int d = 0; d < 5; d++)
						tabSprite.put("s" + state + "_" + c + "_" + d + "_0", frame);
				} else if (((state > 12) && (state < 19)) || (c < 2)) {
					// Tracks (13 to 18) keep all five colour frames; mirrors, splitter and
					// deflectors keep only frames 0 and 1.
					tabSprite.put("s" + state + "_" + c, getFrame(strip, c, dimSprite));
				}
			}
			strip.recycle();
		}
		return tabSprite;
	}

	private static Bitmap getStrip(String name) {
		return BitmapFactory.decodeResource(mContext.getResources(), getIdDraw(name));
	}

	private static Bitmap getFrame(Bitmap strip, int frame, int size) {
		// Frames are as wide as the strip is high; for example, a 64-pixel-high strip puts frame 2
		// at x 128.
		int side = strip.getHeight();
		return Bitmap.createScaledBitmap(Bitmap.createBitmap(strip, side * frame, 0, side, side), size, size, true);
	}

	/**
	 * The side the light of a cell comes from: 1 up, 2 right, 3 down, 4 left, the first
	 * neighbour in that order holding the same light; 0 when none does.
	 */
	public static int getDirection(int[][] tabLight, int col, int row) {
		int light = tabLight[col][row];
		// Up is checked first, so with the same light above and to the left the result is 1. A
		// matching neighbour need not be the real source, and an unlit cell matches unlit
		// neighbours too.
		if ((row > 0) && (tabLight[col][row - 1] == light))
			return 1;
		if ((col < 9) && (tabLight[col + 1][row] == light))
			return 2;
		if ((row < 9) && (tabLight[col][row + 1] == light))
			return 3;
		if ((col > 0) && (tabLight[col - 1][row] == light))
			return 4;
		return 0;
	}

	public static int getIdDraw(String name) {
		return mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
	}

	public static Drawable getDraw(String name) {
		return mContext.getResources().getDrawable(getIdDraw(name));
	}

	public static int getWidth(Drawable drawable) {
		return drawable.getIntrinsicWidth();
	}

	public static int getHeight(Drawable drawable) {
		return drawable.getIntrinsicHeight();
	}

	public static Bitmap prepareBitmap(Drawable drawable, int width, int height, boolean filter) {
		// The drawable is stretched to fill a new ARGB bitmap of the given size.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setFilterBitmap(filter);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bmp));
		return bmp;
	}

	/**
	 * Draws the digits of number from a strip of 10 glyphs, its last digit at x and the others to
	 * its left.
	 */
	public static void drawDigit(Bitmap imgDigit, int number, int x, int y, Canvas canvas) {
		// The strip holds the glyphs 0 to 9 at equal widths.
		int digitWidth = imgDigit.getWidth() / 10;
		int height = imgDigit.getHeight();
		// A do-while, so 0 still draws one glyph. For example, 42 at x 100 with 20-pixel glyphs
		// draws 2 at 100, then 4 at 80.
		do {
			int digit = number % 10;
			Bitmap glyph = Bitmap.createBitmap(imgDigit, digit * digitWidth, 0, digitWidth, height);
			canvas.drawBitmap(glyph, x, y, null);
			glyph.recycle();
			number /= 10;
			x -= digitWidth;
		} while (number > 0);
	}
}
