/*
 * Declares only a callback interface for reporting the end of an upload; no code here uploads
 * anything or calls it.
 */
package com.bm.zhengpinmao.utils;

/**
 * 多文件上传: holds the listener through which an upload reports its end.
 */
public class MultiFileUploadUtil {

	public interface OnUploadProcessListener {
		/**
		 * responseCode 1 = uploaded, message = the server's answer; may be called off the UI
		 * thread.
		 */
		void onUploadDone(int responseCode, String message);
	}
}
