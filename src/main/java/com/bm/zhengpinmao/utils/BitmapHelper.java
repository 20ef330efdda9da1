/*
 * Saves a bitmap as a JPEG file for upload and returns the file's path.
 */
package com.bm.zhengpinmao.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.bm.zhengpinmao.utils.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存工具
 */
public class BitmapHelper {

	/**
	 * Writes the bitmap as a JPEG of the given quality (0-100) into the upload folder on external
	 * storage and returns the file's path, or "" when it cannot be written.
	 */
	public static String saveBitmap2file(Bitmap bitmap, int quality) {
		File dir = new File(Environment.getExternalStorageDirectory(), Constant.UPLOAD_PICTURE_PATH);
		// The result is not checked; if the folder is missing, opening the stream throws and the
		// catch ends the call.
		dir.mkdirs();
		// The file is named by the current time in milliseconds.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					// Runs on success and failure alike, after the return value has been chosen.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
