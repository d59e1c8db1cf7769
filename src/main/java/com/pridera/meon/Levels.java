/*
 * Loads every level of a named xml resource once, keeping each level's start grid, solved grid and
 * meon count in three lists at the same index, so levels are numbered in file order. Callers get
 * grids as copies through getTabLevel. getNbMeon looks the count up by the application's current
 * level, so the context given must be the GameManager. cleanLevels empties all three lists.
 */
package com.pridera.meon;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Levels read from an xml resource: each level element holds its starting grid and its solved
 * grid as "column,row,state" triples of the non-empty cells, separated by ';'.
 */
public class Levels {

	private Context mContext;
	private List<int[][]> mStartLevels = new ArrayList<int[][]>();
	private List<int[][]> mSoluceLevels = new ArrayList<int[][]>();
	private List<Integer> mNbMeons = new ArrayList<Integer>();

	public Levels(Context context, String name) {
		mContext = context;
		// The resource is found by name at run time; the levels test loads it as "levels".
		XmlResourceParser parser = context.getResources().getXml(
				context.getResources().getIdentifier(name, "xml", context.getPackageName()));
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Only level elements are read; other tags and text are passed over.
				if ((event == XmlPullParser.START_TAG) && parser.getName().equals("level")) {
					int[][] start = readGrid(parser.getAttributeValue(null, "start"));
					mStartLevels.add(start);
					mSoluceLevels.add(readGrid(parser.getAttributeValue(null, "end")));
					// Meons are counted on the start grid; the levels test checks that the solved
					// grid has them in the same cells.
					int nbMeon = 0;
					for (int[] column : start)
						for (int state : column)
							if ((state > 5) && (state < 10))
								nbMeon++;
					mNbMeons.add(nbMeon);
				}
			}
		} catch (XmlPullParserException e) {
			// Parse and read errors surface as unchecked exceptions, and the finally block still
			// closes the parser.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			parser.close();
		}
	}

	private static int[][] readGrid(String cells) {
		int[][] tabLevel = new int[10][10];
		// Cells not listed stay 0, a coordinate outside 0 to 9 throws, and a later triple for the
		// same cell wins.
		for (String cell : cells.split(";")) {
			String[] values = cell.split(",");
			tabLevel[Integer.parseInt(values[0])][Integer.parseInt(values[1])] = Integer.parseInt(values[2]);
		}
		return tabLevel;
	}

	/**
	 * A fresh copy of the level's starting grid, or of its solved grid when soluce is true.
	 */
	public int[][] getTabLevel(int level, boolean soluce) {
		int[][] tabLevel = (soluce ? mSoluceLevels : mStartLevels).get(level);
		// Each column is cloned, so a caller may change cells or replace whole columns without
		// touching the stored grid.
		int[][] copy = new int[10][];
		for (int i = 0; i < 10; i++)
			copy[i] = tabLevel[i].clone();
		return copy;
	}

	/**
	 * The number of meons of the level on the board, the application's current level, whether
	 * the board came from here or from a saved position.
	 */
	public int getNbMeon() {
		return mNbMeons.get(((GameManager) mContext).getCurrentLevel());
	}

	public void cleanLevels() {
		mStartLevels.clear();
		mSoluceLevels.clear();
		mNbMeons.clear();
	}
}
