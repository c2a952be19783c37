package cn.nortaro.newsreader.download;

import android.util.Log;

import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.HttpClientFactory;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads one block, numbered from 1, of the file with an HTTP Range request and writes it in
 * place.
 */
public class DownloadThread extends Thread {

	private FileDownloader downloader;

	private URL url;
	private File file;
	/**
	 * Block size to download
	 */
	private long blockSize;
	/**
	 * Current downloaded length
	 */
	private long downloaded;

	/**
	 * Current downloaded thread id
	 */
	private int threadId = -1;

	/**
	 * Whether download finished
	 */
	private boolean finished = false;

	/**
	 * The error status the server answered with; the owner does not restart such a thread.
	 */
	Exception error;

	public DownloadThread(FileDownloader downloader, URL url, File file,
			long blockSize, long downloaded, int threadId) {
		this.url = url;
		this.file = file;
		this.blockSize = blockSize;

		this.downloader = downloader;
		this.threadId = threadId;

		// Bytes already saved for this block; -1 later marks a failed or stopped run that the
		// owner restarts.
		this.downloaded = downloaded;
	}

	private static void log(String s) {
		Log.i("DownloadThread", s);
	}

	public boolean isFinished() {
		return finished;
	}

	public long getDownloaded() {
		return downloaded;
	}
	

	@Override
	public void run() {
		InputStream inputStream = null;
		RandomAccessFile accessFile = null;
		HttpClient client = null;
		HttpGet get;
		HttpResponse response;

		// If not stopped and didn't finish download
		if (downloader.isStopped()) {
			// -1 tells the downloader loop this thread did not complete, so it is not treated as
			// finished.
			downloaded = -1;
		}else 
		if (downloaded < blockSize) {

			// Update time if large than 1 second
			Long lastUpdate = System.currentTimeMillis();

			try {
				client = HttpClientFactory.createClient(null);

				get = new HttpGet(url.toString());
				get.setHeader("Referer", url.toString());
				get.setHeader("Charset", "UTF-8");
				// Set Range Info
				long startPos = blockSize * (threadId - 1) + downloaded;
				// end pos last thread length is different than block size
				long endPos = blockSize * threadId - 1;
				get.setHeader("Range", "bytes=" + startPos + "-" + endPos);
				get.setHeader(
						"User-Agent",
						"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
				get.setHeader("Connection", "Keep-Alive");

				response = client.execute(get);

				// Both 200 and 206 are accepted; a 200 reply carries the whole file from byte 0.
				if (response.getStatusLine().getStatusCode() != 200
						&& response.getStatusLine().getStatusCode() != 206) {
					downloaded = -1;
					StatusLine status = response.getStatusLine();
					Exception e;
					if (status.getStatusCode() == 404) {
						e = new Exception("URL " + url + " not found!!");
					}else{
						e = new Exception(status.getStatusCode()
								+ status.getReasonPhrase());
					}
					AppUtils.logError("Thread " + this.threadId, e);
					error = e;
					return;
				}

				
				inputStream = response.getEntity().getContent();

				byte[] buf = new byte[1024];
				int count = 0;

				// a 200 reply ignored the Range: the bytes before the block are skipped
				long skip = response.getStatusLine().getStatusCode() == 200 ? startPos : 0;
				while (skip > 0 && (count = inputStream.read(buf, 0, (int) Math.min(1024, skip))) != -1) {
					skip -= count;
				}

				log("Thread " + this.threadId + " start download from position "
						+ startPos);

				// open in write mode
				accessFile = new RandomAccessFile(file, "rwd");
				// seek to start
				accessFile.seek(startPos);
				// if not finished download and not stopped; reading ends at the block's end
				while (downloaded < blockSize
						&& (count = inputStream.read(buf, 0, (int) Math.min(1024, blockSize - downloaded))) != -1) {
					accessFile.write(buf, 0, count);
					downloaded += count;
					// Progress is saved at most about once a second, and at once when stopped so
					// the resume point is current.
					if (System.currentTimeMillis() - lastUpdate > 1000
							|| downloader.isStopped()) {
						downloader.updateBlockProgress(this.threadId, downloaded);
						lastUpdate = System.currentTimeMillis();
					}
					downloader.addProgress(count);
					if (downloader.isStopped()) {
						break;
					}
				}
				
				if (downloader.isStopped()) {
					// A stopped run is not marked finished.
					downloaded = -1;
				} else 
				{
					downloader.updateBlockProgress(this.threadId, downloaded);
					accessFile.close();
					inputStream.close();

					log("Thread " + this.threadId + " download finish");
					this.finished = true;
				}

			} catch (Exception e) {
				this.downloaded = -1;
				AppUtils.logError("Thread " + this.threadId, e);
			} finally {
				// closing the client closes its stream too
				try {
					if (accessFile != null) {
						accessFile.close();
					}
				} catch (Exception e) {
					AppUtils.logError("Thread " + this.threadId, e);
				}
				HttpClientFactory.releaseClient(client);
			}
		}
	}
}
