/*
 * Handles a tap on a feed's checkbox in the feed chooser list. It sets the feed's active flag from
 * the checked state and posts a message with the feed's category id and feed id to the fragment's
 * handler, then redraws the list. Any failure is printed, logged and shown as a toast instead of
 * propagating.
 */
package cn.nortaro.newsreader.fragments;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.util.AppUtils;

class FeedCheckListener implements View.OnClickListener {
    final FeedListAdapter adapter;
    FeedCheckListener(FeedListAdapter feedListAdapter) {
        this.adapter=feedListAdapter;
    }
    @Override
    public void onClick(View view) {
        try
        {
            CheckBox checkBox = (CheckBox) view;
            // The checkbox id doubles as the feed's index in FeedChooserFragment.currentFeeds, so
            // each row's checkbox id must be set to its position.
            Feed feed = FeedChooserFragment.currentFeeds.get(checkBox.getId());
            feed.setIsActive(checkBox.isChecked());

            Message message  = new Message();
            // 1: feed activated, 2: feed deactivated
            message.what = (checkBox.isChecked() ? 1 : 2);
            message.arg1 = feed.getCategoryId();
            message.arg2 = feed.getId();
            adapter.fragment.handler.sendMessage(message);

            adapter.notifyDataSetChanged();

        }
        catch (Exception ex )
        {
            ex.printStackTrace();
            AppUtils.logError("Feed Choose Adapter Click", ex);
            AppUtils.showToastText(view.getContext(), AppUtils.errorMessage(ex));
        }
    }
  }
