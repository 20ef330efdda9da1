/*
 * Reacts to a finished DownloadManager download by opening the system package installer on the
 * downloaded file. It uses the Context given to its constructor, not the one passed to onReceive.
 * The id is not compared with any stored download, so every completed download this receiver gets
 * is offered as an app.
 */
package com.bm.zhengpinmao.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 新版本下载完成后打开安装界面 (registered for DownloadManager.ACTION_DOWNLOAD_COMPLETE).
 */
public class UpdateVersionBroadCast extends BroadcastReceiver {

	private Context context;

	public UpdateVersionBroadCast(Context context) {
		this.context = context;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
			return;
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// null when the download failed.
		Uri apk = downloadManager.getUriForDownloadedFile(id);
		if (apk == null)
			return;
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(apk, "application/vnd.android.package-archive");
		// NEW_TASK is needed to start an activity from a non-activity context; the read grant lets
		// the installer open the content URI.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(install);
	}
}
