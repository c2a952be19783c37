package cn.nortaro.newsreader.fragments;

/**
 * Posted after each menu click to call reset on the host activity.
 */
class DeferredMenuTask implements Runnable {
    DeferredMenuTask(MenuListFragment menuFragment) {
        this.menuFragment = menuFragment;
    }

    public void run() {
        this.menuFragment.clickHandler.reset();
    }

    final MenuListFragment menuFragment;
}
