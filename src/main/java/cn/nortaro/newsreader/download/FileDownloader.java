package cn.nortaro.newsreader.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.service.ServiceClient;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.HttpClientFactory;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Splits a download into blocks, one thread each, and reports state to the listener through a
 * Handler on the creating thread.
 */
public class FileDownloader extends AsyncTask{

	private DownloadThread[] threads;

	private DownloadInfo info;
	private DownloadListener listener;

	private long blockSize;

	private Map<Integer, Long> blockProgress = new ConcurrentHashMap<Integer, Long>();

	private Handler handler = null;

	private volatile boolean stopped = false;

	private DownloadRecord record;

	private File file;
	private Context context;
	
	public FileDownloader(Context context, DownloadInfo info, int threadCount,
			DownloadListener listener) {
		try {
			this.context = context;
			this.info = info;
			this.listener = listener;
			record = new DownloadRecord(this.context, info.getDownloadUrl(), info.getItemId(), info.getDescription(), info.getSaveTo(), info.getLocalFileName());

			File dir = new File(info.getSaveTo());
			if (!dir.exists()) {
				dir.mkdirs();
			}

			threads = new DownloadThread[threadCount];

			file = new File(info.getSaveTo(), info.getLocalFileName());
			// The Handler binds to the constructing thread's looper, so callbacks run there.
			handler = new DownloadHandler(this);
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logError("FileDownloader(" + info.getDownloadUrl() + ")", e);
		}
	}



	void reportError(String text){
		info.setTitle(text);
		if (listener != null) {
			listener.onError(info);
		}
	}

	final void notifyStart(){
		if (listener != null) {
			listener.onStart(info);
		}
	}
	
	final void notifyProgress(){
		if (listener != null) {
			listener.onProgress(info);
		}
	}
	
	final void notifyFinish(){
		if (listener != null) {
			listener.onFinish(info);
		}
	}
	/**
	 * @return should go on download or not
	 */
	private boolean prepareDownload() {
		HttpClient client = null;

		try {
			// 1. read record from db. using a map for progress each thread.
			// the key is threadId and the vlaue is downloaded length of each thread.
			// 1.1 if there is record, using this map.
			// 1.2 else get file size from server
			// 2. compute the block size of each thread
			// 3. start download threads and save record to db,
			// Thread download progress listener will update the map and update db log
			// 4. when all threads finished, delete record from db

			Map<Integer, Long> dbProgress = record.getThreadProgress();

			if (dbProgress.size() > 0) {
				for (Map.Entry<Integer, Long> entry : dbProgress.entrySet()) {
					blockProgress.put(entry.getKey(), entry.getValue());
				}
			}

			// Saved progress is summed into the total only when it covers every block; otherwise
			// downloadBlocks resets all blocks to 0.
			if (blockProgress.size() == threads.length) {
				for (int i = 0; i < threads.length; i++) {
					info.addDownloadLength(blockProgress.get(i + 1));
				}
			}

			//----------step 1 finish -----

			if (record.getQueue().getFileSize() <= 0){
				client = HttpClientFactory.createClient(null);
				HttpResponse response = client.execute(new HttpGet(
						info.getDownloadUrl()));
				StatusLine status = response.getStatusLine();
				if (status.getStatusCode() != 200) {
					Exception e;

					if(status.getStatusCode() == 404)
						e = new Exception("URL "+info.getDownloadUrl()+" not found!!");
					else
						e = new Exception(status.getStatusCode()
								+ status.getReasonPhrase());
					throw e;
				}
				Header[] headers = response.getHeaders("Content-Length");
				// Only the first Content-Length header is read; a missing header throws and is
				// reported as an error.
				Long length = Long.parseLong(headers[0].getValue());
				
				record.getQueue().setFileSize(length);
				
				if (this.getFileSize() <= 0) {
					throw new RuntimeException("Unkown file size ");
				}	
			}

			info.setFileSize(getFileSize());

			// ----------step 2---------
			blockSize = (getFileSize() % threads.length) == 0 ? getFileSize()
					/ (threads.length) : getFileSize() / threads.length + 1;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(3, AppUtils.errorMessage(e));
			AppUtils.logError("FileDownloader(" + info.getDownloadUrl() + ")", e);
		} finally {
			HttpClientFactory.releaseClient(client);
		}
		return false;
	}

	public long getFileSize() {
		return record.getQueue().getFileSize();
	}

	/**
	 * Always returns null; the outcome is sent through messages 2 or 3.
	 */
	protected Boolean download(String... url) {

		try{
			sendMessage(0, null);
			if (prepareDownload()) {
				downloadBlocks();
			}
			
		}catch (Exception e) {
			AppUtils.logError("download", e); 
			sendMessage(3, AppUtils.errorMessage(e));
		}
		return null;
	}
	
	// update total downloaded progress(record and info)
	//called by download thread
	protected synchronized void addProgress(int length) {
		info.addDownloadLength(length);
		record.getQueue().setDownloadLength(info.getDownloadLength());
	}

	// update block downloaded progress(db and map)
	//called by download thread
	protected synchronized void updateBlockProgress(int threadId, long downloaded) {
		blockProgress.put(threadId, downloaded);
		record.updateProgress(blockProgress);
	}

	// 0:start, 1:progress, 2:Finish, 3:Error
	public void sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	public boolean isStopped() {
		return this.stopped;
	}

	/**
	 * Start blocks download theads
	 * */
	public long downloadBlocks() {

		try {
			RandomAccessFile accessFile;
			// open in read-write mode
			accessFile = new RandomAccessFile(file, "rw");
			// set file length to file size
			if (this.getFileSize() > 0) {
				// Presizing lets each thread seek to its own offset and write blocks in any order.
				accessFile.setLength(this.getFileSize());
			}
			accessFile.close();

			URL url = new URL(info.getDownloadUrl());

			if (blockProgress.size() != threads.length) {
				blockProgress.clear();
				for (int i = 0; i < threads.length; i++) {
					blockProgress.put(i + 1, 0L);
				}
			}
			// create new theads do not exceed block size.
			// set threads array to null if the block downloaded size
			// greater than block size.
			for (int i = 0; i < threads.length; i++) {
				long downloaded = blockProgress.get(i + 1);
				// the last block is shorter when the size does not divide evenly
				long length = Math.min(blockSize, getFileSize() - blockSize * i);
				// A block is skipped when complete or when the total already reaches the file
				// size.
				if (downloaded < length && info.getDownloadLength() < getFileSize()) {
					// create thread for current block
					threads[i] = new DownloadThread(this, url, file,
							blockSize, downloaded, i + 1);
					threads[i].setPriority(7);
					threads[i].start();
				} else {
					threads[i] = null;
				}
			}
			//delete old records first
			record.deleteThreads();
			//save specified records
			record.startDownload(getFileSize(), blockProgress);

			boolean downloading = true;

			// Polls every 900 ms; threads left with -1 are restarted from the last saved block
			// progress, unless an error status ended them.
			while (downloading && this.stopped == false) {
				// Check user stop
				Thread.sleep(900);

				downloading = false;

				for (int i = 0; i < threads.length; i++) {
					if (threads[i] != null && threads[i].isFinished() == false) {
						// restart a thread that failed or was interrupted
						if (threads[i].getDownloaded() == -1) {
							// an error status lasts: the download is paused and the error reported
							if (threads[i].error != null) {
								stop();
								throw threads[i].error;
							}
							threads[i] = new DownloadThread(this, url, file,
									blockSize, blockProgress.get(i + 1), i + 1);
							threads[i].setPriority(7);
							threads[i].start();
						}
						downloading = true;

					}

				}
				sendMessage(1, null);
			}

			if (stopped) {
				sendMessage(3, "User stopped");
			} else {
				// Reached only when every thread reports finished, so the record is cleared and
				// the article updated.
				record.markMediaDownloaded(info.getItemId(), info.getDownloadUrl(), file.getPath());
				sendMessage(2, null);
			}

		} catch (Exception e) {
			AppUtils.logError("download file "+info.getDownloadUrl()+" to "+file.getPath(), e); 
			sendMessage(3, AppUtils.errorMessage(e));
		}
		return info.getDownloadLength();
	}

	/**
	 * Threads see the flag on their next read and stop; the poll loop then reports "User stopped".
	 */
	public void stop() {
		record.getQueue().setIsDownloading(false);
		record.getQueue().setIsSuspended(true);
		record.pauseDownload(info.getDownloadUrl());
		this.stopped = true;
	}


	/**
	 * Off Wi-Fi, the user must confirm before command 200 starts the download; on Wi-Fi it starts
	 * at once.
	 */
	public static void confirmAndStart(final Context context, final ServiceClient service, final DownloadInfo info) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("DownloadMessage", info);
		if(! AppUtils.isWifiConnected(context)){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(
					"Wi-Fi network is not available. Downloading via mobile networks may incur additional chages depending on your payment plan."
			);
			builder.setTitle("Download via mobile networks");
			DialogInterface.OnClickListener yesClick = new ConfirmClickListener(service, bundle);
			DialogInterface.OnClickListener noClick = new CancelClickListener();
			builder.setPositiveButton(context.getText(R.string.download_anyway), yesClick);
			builder.setNegativeButton(context.getText(android.R.string.no), noClick);

			AlertDialog alert = builder.create();
			alert.show();

		}else{
			service.sendCommand(200, bundle);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return download();
	}

}
