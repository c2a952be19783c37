/*
 * Fades the photo viewer's two navigation buttons one step per message: what 1 raises the shared
 * buttonAlpha by 50 and what 0 lowers it by 10, clamped to 0..255. It redraws both buttons and
 * re-posts itself only while the activity's autoHide flag allows that direction.
 */
package cn.nortaro.newsreader.photoviewer;

import android.os.Handler;
import android.os.Message;

class FadeHandler extends Handler {

	final PhotoViewActivity activity;

	FadeHandler(PhotoViewActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {

		// A fade-in from 0 runs 50, 100, 150, 200, 250, then clamps to 255, about half a second at
		// 100 ms per step.
		if (msg.what == 1 && activity.buttonAlpha < 255) {
			activity.buttonAlpha += 50;
			if (activity.buttonAlpha > 255) {
				activity.buttonAlpha = 255;
			}
			activity.leftButton.setAlpha(activity.buttonAlpha);
			activity.leftButton.invalidate();
			activity.rightButton.setAlpha(activity.buttonAlpha);
			activity.rightButton.invalidate();

			if (!activity.autoHide && activity.buttonAlpha < 255) {
				activity.fadeHandler.sendEmptyMessageDelayed(1, 100);
			}
		} else if (msg.what == 0 && activity.buttonAlpha > 0) {
			activity.buttonAlpha -= 10;
			if (activity.buttonAlpha < 0) {
				activity.buttonAlpha = 0;
			}
			activity.leftButton.setAlpha(activity.buttonAlpha);
			activity.leftButton.invalidate();
			activity.rightButton.setAlpha(activity.buttonAlpha);
			activity.rightButton.invalidate();

			if (activity.autoHide && activity.buttonAlpha > 0) {
				activity.fadeHandler.sendEmptyMessageDelayed(0, 800);
			}
		}
	}
}
