package com.actionbarsherlock.internal.view.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.SubMenu;
import android.view.View;

/**
 * Replaces ActionBarSherlock 4.0.0's class of this name, which SherlockFragmentActivity hands to the
 * platform's Activity.onMenuItemSelected so that SherlockFragment can unwrap it. That class throws on
 * getItemId(), which the platform reads since Android 4.1, so every action bar click failed on the
 * SDK 35 host. This one answers the reads from the wrapped item; changing it is still refused.
 */
public class MenuItemMule implements android.view.MenuItem {
	private final com.actionbarsherlock.view.MenuItem item;

	public MenuItemMule(com.actionbarsherlock.view.MenuItem item) {
		this.item = item;
	}

	public com.actionbarsherlock.view.MenuItem unwrap() {
		return item;
	}

	private static IllegalStateException refused() {
		return new IllegalStateException("Cannot interact with object designed for temporary instance passing.");
	}

	public int getItemId() { return item.getItemId(); }
	public int getGroupId() { return item.getGroupId(); }
	public int getOrder() { return item.getOrder(); }
	public CharSequence getTitle() { return item.getTitle(); }
	public CharSequence getTitleCondensed() { return item.getTitleCondensed(); }
	public Drawable getIcon() { return item.getIcon(); }
	public Intent getIntent() { return item.getIntent(); }
	public char getAlphabeticShortcut() { return item.getAlphabeticShortcut(); }
	public char getNumericShortcut() { return item.getNumericShortcut(); }
	public boolean isCheckable() { return item.isCheckable(); }
	public boolean isChecked() { return item.isChecked(); }
	public boolean isEnabled() { return item.isEnabled(); }
	public boolean isVisible() { return item.isVisible(); }
	public boolean hasSubMenu() { return item.hasSubMenu(); }
	public View getActionView() { return item.getActionView(); }
	public boolean isActionViewExpanded() { return item.isActionViewExpanded(); }
	public ContextMenu.ContextMenuInfo getMenuInfo() { return item.getMenuInfo(); }
	public SubMenu getSubMenu() { throw refused(); }
	public ActionProvider getActionProvider() { throw refused(); }
	public boolean collapseActionView() { throw refused(); }
	public boolean expandActionView() { throw refused(); }
	public android.view.MenuItem setActionProvider(ActionProvider p) { throw refused(); }
	public android.view.MenuItem setActionView(View v) { throw refused(); }
	public android.view.MenuItem setActionView(int r) { throw refused(); }
	public android.view.MenuItem setAlphabeticShortcut(char c) { throw refused(); }
	public android.view.MenuItem setCheckable(boolean b) { throw refused(); }
	public android.view.MenuItem setChecked(boolean b) { throw refused(); }
	public android.view.MenuItem setEnabled(boolean b) { throw refused(); }
	public android.view.MenuItem setIcon(Drawable d) { throw refused(); }
	public android.view.MenuItem setIcon(int r) { throw refused(); }
	public android.view.MenuItem setIntent(Intent i) { throw refused(); }
	public android.view.MenuItem setNumericShortcut(char c) { throw refused(); }
	public android.view.MenuItem setOnActionExpandListener(OnActionExpandListener l) { throw refused(); }
	public android.view.MenuItem setOnMenuItemClickListener(OnMenuItemClickListener l) { throw refused(); }
	public android.view.MenuItem setShortcut(char n, char a) { throw refused(); }
	public void setShowAsAction(int a) { throw refused(); }
	public android.view.MenuItem setShowAsActionFlags(int a) { throw refused(); }
	public android.view.MenuItem setTitle(CharSequence t) { throw refused(); }
	public android.view.MenuItem setTitle(int r) { throw refused(); }
	public android.view.MenuItem setTitleCondensed(CharSequence t) { throw refused(); }
	public android.view.MenuItem setVisible(boolean b) { throw refused(); }
}
