/*
 * Pairs a menu title resource id with an icon resource id for MenuAdapter.
 */
package cn.nortaro.newsreader.fragments;

class MenuEntry
{

    public MenuEntry(MenuListFragment menulistfragment, int titleResId, int iconResId)
    {
        owner = menulistfragment;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    public int titleResId;
    final MenuListFragment owner;
    public int iconResId;
}
