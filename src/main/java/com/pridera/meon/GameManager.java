/*
 * Holds game-wide state for the app process: the current and highest unlocked level, kept in the
 * default SharedPreferences, plus screen width, sprite size, a map of sprite bitmaps and a Levels
 * object that other screens set and read. onCreate restores both levels from preferences, and each
 * level setter writes to preferences before it updates its field. A board in progress is saved as
 * one pipe-separated string under its own key and parsed back when asked for. cleanRessources
 * recycles every sprite and drops both the map and the levels, so setTabSprite and setXmlLevels
 * must be called again before getBmp or getXmlLevels are relied on.
 */
package com.pridera.meon;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.util.Map;

public class GameManager extends Application 
{
	private int mCurrentLevel;
	private int mMaxLevel;
	/**
	 * Level cap: getCurrentLevel never returns more than this, while setCurrentLevel stores and
	 * saves whatever value it is given.
	 */
	private static int mNbrlevel = 120;
	private int mScreenWidth;
	private Map<String, Bitmap> mTabSprite;
	private Levels mXmlLevels;
	private int mDimSprite;
	
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		// The setters write back to preferences, so restoring rewrites the same values; both
		// default to 0 on a first run.
		setCurrentLevel( getCurrentLevelSave() );
		setMaxLevel( getMaxLevelSave() );
	}
	
	
	//=====================================
	//				SAVE
	//=====================================
	
	private int getMaxLevelSave()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		
		// Besides returning the value, this assigns the field directly.
		mMaxLevel = settings.getInt("levelMaxSave", 0);
		
		return mMaxLevel;
	}
	
	public Boolean hasSavePosition()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		
		String code = settings.getString("levelCurrentPosSave", "");
		
		// Any non-empty saved string counts as a save; its content isn't checked here.
		if( code.length() > 0 )
			return true;
		else
			return false;
	}
	
	public int getLevelPosSave()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		// The "-1" default has no separator and splits into a single part, so it yields -1, as
		// does any stored string with only one part.
		String code = settings.getString("levelCurrentPosSave", "-1");
		String[] codeLevel = code.split( "[|]" );
		
		if( codeLevel.length > 1)
			return Integer.parseInt(codeLevel[0]);
		else
			return -1;
	}
	
	public int[][] getPositionCurrentLevel()
	{
		int[][] tabLevel = new int[10][10];
		String[] codeLevel;
		int i, j;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		String code = settings.getString("levelCurrentPosSave", "");
		
		// split drops the empty piece after the final "|", so a full save gives 101 parts: the
		// level, then 100 cells.
		codeLevel = code.split( "[|]" );
		
		// First entry is the level number, followed by the 10x10 grid
		if( codeLevel.length > 1)
		{
			// Cell (i, j) comes from part 1 + i*10 + j; for example, (2, 3) reads part 24. With no
			// save the grid stays all zeros.
			for( i = 0; i < 10; i++)
				for( j = 0; j < 10; j++)
					tabLevel[i][j] = Integer.parseInt( codeLevel[ 1 + i*10 + j ]  );						
		}
		
		return tabLevel;
	}
	
	public void savePositionCurrentLevel(int[][] tabLevel)
	{
		// The format is the level, then the 100 cells row by row, each followed by "|". For level
		// 4 this gives "4|0|1|...|0|".
		String codeLevel = String.valueOf(mCurrentLevel) + "|";
		for(int i = 0; i < 10; i++)
			for(int j = 0; j < 10; j++)
				codeLevel += String.valueOf(tabLevel[i][j]) + "|";
			
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		// The stored level is mCurrentLevel at the time of this call.
		settings.edit().putString( "levelCurrentPosSave", codeLevel ).commit();
	}
	
	private void setMaxLevelSave(int levelMax)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		settings.edit().putInt( "levelMaxSave", levelMax ).commit();
	}
	
	
	private int getCurrentLevelSave()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		return settings.getInt("levelCurrentSave", 0);
	}
	
	private void setCurrentLevelSave(int level)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		settings.edit().putInt( "levelCurrentSave", level ).commit();
	}
	
	
	//=====================================
	//				GETTERS/SETTERS
	//=====================================
	
	public int getCurrentLevel()
	{
		return mCurrentLevel<mNbrlevel?mCurrentLevel:mNbrlevel;
	}
	
	public void setCurrentLevel(int level)
	{
		setCurrentLevelSave(level);
		mCurrentLevel = level;
	}
	
	public int getMaxLevel()
	{
		return mMaxLevel;
	}
	
	public void setMaxLevel(int level)
	{
		setMaxLevelSave(level);
		mMaxLevel = level;
	}
	
	public void setScreenWidth(int screenWidth)
	{
		mScreenWidth = screenWidth;
	}
	
	public int getScreenWidth()
	{
		return mScreenWidth;
	}
	
	public void setTabSprite(Map<String, Bitmap> tabSprite)
	{
		mTabSprite = tabSprite;
	}
	
	public Map<String, Bitmap> getTabSprite()
	{
		return mTabSprite;
	}
	
	public void setXmlLevels(Levels xmlLevels)
	{
		mXmlLevels = xmlLevels;
	}
	
	public Levels getXmlLevels()
	{
		return mXmlLevels;
	}
	
	public Bitmap getBmp(String name)
	{
		return mTabSprite.get(name);
	}
	
	public void setDimSprite(int dimSprite)
	{
		mDimSprite = dimSprite;
	}
	
	public int getDimSprite()
	{
		return mDimSprite;
	}
	
	public void cleanRessources()
	{
		// Every bitmap is recycled before the map is dropped, so bitmaps handed out earlier by
		// getBmp become unusable too.
		for (Map.Entry<String, Bitmap> entry : mTabSprite.entrySet())
		{
			entry.getValue().recycle();
		}
		mTabSprite.clear();
		mTabSprite = null;
		
		mXmlLevels.cleanLevels();
		mXmlLevels = null;
	}
}
