/*
 * Closes a popup's window when a touch lands outside it and consumes that event. Every other touch
 * returns false, so it is handled normally.
 */
package cn.nortaro.newsreader.menu;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener {

  final BasePopup popup;

  DismissTouchListener(BasePopup popup) {
    this.popup = popup;
  }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
        popup.window.dismiss();
        return true;
      }
      return false;
    }
  }
