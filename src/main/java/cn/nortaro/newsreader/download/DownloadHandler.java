/*
 * Turns the codes from FileDownloader.sendMessage into listener calls on the thread whose looper
 * the handler was built on, so download threads never call the listener themselves.
 */
package cn.nortaro.newsreader.download;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler{
	final FileDownloader downloader;
	DownloadHandler(FileDownloader downloader) {
		super();
		this.downloader = downloader;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 0:
			downloader.notifyStart();
			break;
		case 1:
			downloader.notifyProgress();
			break;
		case 2:
			downloader.notifyFinish();
			break;

		case 3:
			downloader.reportError( msg.obj.toString());
			break;
		}
	}

}
