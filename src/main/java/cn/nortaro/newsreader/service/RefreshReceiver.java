package cn.nortaro.newsreader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes all feeds when the REFRESH action is broadcast while the service runs.
 */
class RefreshReceiver extends BroadcastReceiver {

	final ResourceService service;

	RefreshReceiver(ResourceService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.service.refreshAll();
	}
}
