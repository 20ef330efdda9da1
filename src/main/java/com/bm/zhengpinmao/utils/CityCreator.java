/*
 * Loads region trees and a selectable-city list from JSON assets and keeps both in static fields.
 * getCityMaps parses cities.json on a new thread with the recursive arrayToTCities. It pads
 * two-level entries to three levels and hands the list to the listener on that worker thread.
 * getSelectCities parses select_cities.json with Gson on the caller's thread. Both read through
 * getJsonString and return the cached list on later calls.
 */
package com.bm.zhengpinmao.utils;

import android.app.Activity;
import android.content.Context;

import com.bm.zhengpinmao.bean.City;
import com.bm.zhengpinmao.bean.SelectCity;
import com.bm.zhengpinmao.bean.TCity;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityCreator {
	public static interface OnCityLoadedListener {
		public void onCityLoaded(List<TCity> cities);
	}

	private static List<TCity> tCities;
	private static List<City> selectCities;

	private static final String CHARSET = "utf-8";
	private static final String FILE_ALL = "cities.json";
	private static final String FILE_SELECT = "select_cities.json";

	public static void getCityMaps(final Activity context, final OnCityLoadedListener listener) {
		// A cached list is delivered at once, on the caller's own thread.
		if (tCities != null) {
			if (listener != null) {
				listener.onCityLoaded(tCities);
			}
		} else {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The cache field is set before parsing, so after a failed parse later calls
					// receive this empty list instead of reloading.
					tCities = new ArrayList<TCity>();

					String json = getJsonString(context, FILE_ALL);
					JSONArray array;
					List<TCity> cities = null;
					try {
						array = new JSONObject(json).getJSONArray("leverArea");
						cities = arrayToTCities(array);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (cities != null) {
						for (int i = 0; i < cities.size(); i++) {
							TCity tCity = cities.get(i);
							// Each top-level entry needs at least one child. If that first child
							// has no children, the entry is wrapped: a clone takes the original
							// children and becomes the entry's only child. Example: P with [d1,
							// d2] becomes P → [P'] → [d1, d2].
							if (tCity.nextArea.get(0).nextArea == null) {//市级
								List<TCity> nextArea = tCity.nextArea;
								List<TCity> tmp = new ArrayList<TCity>();
								TCity tmpCity = null;
								try {
									tmpCity = (TCity) tCity.clone();
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								tmpCity.nextArea = nextArea;
								tmp.add(tmpCity);
								tCity.nextArea = tmp;
							}
							tCities.add(tCity);
						}
						if (listener != null) {
							listener.onCityLoaded(tCities);
						}
					} else {
						if (listener != null) {
							listener.onCityLoaded(null);
						}
					}
				}
			});

			thread.start();
		}
	}

	/**
	 * id, first, full, fullName and name are required, and a missing one aborts the whole parse.
	 * An object without nextArea keeps it null, which marks a leaf.
	 */
	private static List<TCity> arrayToTCities(JSONArray array) throws JSONException {
		List<TCity> cities = new ArrayList<TCity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			TCity city = new TCity();
			city.id = object.getInt("id");
			city.first = object.getString("first");
			city.full = object.getString("full");
			city.fullName = object.getString("fullName");
			city.name = object.getString("name");
			JSONArray jsonArray;
			try {
				jsonArray = object.getJSONArray("nextArea");
			} catch (Exception e) {
				cities.add(city);
				continue;
			}
			city.nextArea = arrayToTCities(jsonArray);
			cities.add(city);
		}
		return cities;
	}

	public static String getJsonString(Context context, String fileName) {
		String json = "";
		try {
			InputStream in = context.getAssets().open(fileName);
			// The whole asset goes into one buffer sized by available() and is decoded as UTF-8.
			// On a read error the initial string is returned unchanged.
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			json = EncodingUtils.getString(buffer, CHARSET);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return json;
	}
	
	public static List<City> getSelectCities(Context context) {
		if (selectCities != null) {
			return selectCities;
		} else {
			selectCities = new ArrayList<City>();

			String json = getJsonString(context, FILE_SELECT);
			Gson gson = new Gson();
			SelectCity tmp = gson.fromJson(json, SelectCity.class);

			selectCities = tmp.allCities;
			return selectCities;
		}
	}

}
