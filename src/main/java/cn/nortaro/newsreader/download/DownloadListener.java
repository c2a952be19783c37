package cn.nortaro.newsreader.download;

/**
 * download operation callback
 */
public interface DownloadListener {
	/**
	 * The same DownloadInfo instance is passed to every callback; its title holds the error text
	 * on onError.
	 */
	void onStart(DownloadInfo message);
	
	void onProgress(DownloadInfo message);
	
	void onFinish(DownloadInfo message);
	
	void onError(DownloadInfo message);
}
