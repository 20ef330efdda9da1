/*
 * Joins two city sources: code lines from the work.txt asset and rows of the city table read
 * through DBHelper. parseFromFile and getCityFromDatabase each fill a static list once.
 * prepareCities matches the two lists by name prefix, copies the file's code onto database rows
 * and caches the result, which saveToSd writes out.
 */
package com.bm.zhengpinmao.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bm.zhengpinmao.bean.City;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CityCreatorBCK {
	static City city;
	static List<City> map = new ArrayList<City>();
	static ArrayList<City> list = new ArrayList<City>();

	public static List<City> parseFromFile(Context context) {
		// A non-empty list is returned as is; an empty one, including one left empty by a failed
		// read, triggers another read.
		if (map.size() > 0) {
		} else {

			try {
				InputStream myInput = context.getAssets().open("work.txt");
				BufferedReader br = new BufferedReader(new InputStreamReader(
						myInput, "gb2312"));

				String line;
				// prevous is the last accepted line, and its first four characters suppress later
				// lines with that prefix. After "320100 X" is kept, "320102 Y" is skipped.
				String prevous = "0000";
				while ((line = br.readLine()) != null) {
					// The code takes characters 0–5 and the name starts at index 7, so shorter
					// lines can't be split.
					if (line.length() < 7) {
						continue;
					}

					if (line.substring(0, 4).equals(prevous.substring(0, 4))) {
						continue;
					}

					if (line.substring(2, 6).equals("0000")
							&& line.indexOf("省") >= 0) {
						continue;
					}

					if (line.substring(2, 6).equals("0000")
							&& line.indexOf("自治区") >= 0) {
						continue;
					}

					if (!line.substring(4, 6).equals("00")) {
						continue;
					}

					if (line.indexOf("行政区划") >= 0) {
						continue;
					}

					String key = line.substring(0, 6);
					// Index 6 is treated as the separator and skipped.
					String value = line.substring(7).trim();

					if (value.equals("县") || value.equals("市辖区")) {
						continue;
					}

					city = new City(key, value, "");
					map.add(city);

					prevous = line;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public static List<City> getCityFromDatabase(Context context) {
		if (list.size() > 0) {
		} else {

			DBHelper helper = new DBHelper(context);

			try {
				helper.createDataBase();
				SQLiteDatabase db = helper.getWritableDatabase();
				// Columns 1 and 2 are read by position, so a change in the table's column order
				// changes what each City receives.
				Cursor cursor = db.rawQuery("select * from city", null);

				while (cursor.moveToNext()) {
					City city = new City("", cursor.getString(1),
							cursor.getString(2));
					list.add(city);
				}
				cursor.close();
				db.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	static List<City> cityList = new ArrayList<City>();

	public static List<City> prepareCities(Context context) {
		if (cityList.size() > 0) {
			return cityList;
		} else {
			List<City> map = parseFromFile(context);
			List<City> list = getCityFromDatabase(context);

			for (City city : list) {
				for (City tCity : map) {
					// A database city matches every file entry whose name starts with its name.
					// Each match overwrites id and adds the same object again, so one row can
					// appear several times.
					if (tCity.name.indexOf(city.name) == 0) {
						city.id = tCity.id;
						cityList.add(city);
					}
				}
			}

			return cityList;
		}
	}

	@SuppressLint("SdCardPath")
	public static void saveToSd() {
		// Each line holds id, name and first separated by spaces and ends with CRLF.
		File file = new File("/sdcard/city.txt");
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			if (cityList != null) {
				for (City city : cityList) {
					String tmp = city.id + " " + city.name + " " + city.first
							+ "\r\n";
					out.write(tmp.getBytes());
				}
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
