/*
 * In-app browser that loads the URL from the "webUrl" extra with JavaScript enabled. It shows the
 * address in a text field and wires a copy button. Pages go through JsInjectingWebViewClient, and
 * on Android 4.2 and later a WebFormUtil wrapping InstallPromptHandler is exposed to page script
 * as AndroidJsInterface. Any setup failure is printed, shown as a toast and logged instead of
 * crashing, leaving the screen partly set up.
 */
package cn.nortaro.newsreader;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import cn.nortaro.newsreader.dialog.InstallPromptHandler;
import cn.nortaro.newsreader.util.AppUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class WebBrowseActivity extends SherlockFragmentActivity {

   private String url;
   private Button copyButton;
   private WebView webView;
   EditText urlField;

   public WebBrowseActivity() {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      try {
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
         setContentView(R.layout.activity_web_browse);
         ActionBar actionBar = getSupportActionBar();
         actionBar.hide();

         url = this.getIntent().getStringExtra("webUrl");

         // The title is set on a hidden action bar, so it shows only if the bar is shown again.
         actionBar.setTitle("JM->:" + url);

         webView = (WebView) findViewById(R.id.web_browser);
         // Framework ids text1 and button1 are used, so the layout must declare views with those
         // ids.
         urlField = (EditText) findViewById(android.R.id.text1);
         copyButton = (Button) findViewById(android.R.id.button1);

         WebFormUtil formUtils = new WebFormUtil(new InstallPromptHandler(this));

         webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

         WebSettings settings = webView.getSettings();
         settings.setJavaScriptEnabled(true);
         // Lets page script open new windows without a user gesture.
         settings.setJavaScriptCanOpenWindowsAutomatically(true);
         settings.setBuiltInZoomControls(true);

         webView.setWebViewClient(new JsInjectingWebViewClient());
         webView.setWebChromeClient(new WebChromeClient());

         // Below Android 4.2 the page's script could reach any public method of the interface through reflection.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webView.addJavascriptInterface(formUtils, "AndroidJsInterface");
         // On versions below 4.2 the page loads without the script interface.
         webView.loadUrl(url);
         urlField.setText(url);
         copyButton.setOnClickListener(new CopyTextClickListener(this));

      } catch (Exception ex) {
         ex.printStackTrace();
         AppUtils.showToastText(this.getApplicationContext(),
               AppUtils.errorMessage(ex));
         AppUtils.logError("WebBrowse", ex);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      // Home closes the browser and reports the item as handled; every other item goes to the
      // superclass.
      if (item.getItemId() == android.R.id.home) {
         finish();
      } else {
         return super.onOptionsItemSelected(item);
      }

      return true;
   }

}
