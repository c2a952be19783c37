package cn.nortaro.newsreader.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup window holding one content view; it closes on a touch outside it.
 */
public class BasePopup {
	protected final PopupWindow window;
	/**
	 * Kept so preShow can put the same view into the window again.
	 */
	protected View contentView;
	protected final WindowManager windowManager;

	public BasePopup(Context context) {
		window = new PopupWindow(context);
		// The interceptor handles touches before the content does, so touches outside can close
		// the popup.
		window.setTouchInterceptor(new DismissTouchListener(this));
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void setContentView(View view) {
		contentView = view;
		window.setContentView(view);
	}

	/** Puts the content into the window and sets its size and touch behaviour before it is shown. */
	protected void preShow() {
		// A transparent background; PopupWindow needs a background drawable for outside touches
		// and Back to dismiss it on older platform versions.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		// Focusable, so the popup takes key events, including Back, while it is shown.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		// The view last given to setContentView is the one shown.
		window.setContentView(contentView);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	public void dismiss() {
		window.dismiss();
	}
}
