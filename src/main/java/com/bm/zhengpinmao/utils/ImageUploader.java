/*
 * Turns picked bitmaps into scaled JPEG files in the cache folder and posts a map of them in one
 * multipart request on a new thread, then reports back on the main thread. The usual order is
 * compressBitmap, bitmapTofile, post, and then clearCache from the result callback; dataToUrls
 * parses a successful answer. Together, cacheFiles and posted decide which files clearCache may
 * delete, and key numbers each post so that a result can be matched to it.
 */
package com.bm.zhengpinmao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bm.zhengpinmao.bean.ImageUrls;
import com.bm.zhengpinmao.utils.constant.Urls;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片上传: keeps picked pictures as JPEG files in the app's cache folder and posts them as
 * multipart/form-data (one part per key, img1..img5) to Urls.UPLOAD on a worker thread. Results
 * come back on the main thread: onResultOk with 200 and the server's JSON, or with 201 when there
 * was nothing to send; onResultErr with the HTTP status, or -1 when the request failed.
 */
public class ImageUploader {

	/** 图片较长一边的最大像素 */
	private static final int MAX_SIDE = 750;
	/**
	 * Separates the parts of the body; the closing line adds two trailing dashes to mark the end.
	 */
	private static final String BOUNDARY = "----ZhengPinMaoUploadBoundary";
	private static final String LINE_END = "\r\n";

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private OnResultOk onResultOk;
	private OnResultErr onResultErr;
	/** Number of the current post (1, 2, ...), handed back as the key of its result. */
	private int key;
	/**
	 * Every file bitmapTofile has created that clearCache has not yet deleted.
	 */
	private List<File> cacheFiles = new ArrayList<File>();
	/** The map of the last post; the screens keep it, and its files, for a retry. */
	private Map<String, File> posted = new LinkedHashMap<String, File>();

	public interface OnResultOk {
		void onResultOk(int key, int resultCode, String data);
	}

	public interface OnResultErr {
		void onResultErr(int key, int resultCode, String data);
	}

	public ImageUploader(Context context) {
		this.context = context;
	}

	public void setOnResultOkListener(OnResultOk onResultOk) {
		this.onResultOk = onResultOk;
	}

	public void setOnResultErrListener(OnResultErr onResultErr) {
		this.onResultErr = onResultErr;
	}

	/**
	 * Scales the bitmap down so that its longer side is at most 750 px; a smaller one is returned
	 * as it is.
	 */
	public Bitmap compressBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longer = Math.max(width, height);
		if (longer <= MAX_SIDE)
			return bitmap;
		// Example: 1500 x 1000 gives scale 0.5 and 750 x 500; 1000 x 3000 gives 0.25 and 250 x
		// 750. Using one factor for both sides keeps the aspect ratio.
		float scale = (float) MAX_SIDE / longer;
		return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
	}

	/**
	 * Writes the bitmap as a JPEG into the app's cache folder; clearCache deletes it once the
	 * screen's map has dropped it.
	 */
	public File bitmapTofile(Bitmap bitmap) throws IOException {
		// createTempFile picks a new unique name each time, so earlier files are never
		// overwritten. The file is recorded before writing, so clearCache still finds it if
		// compressing fails.
		File file = File.createTempFile("upload", ".jpg", context.getCacheDir());
		cacheFiles.add(file);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * Deletes the files that bitmapTofile wrote and that the last post's map no longer holds. The
	 * screens call this after every result but keep their map, so a retry after a failed upload or
	 * submit posts the same files again.
	 */
	public void clearCache() {
		// Example: with three files written and the last post's map holding two of them, the third
		// is deleted and dropped from the list, while the two stay for the next call. Removal goes
		// through the iterator, so entries can be dropped during the walk.
		for (Iterator<File> it = cacheFiles.iterator(); it.hasNext();) {
			File file = it.next();
			if (!posted.containsValue(file)) {
				file.delete();
				it.remove();
			}
		}
	}

	/**
	 * Parses the upload answer {"status":"1","urls":{"img1":"..."}}; img1..img5 are filled from
	 * urls too.
	 */
	public ImageUrls dataToUrls(String data) {
		ImageUrls imageUrls = new Gson().fromJson(data, ImageUrls.class);
		// A key missing from urls gives null for that img field, which replaces any value Gson
		// set.
		if (imageUrls.urls != null) {
			imageUrls.img1 = imageUrls.urls.get("img1");
			imageUrls.img2 = imageUrls.urls.get("img2");
			imageUrls.img3 = imageUrls.urls.get("img3");
			imageUrls.img4 = imageUrls.urls.get("img4");
			imageUrls.img5 = imageUrls.urls.get("img5");
		}
		return imageUrls;
	}

	/**
	 * Uploads the files, each under its key as the part name.
	 */
	public void post(Map<String, File> files) {
		// The counter moves before the empty check, so even a post with nothing to send gets its
		// own number.
		final int postKey = ++key;
		// The caller's own map is kept, not a copy, so clearCache sees removals the caller makes
		// later.
		posted = files;
		if (files.isEmpty()) {
			// An empty map is reported as success with 201 and empty data, still through the
			// handler, so the callback never runs inside post itself.
			deliver(postKey, 201, "", true);
			return;
		}
		// The worker thread uploads from this copy, so changes to the caller's map after post
		// returns do not alter the request in flight.
		final Map<String, File> parts = new LinkedHashMap<String, File>(files);
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(Urls.UPLOAD).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					for (Map.Entry<String, File> entry : parts.entrySet()) {
						File file = entry.getValue();
						// Each part is a boundary line, headers naming the part by its key and the
						// file by its name, a blank line, the raw JPEG bytes and a CRLF before the
						// next boundary.
						out.write(("--" + BOUNDARY + LINE_END).getBytes("UTF-8"));
						out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
								+ file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
						out.write(("Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("UTF-8"));
						InputStream in = new FileInputStream(file);
						try {
							byte[] buffer = new byte[4096];
							int length;
							while ((length = in.read(buffer)) != -1) {
								out.write(buffer, 0, length);
							}
						} finally {
							in.close();
						}
						out.write(LINE_END.getBytes("UTF-8"));
					}
					out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
					out.flush();
					out.close();

					int code = conn.getResponseCode();
					// For error statuses the body is in the error stream; that stream may be null,
					// which is read as empty data.
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					String body = in == null ? "" : read(in);
					// Only 200 counts as success here; any other status, other 2xx codes included,
					// goes to onResultErr with that code and body.
					deliver(postKey, code, body, code == 200);
				} catch (IOException e) {
					e.printStackTrace();
					// A failed connection, write or read is reported with code -1 and the
					// exception message, which becomes "null" when there is none.
					deliver(postKey, -1, String.valueOf(e.getMessage()), false);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
	}

	/**
	 * Hands the result to the main thread. Listeners are read when the runnable runs, so a
	 * listener set after post still gets the result, and a missing listener drops it silently.
	 */
	private void deliver(final int postKey, final int resultCode, final String data, final boolean ok) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					if (onResultOk != null)
						onResultOk.onResultOk(postKey, resultCode, data);
				} else {
					if (onResultErr != null)
						onResultErr.onResultErr(postKey, resultCode, data);
				}
			}
		});
	}

	/**
	 * Reads the stream to its end, closes it and decodes the bytes as UTF-8.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, length);
			}
		} finally {
			in.close();
		}
		return bytes.toString("UTF-8");
	}
}
