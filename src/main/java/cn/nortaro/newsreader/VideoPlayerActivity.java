/*
 * Full-screen video player for the file path passed in the "fileToPlay" extra. onCreate binds the
 * views and attaches helper listeners to the buttons, seek bar and volume bar, then runs
 * PlayVideoRunnable to start playback. playVideo resumes when the path equals currentPath;
 * otherwise it loads the new path and installs touch and prepared listeners plus a fresh
 * VideoPlayerHandler. The playback position and media file path are kept across saved instance
 * state.
 */
package cn.nortaro.newsreader;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.nortaro.newsreader.util.AppUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;

public class VideoPlayerActivity extends SherlockFragmentActivity {

   AudioManager audioManager = null;
   TextView playTime = null;

   TextView totalTime = null;
   TextView soundSize = null;
   SeekBar seekBar = null;
   SeekBar soundBar = null;

   private String mediaPath;
   private File mediaFile;
   private int savedPosition;

   Handler handler = null;
   /**
    * The path last given to the VideoView; playVideo compares against it to tell a resume from a
    * new file.
    */
   String currentPath;

   int playPosition;
   int maxVolume;
   int volume;

   VideoView videoView;
   LinearLayout topBar;
   LinearLayout bottomBar;

   final void playVideo() {

      try {

         // A missing or empty path only shows a toast; nothing is loaded.
         if (mediaPath == null || mediaPath.length() == 0) {
            AppUtils.showToastText(this, "No media found to play");
            return;
         }

         // The same path is restarted without being set again, so playback continues from where
         // the view stopped.
         if (mediaPath.equals(currentPath) && videoView != null) {
            videoView.start();
            videoView.requestFocus();
         } else {

            currentPath = mediaPath;
            videoView.setVideoPath(mediaPath);
            videoView.start();
            videoView.requestFocus();

            // Listeners and handler are set only when a new path is loaded; each load creates a
            // new handler in place of the old reference.
            setupVideoListeners();

         }
      } catch (Exception e) {
         AppUtils.logError("PlayerVider", e);
      }
   }

   private void setupVideoListeners() {
      createHandler();

      try {
         videoView.setOnTouchListener(new ControlsToggleListener(this));
         videoView.setOnPreparedListener(new VideoPreparedListener(this));

      } catch (Exception e) {
         System.out.println("wrong");
      }
   }

   private void createHandler() {
      handler = new VideoPlayerHandler(this);
   }

   /**
    * Example: 125000 ms gives 125 s, so min 2 and sec 5, giving "02:05". Minutes are not folded
    * into hours, so 3725000 ms gives "62:05".
    */
   public String formatTime(int millisTime) {
      int seconds = millisTime / 1000;
      int min = seconds / 60;
      seconds = seconds % 60;

      return String.format("%02d:%02d", min, seconds);
   }

   /**
    * Pads to at least two digits: 7 gives "07", while 100 keeps all three digits.
    */
   public String formatTwoDigits(int num) {
      return String.format("%02d", num);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_video_player);

      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      ActionBar actionBar = getSupportActionBar();
      actionBar.hide();

      playTime = (TextView) findViewById(R.id.playtime);
      totalTime = (TextView) findViewById(R.id.duration);
      soundSize = (TextView) findViewById(R.id.soundsize);

      videoView = (VideoView) findViewById(R.id.surfaceView);

      topBar = (LinearLayout) findViewById(R.id.playerTopBar);
      bottomBar = (LinearLayout) findViewById(R.id.playerBottomBar);

      seekBar = (SeekBar) findViewById(R.id.seekbar);

      // One listener instance is shared by all four control buttons.
      VideoControlsClickListener videoControlsListener = new VideoControlsClickListener(this);

      ImageButton playButton = (ImageButton) findViewById(R.id.playBtn);
      // Alpha 0 hides the play button's image, but the button stays in the layout and still
      // receives clicks.
      playButton.setAlpha(0);
      ImageButton pauseButton = (ImageButton) findViewById(R.id.pauseBtn);
      ImageButton resetButton = (ImageButton) findViewById(R.id.resetBtn);
      ImageButton stopButton = (ImageButton) findViewById(R.id.stopBtn);
      playButton.setOnClickListener(videoControlsListener);
      pauseButton.setOnClickListener(videoControlsListener);
      resetButton.setOnClickListener(videoControlsListener);
      stopButton.setOnClickListener(videoControlsListener);

      seekBar.setOnSeekBarChangeListener(new VideoSeekListener(this));

      soundBar = (SeekBar) findViewById(R.id.soundBar);
      audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

      soundBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

      mediaPath = getIntent().getStringExtra("fileToPlay");

      // Called from onCreate on the UI thread, so the runnable runs at once rather than later.
      this.runOnUiThread(new PlayVideoRunnable(this));

   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      // getInt returns 0 when no position was saved.
      savedPosition = savedInstanceState.getInt("position");
      playPosition = savedPosition;
      String path = savedInstanceState.getString("path");
      if (path != null && !"".equals(path)) {
         mediaFile = new File(path);
      }

      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   protected void onSaveInstanceState(Bundle savedInstanceState) {
      // Read straight from the VideoView at save time; mediaFile is assigned only in
      // onRestoreInstanceState, so the path is written only after a restore.
      savedPosition = videoView.getCurrentPosition();
      savedInstanceState.putInt("position", savedPosition);

      if (mediaFile != null) {
         savedInstanceState.putString("path", mediaFile.getAbsolutePath());
      }

      super.onSaveInstanceState(savedInstanceState);
   }

   @Override
   protected void onDestroy() {
      // The position and volume loops post themselves again and again until they are removed.
      if (handler != null) {
         handler.removeCallbacksAndMessages(null);
      }
      super.onDestroy();
   }
}
