/*
 * Title and icon of one popup action; QuickAction.addAction hides the icon view or title view when
 * the matching value is null.
 */
package cn.nortaro.newsreader.menu;

import android.graphics.drawable.Drawable;

public class ActionItem {
	private Drawable icon;
	private String title;

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
