/*
 * Shows a splash image from saved splash data, then starts MainActivity for a result and finishes
 * itself when that returns, so leaving the main screen also closes the splash. onCreate reads
 * SplashData.json from the data folder as a JSON array. It sets the image from every item that has
 * a local media path, so the last such item is the one shown.
 */
package cn.nortaro.newsreader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import cn.nortaro.newsreader.util.AppUtils;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends SherlockActivity {
    /**
     * Matched in onActivityResult; any result code from the main screen finishes the splash.
     */
    private final int mainRequestCode =9999;

	@Override	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case mainRequestCode:		
				finish();
		break;
		}
	
	}
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_splash);
			ImageView img=(ImageView) this.findViewById(R.id.news_img_top);
			String splashData=	AppConfig.DATA_DIR +"SplashData.json";
			String txt=AppUtils.readText(splashData).toString();
			JSONArray splashItems=new JSONArray(txt);
			if (splashItems!=null) {
				for (int i = 0; i < splashItems.length(); i++) {
					JSONObject item=splashItems.getJSONObject(i);
					// Articles without a downloaded media file are exported without this key.
					String localUrl=item.optString("LocalMediaContentUrl");
					if (localUrl.length() > 0)
						img.setImageURI(Uri.fromFile(new File(localUrl)));
			}}
		} catch (Exception e) {
			// Read and parse errors are logged and shown as a toast but do not stop the main
			// screen from opening.
			AppUtils.logError("Start Splash Activity", e);
    		AppUtils.showToastText(this, AppUtils.errorMessage(e));
		}
		// The main screen opens with or without splash data; a first start has none yet.
		Intent i = new Intent(this, MainActivity.class);
		startActivityForResult(i,mainRequestCode);
	}


	


}
