/*
 * Persists one download's progress in two tables: a DownloadQueue row found by URL and one
 * DownloadQueueThread row per block. The constructor either reuses a stored row with its thread
 * rows or builds an unsaved queue. startDownload must run before updateProgress, since it inserts
 * or updates the queue and reloads the thread list that updateProgress writes back.
 * markMediaDownloaded removes both tables' rows and flags the article, while pauseDownload marks
 * the row suspended.
 */
package cn.nortaro.newsreader.download;

import android.content.Context;

import cn.nortaro.newsreader.dd.dao.impl.DownloadQueueDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.DownloadQueueThreadDaoImpl;
import cn.nortaro.newsreader.dd.model.DownloadQueue;
import cn.nortaro.newsreader.dd.model.DownloadQueueThread;
import cn.nortaro.newsreader.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadRecord{
	private Context context;
	DownloadQueueDaoImpl queueDao;
	DownloadQueueThreadDaoImpl threadDao;
	DownloadQueue queue;
	List<DownloadQueueThread> threads;
	private boolean isNewRecord = false;
	public DownloadRecord(Context context, String downloadUrl, int itemId, String description, String saveTo, String localFileName) {
		this.setContext(context);
		queueDao = new DownloadQueueDaoImpl(context);
		threadDao = new DownloadQueueThreadDaoImpl(context);
		// Only the first row for the URL is used; a match means a resumable download, so its
		// thread rows are loaded.
		List<DownloadQueue> list = queueDao.find(null, "DownloadUrl = ?", new String[]{downloadUrl}, null,null,null,null);
		if (list.size() > 0){
			queue = list.get(0);
			loadThreads();
		}else{
			// Nothing is written yet; startDownload inserts this queue and stores the new id on
			// it.
			isNewRecord = true;
			queue = new DownloadQueue();
			queue.setItemId(itemId);
			queue.setDownloadUrl(downloadUrl);
			queue.setDescription(description);
			queue.setFileSize(0L);
			queue.setSaveTo(saveTo);
			queue.setLocalFileName(localFileName);
			threads = new ArrayList<DownloadQueueThread>();
		}
	}

	private void loadThreads() {
		// Thread rows are found by queue id here, but deleteThreads and markMediaDownloaded remove
		// them by URL.
		threads = threadDao.find(null, "QueueId = ?", new String[]{String.valueOf(queue.getId())}, null, null, null, null);
	}
	
	public DownloadQueue getQueue(){
		return queue;
	}
	
	public void markMediaDownloaded(int articleId, String downloadUrl, String localUrl) {
		queueDao.execSql("DELETE FROM DownloadQueue WHERE DownloadUrl=?", new Object[]{downloadUrl});
		queueDao.execSql("DELETE FROM DownloadQueueThread WHERE DownloadUrl=?", new Object[]{downloadUrl});
		queueDao.execSql("UPDATE Article SET LocalMediaContentUrl=?, IsMediaContentDownloaded=? WHERE Id=?", new Object[]{localUrl, "true", articleId});
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * FileDownloader calls deleteThreads just before this, so the batch insert replaces the old
	 * rows instead of adding to them. threadProgress maps the 1-based block number to its bytes
	 * done.
	 */
	public void startDownload(Long fileSize, Map<Integer, Long> threadProgress) {
		// a new record has no id until its insert below
		int queueId = isNewRecord ? 0 : queue.getId();
		queue.setFileSize(fileSize);
		queue.setIsDownloading(true);
		queue.setIsSuspended(false);
		
		if (isNewRecord){
			queueId = (int)queueDao.insert(queue);
			queue.setId(queueId);
		}else{
			queueDao.update(queue);
		}
		
		// One row per map entry; for example, three blocks give rows with thread ids 1, 2 and 3
		// and their saved lengths.
		DownloadQueueThread[] array = new DownloadQueueThread[threadProgress.size()];
		
		try{
			int i=0;
			for (Map.Entry<Integer,Long> t : threadProgress.entrySet()){
				array[i] = new DownloadQueueThread();
				array[i].setQueueId(queueId);
				array[i].setDownloadUrl(queue.getDownloadUrl());
				array[i].setDownloadThreadId(t.getKey());
				array[i].setDownloadLength(t.getValue());
				i++;
			}
			
			threadDao.insertBatch(array);
			// Reloading gives updateProgress the rows as stored, so it can update them.
			loadThreads();
			
		}catch(Exception e){
			// A failure is only logged, and the queue row written above stays.
			AppUtils.logError("Save file download log", e); 
		}
	}

	/**
	 * Set download status to false and mark the row suspended when download is stopped
	 * */
	public void pauseDownload(String downloadUrl) {
		queueDao.execSql("UPDATE DownloadQueue SET IsDownloading=? WHERE DownloadUrl=?", new Object[]{"false", downloadUrl});
		queueDao.execSql("UPDATE DownloadQueue SET IsSuspended=? WHERE DownloadUrl=?", new Object[]{"true", downloadUrl});
	}

	public void updateProgress(Map<Integer, Long> threadProgress) {
		try{
			for(DownloadQueueThread t : threads){
				// Each loaded row takes its block's latest length from the map. The queue row is
				// saved too and carries the total that FileDownloader.addProgress keeps in it.
				t.setDownloadLength(threadProgress.get(t.getDownloadThreadId()));
			}
			threadDao.updateBatch(threads);
			queueDao.update(queue);
		}catch(Exception e){
			AppUtils.logError("Save file download log", e); 
		}
	}

	/**
	 * Empty for a new record. FileDownloader then fetches the size, because the new queue's size
	 * is 0, and starts every block at 0.
	 */
	public Map<Integer, Long> getThreadProgress() {
		Map<Integer, Long> ret = new HashMap<Integer, Long>();
		for(DownloadQueueThread t : threads){
			ret.put(t.getDownloadThreadId(), t.getDownloadLength());
		}
		return ret;
	}

	public void deleteThreads() {
		queueDao.execSql("DELETE FROM DownloadQueueThread WHERE DownloadUrl=?", new Object[]{queue.getDownloadUrl()});
	}

}
