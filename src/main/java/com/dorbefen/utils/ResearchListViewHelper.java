package com.dorbefen.utils;

import android.content.Context;

import com.dorbefen.brivotia.R;

public class ResearchListViewHelper {
	/**
	 * research_category_id_array and research_category_array are parallel, so they must keep the
	 * same order and length. An index outside them throws.
	 */
	public static int getSectionByIndex(int i, Context ctx) {
		int[] ss = ctx.getResources().getIntArray(
				R.array.research_category_id_array);
		int s = ss[i];
		return s;
	}

	public static String getTitleByIndex(int i, Context ctx) {
		String[] sts = ctx.getResources().getStringArray(
				R.array.research_category_array);
		String st = sts[i];

		return st;
	}
	
	/**
	 * Returns "" when no id matches. If an id appears twice, the last match wins.
	 */
	public static String getTitleBySection(int section, Context ctx) {
		int[] ss = ctx.getResources().getIntArray(
				R.array.research_category_id_array);
		
		String st = "";
		for (int i = 0; i < ss.length;i++) {
			if (section == ss[i]) {
				String[] sts = ctx.getResources().getStringArray(
						R.array.research_category_array);
				st = sts[i];
			}
		}

		return st;
	}

}
