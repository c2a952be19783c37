/*
 * Full-screen viewer for one photo of a list passed in the launch intent, with previous and next
 * buttons added as separate overlay windows that start invisible. A touch down or move calls
 * showButtons, which starts FadeHandler fading them in; lifting starts HideTimerThread, which
 * later sets autoHide and starts the fade-out. The buttons, buttonAlpha, autoHide and fadeHandler
 * are package fields so these helpers can change them directly.
 */
package cn.nortaro.newsreader.photoviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.photoviewer.touchview.ImageViewTouch;

import java.util.List;

/**
 * photo view place
 */
public class PhotoViewActivity extends Activity {
    private ImageViewTouch photoView;
    /**
     * Alpha shared by both buttons, kept within 0 to 255 by FadeHandler; at 0 the buttons are
     * invisible but their windows remain.
     */
    int buttonAlpha = 0;
    ImageView leftButton = null;
    ImageView rightButton = null;
    private List<Photo> photos;
    private WindowManager windowManager = null;
    private LayoutParams buttonParams = null;
    private int index = 0;
    /**
     * Negative until loadPhoto first measures the display; after that it holds the larger screen
     * side.
     */
    private int maxSize = -1;
    Handler fadeHandler = new FadeHandler(this);
    /**
     * False while fading in and true once the hide timer fires; FadeHandler re-posts fade-in only
     * while false and fade-out only while true.
     */
    boolean autoHide;

    /**
     * read and use extras data
     */
    private void readIntent() {
        // Both extras must be present; the list comes back as parcelables, so each Photo is
        // rebuilt through its CREATOR.
        index = getIntent().getExtras().getInt("index");
        photos = getIntent().getExtras().getParcelableArrayList("photos");
    }

    /**
     * add navigation button
     */
    private void addNavigationButtons() {
        windowManager = (WindowManager)getApplicationContext().getSystemService(
                WINDOW_SERVICE);
        buttonParams = new LayoutParams();
        buttonParams.type = LayoutParams.TYPE_PHONE;
        buttonParams.format = PixelFormat.RGBA_8888;
        // The buttons take no key focus, and touches outside their 50 by 50 windows pass to the
        // windows behind.
        buttonParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        buttonParams.x = 0;
        buttonParams.y = 0;
        buttonParams.width = 50;
        buttonParams.height = 50;
        addLeftButton();
        addRightButton();
    }

    /**
     * add left button
     */
    private void addLeftButton() {
        leftButton = new ImageView(this);
        leftButton.setImageResource(R.drawable.left);
        leftButton.setAlpha(0);
        leftButton.setOnClickListener(new PreviousClickListener(this));
        // One params object serves both buttons, so gravity must be set right before each addView.
        buttonParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        windowManager.addView(leftButton, buttonParams);
    }

    /**
     * add right button
     */
    private void addRightButton() {
        rightButton = new ImageView(this);
        rightButton.setImageResource(R.drawable.right);
        rightButton.setAlpha(0);
        rightButton.setOnClickListener(new NextClickListener(this));
        buttonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        windowManager.addView(rightButton, buttonParams);
    }

    private void showButtons() {
        // Clearing autoHide stops a running fade-out from re-posting itself, so the fade-in takes
        // over.
        autoHide = false;
        fadeHandler.sendEmptyMessage(1);
    }

    private void startHideTimer() {
        new HideTimerThread(this).start();
    }

    /**
     * move to next photo
     */
    final void nextPhoto() {
        index++;
        // At the end the index steps back and nothing reloads: with 3 photos and index 2, it
        // becomes 3, equals the size, and returns to 2.
        if (index == photos.size()) {
            index--;
        } else {
            loadPhoto();
        }
    }

    /**
     * move to previous photo
     */
    final  void previousPhoto() {
        index--;
        if (index < 0) {
            index = 0;
        } else {
            loadPhoto();
        }
    }

    /**
     * load photo into view
     */
    private void loadPhoto() {
        if (maxSize < 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            maxSize = Math.max(dm.heightPixels, dm.widthPixels);
        }
        // Each load builds a new dialog and task; ImageLoadTask shows the dialog before loading
        // and dismisses it when done.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading photo");
        new ImageLoadTask(this, photoView, photos.get(index)
                .getUrl(), dialog, maxSize).execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old button windows are removed first, because addNavigationButtons adds two new ones
        // on every call.
        windowManager.removeView(leftButton);
        windowManager.removeView(rightButton);
        addNavigationButtons();
        loadPhoto();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);
        photoView = (ImageViewTouch) findViewById(R.id.photo);
        addNavigationButtons();
        // The intent must be read before loadPhoto, which indexes into photos.
        readIntent();
        loadPhoto();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(leftButton);
        windowManager.removeView(rightButton);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showButtons();
                break;
            case MotionEvent.ACTION_MOVE:
                showButtons();
                break;
            case MotionEvent.ACTION_UP:
                startHideTimer();
                break;
        }
        return true;
    }

}
