package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: the content, a menu behind it on the
 * left and a secondary menu on the right, one of them shown at a time. Only the members the app calls.
 * Shadow, offset, fade and touch settings are kept but not drawn.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout content, menu, secondaryMenu;
	private int mode, touchModeAbove;
	private int shadowWidth, behindOffset, shadowDrawable, secondaryShadowDrawable;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		menu = addFrame(context, View.GONE);
		secondaryMenu = addFrame(context, View.GONE);
		content = addFrame(context, View.VISIBLE);
	}

	private FrameLayout addFrame(Context context, int visibility) {
		FrameLayout frame = new FrameLayout(context);
		frame.setVisibility(visibility);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return frame;
	}

	private static void setView(FrameLayout frame, View view) {
		frame.removeAllViews();
		frame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		setView(content, view);
	}

	public void setMenu(int layoutId) {
		setView(menu, LayoutInflater.from(getContext()).inflate(layoutId, null));
	}

	public void setSecondaryMenu(int layoutId) {
		setView(secondaryMenu, LayoutInflater.from(getContext()).inflate(layoutId, null));
	}

	/**
	 * The library slides the content aside, leaving behindOffset of it in view; here only the
	 * shown frame is visible and the others are gone.
	 */
	private void show(FrameLayout shown) {
		menu.setVisibility(shown == menu ? VISIBLE : GONE);
		secondaryMenu.setVisibility(shown == secondaryMenu ? VISIBLE : GONE);
		content.setVisibility(shown == content ? VISIBLE : GONE);
	}

	public void showContent() {
		show(content);
	}

	public void showMenu() {
		show(menu);
	}

	public void showSecondaryMenu() {
		// Without a right-hand menu the left one is the only menu there is.
		show(mode == LEFT_RIGHT ? secondaryMenu : menu);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	/** True while either menu is shown. */
	public boolean isMenuShowing() {
		return content.getVisibility() != VISIBLE;
	}

	public boolean isSecondaryMenuShowing() {
		return secondaryMenu.getVisibility() == VISIBLE;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadowDrawable = resId;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}
}
