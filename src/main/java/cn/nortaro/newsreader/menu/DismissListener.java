/*
 * When the QuickAction popup closes, plays its dismiss animation (a right rotation) on its anchor,
 * to pair with the left rotation that showAnchored starts.
 */
package cn.nortaro.newsreader.menu;

import android.widget.PopupWindow;

class DismissListener implements PopupWindow.OnDismissListener {
  final QuickAction quickAction;

    DismissListener(QuickAction quickAction) {
      this.quickAction = quickAction;
    }

    @Override
    public void onDismiss() {
      quickAction.anchor.startAnimation(quickAction.dismissAnimation);
    }
  }
