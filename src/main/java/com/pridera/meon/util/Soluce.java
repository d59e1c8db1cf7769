/*
 * Keeps a solution count under the key "nbSoluce" in the default shared preferences, reading 0
 * when it is unset.
 */
package com.pridera.meon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class Soluce {
	
	private static final String TAG = "Alex";

	/**
	 * Must be set through setContext before any overload without a Context parameter is called.
	 */
	private static Context mContext;

	public static int getNbSoluce(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getInt("nbSoluce", 0);
	}

    /**
     * Reads then writes the count, so 3 becomes 2; nothing stops it going below zero.
     */
    public static void decNbSoluce() {
        int nb = getNbSoluce(mContext) -1;
        setNbSoluce(nb);
    }
	
	public static void setNbSoluce(int nb, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// commit writes synchronously before returning.
    	prefs.edit().putInt("nbSoluce", nb).commit();
	}	

	public static void setNbSoluce(int nb) {
		Log.d(TAG, "sauve solution : " + nb);
		setNbSoluce(nb, mContext);
	}
	
	public static void setContext(Context context) {
		mContext = context;
	}
	
	public static int getNbSoluce() {
		return getNbSoluce(mContext);
	}

}
