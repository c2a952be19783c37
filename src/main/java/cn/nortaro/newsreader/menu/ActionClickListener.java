/*
 * Handles a click on one action row of a QuickAction. It reports the row's position to the item
 * listener when one is set, then dismisses the popup whether or not a listener exists.
 */
package cn.nortaro.newsreader.menu;

import android.view.View;

class ActionClickListener implements View.OnClickListener{
  private final int position;
  final QuickAction quickAction;

    ActionClickListener(QuickAction quickAction, int position) {
    this.quickAction=quickAction;
    this.position = position;
  }

    @Override
    public void onClick(View v) {
      if (quickAction.listener != null) {
        quickAction.listener.onItemSelected(position);
      }
      quickAction.dismiss();
    }
  }
