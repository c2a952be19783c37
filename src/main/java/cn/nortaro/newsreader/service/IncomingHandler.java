/*
 * Dispatches the commands clients post to the service's Messenger, switching on the message code
 * and calling the ResourceService method or field that carries each one out. As a Handler it takes
 * queued messages one at a time, in arrival order, and any code not listed goes to the base
 * Handler.
 */
package cn.nortaro.newsreader.service;

import android.os.Handler;
import android.os.Message;

import cn.nortaro.newsreader.download.DownloadInfo;

class IncomingHandler extends Handler {

	final ResourceService service;

	IncomingHandler(ResourceService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// The reply Messenger is kept so later broadcasts reach this client, and code 3 confirms
		// the registration to that client alone.
		case 1:
			// register client
			this.service.clients.add(msg.replyTo);

			// send registered message
			this.service.sendToMessenger(msg.replyTo,
					3, null);
			break;
		case 2:
			// unregister client
			this.service.removeClient(msg.replyTo);
			break;
		case 200:
			// The DownloadInfo arrives as a Serializable under DownloadMessage, the key the
			// service also uses when it reports download events.
			DownloadInfo info = (DownloadInfo) msg.getData()
					.getSerializable("DownloadMessage");

			this.service.queueDownload(info);
			break;
		case 299:
			// cancel the running download
			if(this.service.downloadTask != null){
				this.service.downloadTask.stop();
			}
			this.service.downloadTask = null;
			break;
		case 11:
			int itemId = msg.getData().getInt("itemId");

			this.service.downloadArticleHtml(itemId);
			break;
		case 12:
			// get item id and load thumbnail
			itemId = msg.getData().getInt("itemId");

			this.service.downloadThumbnail(itemId);
			break;
		case 4:
			// A message without a data bundle refreshes all feeds; with one, the feedId key picks
			// a single feed.
			if(msg.peekData() == null){
				//refresh all
				this.service.refreshAll();
			}else{
				//load specified feed
				this.service.loadData(msg.getData().getInt("feedId"));
			}
			break;
		case 9:
			this.service.cancelAll();
			break;
		case 13:
			break;
		default:
			super.handleMessage(msg);
		}
	}
	
}
