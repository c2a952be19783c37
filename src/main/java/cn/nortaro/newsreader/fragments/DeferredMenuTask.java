package cn.nortaro.newsreader.fragments;

/**
 * Posted after each menu click to call closeMenu on the host activity.
 */
class DeferredMenuTask implements Runnable {
    DeferredMenuTask(MenuListFragment menuFragment) {
        this.menuFragment = menuFragment;
    }

    public void run() {
        this.menuFragment.clickHandler.closeMenu();
    }

    final MenuListFragment menuFragment;
}
