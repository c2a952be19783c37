/*
 * Turns messages into UI on the thread whose Looper it was built on. Code 10 shows msg.obj as a
 * toast, while 20 and 30 open a non-cancelable Yes/No dialog naming the app to install, and Yes
 * opens its market page. Errors in either path are logged and shown as a toast.
 */
package cn.nortaro.newsreader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.util.AppUtils;

public class InstallPromptHandler extends Handler {

	Context context = null;

	public InstallPromptHandler(Context context) {
		super();
		this.context = context;
	}

	private void showInstallDialog(Message msg, String message) {
		try {
			// msg.obj must be a String array with the package name first and the display name
			// second; anything else throws and lands in the catch.
			String[] pkg = (String[]) msg.obj;
			String pkgName = pkg[0];
			String installName = pkg[1];

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(String.format(message, installName));
			// Without cancel, only Yes or No closes the dialog.
			builder.setCancelable(false);
			builder.setPositiveButton("Yes", new InstallConfirmListener(this, pkgName));
			builder.setNegativeButton("No", new InstallCancelListener(this));
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logError("Install App", e);
			AppUtils.showToastText(context, AppUtils.errorMessage(e));
		}
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			// show message
			try {
				String message = msg.obj.toString();
				AppUtils.showToastText(context, message);
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.logError("Install App", e);
				AppUtils.showToastText(context, AppUtils.errorMessage(e));
			}
			break;
		case 20:
			showInstallDialog(msg, context.getText(R.string.msg_ask_to_install_app).toString());
			break;
		case 30:
			showInstallDialog(msg, context.getText(R.string.msg_ask_to_install_new_word_book).toString());
			break;
		}
		super.handleMessage(msg);
	}
}
