package cn.nortaro.newsreader.dialog;

import android.content.DialogInterface;

import cn.nortaro.newsreader.util.AppUtils;

/**
 * Yes button of the install prompt.
 */
class InstallConfirmListener implements android.content.DialogInterface.OnClickListener {
	private final String packageName;
	final InstallPromptHandler handler;

	InstallConfirmListener(InstallPromptHandler handler, String pkgName) {
		this.handler = handler;
		this.packageName = pkgName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Opens the market page; whether the user goes on to install is up to the market.
		AppUtils.openMarket(this.handler.context, this.packageName);
	}
}
