/*
 * Loads the country list from the country.xml asset, turning each /countries/country node into a
 * Country, and shares it through a lazily created singleton.
 */
package com.dorbefen.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.dorbefen.utils.models.Country;
import com.lanritro.utils.xml.XmlUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CountryHelper {
	private ArrayList<Country> mCountries = new ArrayList<Country>();
	private static CountryHelper singleton = null;

	public synchronized static CountryHelper getInstance(Context ctx) {
		if (singleton == null) {
			singleton = new CountryHelper(ctx);
		}
		return singleton;
	}

	/**
	 * The constructor is public, so callers can also build separate instances, and each one parses
	 * the asset again.
	 */
	public CountryHelper(Context ctx) {
		AssetManager am = ctx.getAssets();
		try {
			InputStream in_s = am.open("country.xml");

			NodeList coutriesNodeList = XmlUtils.getNodes(new InputSource(
					in_s), "/countries/country");

			int nodeLength = coutriesNodeList.getLength();

			for (int i = 0; i < nodeLength; i++) {
				Node country = coutriesNodeList.item(i);
				Country aCountry = new Country(country);
				mCountries.add(aCountry);
			}

		} catch (Exception e) {
			// A read or parse failure is only logged. Countries added before it stay in the list,
			// which may be empty.
			Log.d("Country Helper", e.getMessage());
		}
	}

	public ArrayList<Country> getCountries() {
		return mCountries;
	}

	/**
	 * Names come out in the same order as getCountries, one per entry.
	 */
	public String[] getCountryNames() {
		int nodeLength = mCountries.size();
		String[] strings = new String[nodeLength];
		for (int i = 0; i < nodeLength; i++) {
			Country aCountry = mCountries.get(i);
			strings[i] = aCountry.getName();
		}
		return strings;
	}
}
