/*
 * Positive-button handler for the mobile-network prompt: it sends the service command 200 with the
 * bundle holding the DownloadInfo, the same call confirmAndStart makes directly when Wi-Fi is
 * connected.
 */
package cn.nortaro.newsreader.download;

import android.content.DialogInterface;
import android.os.Bundle;

import cn.nortaro.newsreader.service.ServiceClient;

class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

	private final ServiceClient service;
	private final Bundle bundle;

	ConfirmClickListener(ServiceClient service, Bundle bundle) {
		this.service = service;
		this.bundle = bundle;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		service.sendCommand(200, bundle);
	}
}
