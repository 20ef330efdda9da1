/*
 * Gives the app a SQLiteOpenHelper over city.db, whose tables come from the file packaged in
 * assets, not from the empty onCreate. createDataBase must run before the first
 * getReadableDatabase or getWritableDatabase. Opening first would make SQLiteOpenHelper create an
 * empty city.db at the same path, and the exists check would then skip the copy for good.
 */
package com.bm.zhengpinmao.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 城市数据库: opens the ready-made city database that ships in assets (city.db), copied to the
 * app's database folder on first use.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "city.db";

	private Context context;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	/**
	 * Copies the database out of assets unless it is already there.
	 */
	public void createDataBase() throws IOException {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (dbFile.exists())
			return;
		// On a fresh install the databases folder may not exist yet, and FileOutputStream cannot
		// create it.
		dbFile.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} finally {
			out.close();
			in.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
