/*
 * Carries one download's inputs and running totals between the UI, the service and FileDownloader;
 * being Serializable lets confirmAndStart put it in a Bundle. FileDownloader adds bytes to it,
 * sets its size, and puts error text in its title before calling the listener.
 */
package cn.nortaro.newsreader.download;

import java.io.Serializable;

public class DownloadInfo implements Serializable{
	private String title;
	private Long fileSize = 0L;
	/**
	 * Total bytes written by all blocks. FileDownloader.addProgress grows it under its lock, and
	 * on resume it also grows by each block's saved length.
	 */
	private Long downloadLength = 0L;
	private String description;
	private String downloadUrl;
	private String saveTo;
	private String localFileName;
	/**
	 * Article id that markMediaDownloaded updates once the file is complete.
	 */
	private int itemId;
	
	/**
	 * @return the itemId
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * @param itemId the itemId to set
	 */
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * When downloadLength is null the value is added twice: null then length gives 2*length, not
	 * length.
	 */
	public void addDownloadLength(long length) {
		if (downloadLength == null){
			downloadLength = length;
		}
		downloadLength += length;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setSaveTo(String saveTo) {
		this.saveTo = saveTo;
	}

	public String getSaveTo() {
		return saveTo;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getFileSize() {
		// A null size reads as 0.
		return fileSize != null ? fileSize : 0;
	}

	public Long getDownloadLength() {
		return downloadLength;
	}

	public String getTitle() {
		return title;
	}

}
