/*
 * Handles messages for an ArticleFragment, acting only on code 1 by passing arg1 to configureTts;
 * every other code is ignored.
 */
package cn.nortaro.newsreader.fragments;

import android.os.Handler;
import android.os.Message;

class ArticleHandler extends Handler
{
    final ArticleFragment fragment;

    ArticleHandler(ArticleFragment articlefragment)
    {
        fragment = articlefragment;
    }

    public void handleMessage(Message message)
    {
        switch(message.what)
        {
        default:
            return;

        case 1:
            fragment.configureTts(message.arg1);
            break;
        }
    }
}
