/*
 * Gives ClearOldDataTask the service as its Context; its completion callback does nothing, so the
 * cleanup's outcome is ignored.
 */
package cn.nortaro.newsreader.service;

import android.content.Context;

import cn.nortaro.newsreader.tasks.ClearDataCallback;

class ServiceContextCallback implements ClearDataCallback {

	final ResourceService service;

	ServiceContextCallback(ResourceService service) {
		this.service = service;
	}

	@Override
	public void onFinished(boolean success) {

	}

	@Override
	public Context getContext() {
		return this.service;
	}

}
