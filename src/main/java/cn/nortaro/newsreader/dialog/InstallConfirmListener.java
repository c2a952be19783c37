package cn.nortaro.newsreader.dialog;

import android.content.DialogInterface;

import cn.nortaro.newsreader.AppConfig;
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
		// Opens the market page first and then marks the settings as enabled, whether or not the
		// user goes on to install.
		AppUtils.openMarket(this.handler.context, this.packageName);
		AppConfig.getSettings().setEnabled(true);
	}
}
