package cn.nortaro.newsreader.photoviewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.StreamUtils;

import java.io.FileOutputStream;
import java.net.URL;

/**
 *
 * Asynchronous task for loading an image from an http URL or a local file
 * into an image view.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Void> {

	private final String imagePath;

	private final ImageView imageView;

	private Bitmap bitmap;

	private boolean cancelled = false;

	private ProgressDialog progressDialog;

    /**
     * constructor function
     * @param context context
     * @param imageView image view
     * @param imagePath image path
     * @param progressDialog progress dialog
     * @param scale largest screen dimension (unused)
     */
	public ImageLoadTask(Context context, ImageView imageView,
			String imagePath, ProgressDialog progressDialog, int scale) {
		this.imageView = imageView;
		this.imagePath = imagePath;
		this.progressDialog = progressDialog;
	}

    /**
     * load bitmap into image
     * @param voids void
     * @return null void
     */
	@SuppressWarnings("deprecation")
	protected Void loadBitmap(Void... voids) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// Two bytes per pixel instead of four: a 1000x1000 image takes about 2 MB rather than
			// 4 MB.
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			// These options are deprecated, hence the suppressed warning.
			options.inPurgeable = true;
			options.inInputShareable = true;
			if (imagePath.toLowerCase().matches("https?://.*")) {
				// The download always goes to the same file, overwritten by each load, and is then
				// decoded from disk.
				String file = AppConfig.getMediaRoot() + "temp_image";
				byte[] data = StreamUtils.readStream(new URL(imagePath)
						.openStream());

				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}

				bitmap = BitmapFactory.decodeFile(file, options);
			} else {
				bitmap = BitmapFactory.decodeFile(imagePath.replace("file://",
						"/").replace("//", "/"), options);
			}
		} catch (Exception e) {
			// Any failure is only logged; bitmap stays null and the view then receives null.
			AppUtils.logError("View Picture", e);
		}
		return null;
	}

    /**
     * show bitmap into image view
     * @param voids void
     */
	protected void showBitmap(Void voids) {
		// Runs on the UI thread, after the background load.
		if (!cancelled) {
			imageView.setImageBitmap(bitmap);
		}

		// Dismiss only if still showing; the dialog is optional.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs off the UI thread, so no view may be touched here.
		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Void voids) {
		showBitmap(voids);
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}

		// Placeholder shown on the UI thread before loading starts.
		imageView.setImageResource(R.drawable.loading);
	}
}
