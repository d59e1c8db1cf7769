/*
 * Draws one pulsing hint sprite over a 10x10 board of square sprites. setGameManager must be
 * called before layout so that onMeasure can read the sprite size and centre the board. setHint
 * chooses the sprite type and cell, and setShow(true) then starts a scale animation around that
 * cell. onDraw draws the sprite only while it is shown and the animation is running, picking a
 * bitmap name and offset by type range, and keeps invalidating the area around the cell.
 */
package com.pridera.meon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class HintsView extends View {
	private int mCol, mRow, mType;
	private int mDimSprite;
	private GameManager mGameManager;
	private int mHeight;
	private int mWidth;
	private int mMargeX = 0;
	private int mMargeY = 0;
	private ScaleAnimation mScale;
	private boolean show = false;
	
	public HintsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mDimSprite = 0;
	}
	
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		if( !show )
			return;
		if( mScale.hasEnded() )
			return;
		
		Paint	paint = new Paint();
				
		// Types 6-9 are drawn half a sprite up and left of the cell; types 2-5 and 10-22 are drawn
		// at the cell itself. Types 0, 1 and 23 or above draw nothing but still invalidate.
		if( mType > 5 && mType < 10 )//Bulle horizontale
		{
			canvas.drawBitmap( mGameManager.getBmp("s" + mType + "_0_0_0"), (mDimSprite * mCol) - (mDimSprite / 2) + mMargeX, (mDimSprite * mRow) - (mDimSprite / 2) + mMargeY, paint);
		}
		else if( mType < 6 && mType > 1 ) //Bulle verticale
		{
			canvas.drawBitmap( mGameManager.getBmp("s" + mType + "_0_0_0"), (mDimSprite * mCol) + mMargeX, (mDimSprite * mRow) + mMargeY, paint);
		}
		else if( mType < 19 && mType > 12) //Train
		{
			canvas.drawBitmap( mGameManager.getBmp("s" + mType + "_0"), (mDimSprite * mCol) + mMargeX, (mDimSprite * mRow) + mMargeY, paint);
		}
		else if( ( mType >= 19 && mType < 23) || ( mType > 9 && mType < 13 )  ) //Particule
		{
			canvas.drawBitmap( mGameManager.getBmp("s" + mType + "_0"), (mDimSprite * mCol) + mMargeX, (mDimSprite * mRow) + mMargeY, paint);
		}
		// Invalidating an area one sprite wider on each side keeps onDraw running every frame
		// until the animation ends.
		invalidate( (mDimSprite * mCol) + mMargeX -mDimSprite, 
    			(mDimSprite * mRow) + mMargeY -mDimSprite,
    			(mDimSprite * mCol) + mMargeX+ mDimSprite*2, 
    			(mDimSprite * mRow) + mMargeY+ mDimSprite*2);
	}
	
	public void setHint(int type, int col, int row)
	{
		mType = type;
		mCol = col;
		mRow = row;
		// This sets show without creating mScale, and onDraw reads mScale, so setShow(true) must
		// follow before the next draw.
		show = true;
		
	}
	public void setShow(boolean	s)
	{
		show = s;
		
		if(show)
		{
			// The pivot is the cell centre in absolute pixels. The sprite scales from 1.0 to 1.3
			// over 300 ms and reverses, running 11 times in all, about 3.3 s.
			mScale = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, (mDimSprite * mCol) + mMargeX + (mDimSprite / 2), (mDimSprite * mRow) + mMargeY + (mDimSprite / 2));
			mScale.setDuration(300);
			mScale.setInterpolator(new DecelerateInterpolator());
			mScale.setRepeatCount(10);
			mScale.setRepeatMode(Animation.REVERSE);
			
			startAnimation(mScale);
			invalidate( (mDimSprite * mCol) + mMargeX,
						(mDimSprite * mRow) + mMargeY, 
						(mDimSprite * mCol) + mMargeX + mDimSprite, 
						(mDimSprite * mRow) + mMargeY + mDimSprite);
		}
		else 
		{
			clearAnimation();
		}
		
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// If mGameManager isn't set yet, the exception is swallowed and the earlier sprite size
		// and margins stay.
		try {	
			mDimSprite = mGameManager.getDimSprite();
			mWidth =  MeasureSpec.getSize(widthMeasureSpec);
			mHeight = MeasureSpec.getSize(heightMeasureSpec);
				
			// Center the 10x10 grid in the view
			mMargeY = (mHeight-(mDimSprite*10))/2;
			// For example, a width of 480 and a sprite of 40 give (480 - 400) / 2 = 40.
			mMargeX = (mWidth-(mDimSprite*10))/2;
		} 
		catch (Exception e) {
		}
		
	}
	
	
	public void setGameManager(GameManager gameManager)
	{
		mGameManager = gameManager;
	}
}
