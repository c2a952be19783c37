package cn.nortaro.newsreader.service;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the listener weakly so a pending Messenger cannot keep it alive.
 */
class WeakHandler extends Handler {
	private final WeakReference<MessageListener> listenerRef;

	WeakHandler(MessageListener listener) {
		listenerRef = new WeakReference<MessageListener>(listener);
	}

	@Override
	public void handleMessage(Message msg) {
		// get() returns null after the listener is collected: the reply is then dropped.
		MessageListener listener = listenerRef.get();
		if (listener != null) {
			listener.onMessage(msg);
		}
	}
}
