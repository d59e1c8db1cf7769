/*
 * Shows a scrollable grid of level thumbnails and lets the player jump to an unlocked level.
 * onCreate reads the current and highest unlocked levels from the shared GameManager once, and the
 * adapter builds one thumbnail resource id per cell. A valid tap stores the chosen level back in
 * GameManager and finishes. The mBackClassic flag records whether the screen is being left through
 * back or a level pick: onResume clears it, and onPause ends the whole process while it is still
 * clear. onDestroy releases the grid views and drawables and logs native heap use before and
 * after.
 */
package com.pridera.meon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.game189.sms.SMSListener;

import com.styx.egame.FeeCheck;

public class GotoActivity extends Activity implements AdapterView.OnItemClickListener, SMSListener {
	private int mMaxLevel, mCurrentLevel;
	private GameManager									mGameManager;
	/**
	 * This flag is set before every intended exit so that the next onPause doesn't call
	 * System.exit.
	 */
	private Boolean mBackClassic = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        mGameManager = (GameManager) getApplicationContext();
        
        mMaxLevel = mGameManager.getMaxLevel();
        mCurrentLevel = mGameManager.getCurrentLevel();
        
        setContentView(R.layout.gotogrid);

        GridView gridview = (GridView) findViewById(R.id.gotoGrid);
        gridview.setOnItemClickListener( this );
        gridview.setAlwaysDrawnWithCacheEnabled(true);
        gridview.setSaveEnabled(true);
        // The adapter comes first, as setting it resets the selection.
        gridview.setAdapter(new ImageAdapter(this));
        // Keeps the current level in view by selecting the cell eight before it; for example,
        // level 20 selects cell 12.
        if( mCurrentLevel > 7 )
        	gridview.setSelection(mCurrentLevel-8);
        else
        	gridview.setSelection(0);
	}
	
	private Integer[] initThumbs()
	{
		// There are 121 cells, indices 0 to 120, matching the cap that GameManager applies to the
		// current level.
		Integer[] thumbs = new Integer[121];
		
		Integer cadena = Utils.getIdDraw("cadena");
		Integer openCadena = Utils.getIdDraw("cadena_ouvert");
		
		int i;
		
		// Unlocked levels show their thumbnail, the next one an open lock, the rest a closed lock
		for(i = 0; i < thumbs.length; i++)
		{
			// For example, with mMaxLevel 3, cells 0-2 show mini_0 to mini_2, cell 3 shows the
			// open lock and cells 4-120 show the closed lock.
			if( i < mMaxLevel )
				thumbs[i] = Utils.getIdDraw("mini_" + i);
			else
			if( i == mMaxLevel )
				thumbs[i] = openCadena;
			else
				thumbs[i] = cadena;			
		}
		
		return thumbs;
	}
	
    public class ImageAdapter extends BaseAdapter 
    {
        private Context mContext;
        private Integer[] mThumbIds;

        public ImageAdapter(Context c) 
        {
            mContext = c;
            mThumbIds = initThumbs();
        }

        public int getCount() 
        {
            return mThumbIds.length;
        }

        public Object getItem(int position) 
        {
            // Items are just their positions; the grid uses only the image from getView.
            return position;
        }

        public long getItemId(int position) 
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
            
        	// Each cell is a square a quarter of the display width on a side, recomputed on every
        	// call.
        	Display display = getWindowManager().getDefaultDisplay();
        	int width = display.getWidth()/4;
        	
        	ImageView imageView;
            // Recycled views already have their size and scaling, so below only the image is set
            // again.
            if (convertView == null) 
            {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams( width, width ));
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(2, 2, 2, 2);
            }
            else
            	imageView = (ImageView) convertView;
            
            imageView.setImageResource( mThumbIds[ position ]);
            
            return imageView;
        }
    }
    
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    {
    	// Only unlocked cells and the open-lock cell respond; taps on closed locks do nothing.
    	if( position <= mMaxLevel )
    	{
    		// From cell 3 upward, FeeCheck.checkFee decides. When it returns false the level is
    		// left unchanged, but the flag is still set, so a later onPause doesn't exit the
    		// process.
    		if( position >= 3 )
    			if( !FeeCheck.checkFee(this, this) )
	    		{
    				mBackClassic = true;
	    			return;
	    		}
    		mBackClassic = true;
	    	// setCurrentLevel also writes the level to preferences before the activity finishes.
	    	mGameManager.setCurrentLevel(position);
	    	finish();
    	}
    }
    
    @Override
	public void onBackPressed() 
    {
    	// The flag is set before super, because finishing triggers onPause, which would otherwise
    	// end the process.
    	mBackClassic = true;
    	super.onBackPressed();
    	System.gc();
    	Utils.log( "back goto" );
    	Utils.log(Debug.getNativeHeapAllocatedSize());
	}
    
    @Override
    protected void onPause()
    {
    	// When onPause comes without a back press or level pick, the activity finishes and
    	// System.exit ends the process, so the lines below never run in that case.
    	if( !mBackClassic )
    	{
    		Utils.log( "Home button Goto" );
    		Utils.log(Debug.getNativeHeapAllocatedSize());
    		finish();
    		System.exit(0);
    	}
    
    	super.onPause();
    	Utils.log( "pause goto" );
    	Utils.log(Debug.getNativeHeapAllocatedSize());
    }

    @Override
    protected void onStop()
    {
    	super.onStop();
    	Utils.log( "stop goto" );
    	Utils.log(Debug.getNativeHeapAllocatedSize());
    }
    
    @Override
    protected void onResume()
    {
    	// Each return to the foreground re-arms the exit-on-pause check.
    	mBackClassic = false;
    	super.onResume();
    	Utils.log( "resume goto" );
    	Utils.log(Debug.getNativeHeapAllocatedSize());
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	Utils.log( "start goto" );
    	Utils.log(Debug.getNativeHeapAllocatedSize());
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	Utils.log("destroy goto (avant clean)");
    	Utils.log(Debug.getNativeHeapAllocatedSize());
    	cleanUp();
    	// Both lookups use the layout set in onCreate; unbindDrawables casts layoutGoto to
    	// LinearLayout, so that view must stay one.
    	unbindGrid( (GridView) findViewById(R.id.gotoGrid) );
    	unbindDrawables( findViewById(R.id.layoutGoto) );
    	System.gc();
    	Utils.log("destroy goto (apres clean)");
    	Utils.log(Debug.getNativeHeapAllocatedSize());
    	finish();
    }
    
    private void unbindGrid(GridView gv)
    {
    	gv.destroyDrawingCache();
    	gv.removeAllViewsInLayout();
    }
    
    private void unbindDrawables(View view) 
    {
        if( view.getBackground() != null) 
        {
        	// Clearing the callback detaches the background drawable from this view before its
        	// children are removed.
        	view.getBackground().setCallback(null);
        }
        view.destroyDrawingCache();
        ((LinearLayout)view).removeAllViews();
    }
    
    private void cleanUp()
    {
    	mGameManager = null;
    }
    
	//Paiement
	
	public void smsOK(String feeName) {
	}

	public void smsCancel(String feeName, int errorCode) {
	}

	public void smsFail(String feeName, int errorCode) {
	}
    
}
