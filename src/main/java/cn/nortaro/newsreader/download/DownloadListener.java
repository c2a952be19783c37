/*
 * Callbacks made through FileDownloader's handler for start, progress, finish and error, each
 * passing the shared DownloadInfo.
 */
package cn.nortaro.newsreader.download;

/**
 * download operation callback
 */
public interface DownloadListener {
	void onStart(DownloadInfo download);
	
	void onProgress(DownloadInfo download);
	
	void onFinish(DownloadInfo download);
	
	void onError(DownloadInfo download);
}
