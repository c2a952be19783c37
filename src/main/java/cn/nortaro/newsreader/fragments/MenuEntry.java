package cn.nortaro.newsreader.fragments;

/**
 * One side-menu row, holding a title string resource and an icon drawable resource.
 */
class MenuEntry
{

    public MenuEntry(MenuListFragment menulistfragment, int i, int j)
    {
        owner = menulistfragment;
        titleResId = i;
        iconResId = j;
    }

    public int titleResId;
    final MenuListFragment owner;
    public int iconResId;
}
