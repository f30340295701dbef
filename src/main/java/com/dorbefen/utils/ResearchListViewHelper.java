package com.dorbefen.utils;

import android.content.Context;

import com.dorbefen.brivotia.R;

/**
 * Maps list positions and section IDs to category titles through two parallel resource arrays, one
 * of IDs and one of titles.
 */
public class ResearchListViewHelper {
	public static int getSectionByIndex(int i, Context ctx) {
		int[] sectionIds = ctx.getResources().getIntArray(
				R.array.research_category_id_array);
		return sectionIds[i];
	}

	public static String getTitleByIndex(int i, Context ctx) {
		String[] titles = ctx.getResources().getStringArray(
				R.array.research_category_array);

		return titles[i];
	}
	
	public static String getTitleBySection(int section, Context ctx) {
		int[] sectionIds = ctx.getResources().getIntArray(
				R.array.research_category_id_array);
		
		String title = "";
		// The scan keeps going after a match, so the last matching index wins; a section that is
		// not found gives "".
		for (int i = 0; i < sectionIds.length;i++) {
			if (section == sectionIds[i]) {
				String[] titles = ctx.getResources().getStringArray(
						R.array.research_category_array);
				title = titles[i];
			}
		}

		return title;
	}

}
