/*
 * Expands feed-tree groups in response to message 1, whose arg1 is the group index, until the last
 * group is reached.
 */
package cn.nortaro.newsreader.fragments;

import android.os.Handler;
import android.os.Message;

import cn.nortaro.newsreader.util.AppUtils;

class FeedRefreshHandler extends Handler {
    FeedRefreshHandler(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    public void handleMessage(Message message) {
        try {
            switch (message.what) {
            case 1:
                // Expand groups one by one until the last one has been expanded
                if (this.fragment.expandOnLoad) {
                    this.fragment.listView.expandGroup(message.arg1);
                    // Once arg1 reaches the last index, for example 3 with four categories,
                    // expandOnLoad turns false and later message 1s are ignored.
                    if (message.arg1 == FeedListFragment.categories.size() - 1)
                        this.fragment.expandOnLoad = false;
                }

            }
        } catch (Exception e) {
            // A failed expand is logged and shown as a toast instead of being thrown on the UI
            // thread.
            e.printStackTrace();
            AppUtils.logError("Handler feed message", e);
            AppUtils.showToastText(this.fragment.getActivity(),
                    AppUtils.errorMessage(e));
        }

        super.handleMessage(message);
    }

    final FeedListFragment fragment; }
