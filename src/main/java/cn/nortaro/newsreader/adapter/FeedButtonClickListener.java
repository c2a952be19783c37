package cn.nortaro.newsreader.adapter;

import android.os.Message;
import android.view.View;

/**
 * Listen to the onclick event of add button in each ListView Item.
 */
class FeedButtonClickListener implements View.OnClickListener {
    final WebFeedAdapter adapter;
    
    FeedButtonClickListener(WebFeedAdapter webFeedAdapter) {
        this.adapter = webFeedAdapter;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        Message message = new Message();
        message.what = 1;
        message.arg1 = position;
        adapter.handler.sendMessage(message);
    }
}
