/*
 * Receives each message the service sends back to a client, as WeakHandler passes it on.
 */
package cn.nortaro.newsreader.service;

import android.os.Message;

public interface MessageListener {

	public void onMessage(Message message);

}
