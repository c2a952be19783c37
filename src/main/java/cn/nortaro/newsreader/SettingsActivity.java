/*
 * Preference screen over the AppPreferences shared-preferences file. onCreate loads the settings
 * XML, fills the TTS engine list from installed engines and the locale list from resources, and
 * removes choices that cannot be used. It also records the starting engine and locale. Tapping the
 * download-folder preference opens FileDialog with request code 10. onActivityResult checks the
 * chosen path and either asks for confirmation on a non-empty folder or calls moveDownloads, which
 * starts MoveFolderTask. onBackPressed puts the keys of changed TTS preferences into the result
 * intent.
 */
package cn.nortaro.newsreader;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.speech.tts.TextToSpeech;

import cn.nortaro.newsreader.tasks.FolderMoveCallback;
import cn.nortaro.newsreader.tasks.MoveFolderTask;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.widgets.FileDialog;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * Implementation of preferences configuration window. 
 * */
public class SettingsActivity extends SherlockPreferenceActivity {

   /**
    * Created in onCreate; every method here that reads it runs after that.
    */
   AppPreferences settings;
   /**
    * Static, so the title is captured once per process and survives a recreated activity.
    */
   static String defaultTitle = null;

   private TextToSpeech tts = null;

   /**
    * Snapshots taken in onCreate; onBackPressed compares them against the saved values to report
    * changes.
    */
   private String initialLanguage = "";
   private String initialEngine = "";

   FolderMoveCallback callback = new SettingsCallback(this);

   /**
    * The task moves content from the current download folder to downloadPath and reports through
    * callback. Only exceptions thrown while creating or starting it reach this catch and its
    * toast.
    */
   final void moveDownloads(String downloadPath) {

      try {

         MoveFolderTask task = new MoveFolderTask(callback, settings.getDownloadFolder(),
               downloadPath);
         task.execute();

      } catch (Exception ex) {
         AppUtils.showToastText(this.getApplicationContext(),
               AppUtils.errorMessage(ex));
      }
   }

   /**
    * Builds the engine list from every activity answering ACTION_CHECK_TTS_DATA: the entry is the
    * app label and the value its package name. If none is found the entries are never set, and any
    * exception, such as the group or preference being absent, is printed and ignored.
    */
   private void populateTtsEngines() {

      try {

         PreferenceGroup ttsGroup = (PreferenceGroup) findPreference(getResources()
               .getString(R.string.pref_category_tts));

         ListPreference ttsEngine = (ListPreference) ttsGroup
               .findPreference(AppPreferences.preferredTtsEngineKey);

         String values[];
         String names[];

         final Intent intent = new Intent(
               TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

         PackageManager pm = getPackageManager();

         List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

         values = new String[list.size()];
         names = new String[list.size()];
         String name;

         // setEntries receives the same two arrays on each pass, still partly filled until the
         // last one; after the final pass they are complete.
         for (int i = 0; i < list.size(); i++) {

            name = list.get(i).loadLabel(pm).toString();
            values[i] = list.get(i).activityInfo.packageName;
            names[i] = name;

            ttsEngine.setEntries(names);
            ttsEngine.setEntryValues(values);

         }

      } catch (Exception ex) {
         ex.printStackTrace();  
      }

   }

   /**
    * Shows the current download folder as the summary; the null check covers a screen without that
    * preference.
    */
   void updateDownloadSummary() {

      Preference download = findPreference(AppPreferences.downloadFolderKey);

      if(download != null)
      {

         if (defaultTitle == null) {
            defaultTitle = download.getTitle().toString();
         }

         download.setSummary(settings.getDownloadFolder());

      }
   }

   @Override
   public synchronized void onActivityResult(final int requestCode,
         int resultCode, Intent intent) {

      // 10 is the request code used when FileDialog is started in onPreferenceTreeClick.
      if (resultCode == RESULT_OK && requestCode == 10) {

         // Any exception in this block is dropped without a message; for example, a missing
         // RESULT_PATH extra gives null and fails at startsWith.
         try {

            String openPath = intent.getStringExtra("RESULT_PATH");

            // A plain string-prefix test: with the current folder "/mnt/sdcard/news", choosing
            // that folder or "/mnt/sdcard/news/video" is refused with a toast.
            if (openPath.startsWith(settings.getDownloadFolder())) {
               AppUtils.showToast(this,
                     R.string.msg_new_download_folder_cannot_be_sub);
            } else {

               File newDownloads = new File(openPath);

               // a folder typed in the chooser may not exist yet; it counts as empty
               int flen = newDownloads.exists() ? newDownloads.listFiles().length : 0;

               // A non-empty target needs confirmation: Yes hands the path to
               // MoveDownloadsListener, No goes to DismissDialogListener.
               if (flen > 0) {

                  AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
                  alertBox.setMessage(getText(R.string.msg_confirm_to_select_unempty_download_folder));
                  alertBox.setTitle(getText(android.R.string.dialog_alert_title));
                  alertBox.setPositiveButton(getText(android.R.string.yes),
                        new MoveDownloadsListener(this, openPath));
                  alertBox.setNegativeButton(getText(android.R.string.no),
                        new DismissDialogListener(this));
                  alertBox.create().show();

               } else {
                  // Proceed with saving the new location.
                  moveDownloads(openPath);
               }

            }

         } catch (Exception ex) {
         }

      }
   }

   @Override
   public void onBackPressed() {
      ArrayList<String> prefNames = new ArrayList<String>();

      // Compared ignoring case, so a change only in letter case is not reported.
      if (initialEngine.compareToIgnoreCase(settings.getPreferredTtsEngine()) != 0) {
         prefNames.add(AppPreferences.preferredTtsEngineKey);
      }

      if (initialLanguage.compareToIgnoreCase(settings.getTtsLocale()) != 0) {
         prefNames.add(AppPreferences.ttsLocaleKey);
      }

      // The result is set only when something changed; otherwise the activity finishes with the
      // default cancelled result.
      if (prefNames.size() != 0) {
         // The launching intent is reused as the result data, carrying the keys under
         // "PrefChanged".
         Intent data = getIntent();
         data.putStringArrayListExtra("PrefChanged", prefNames);
         setResult(RESULT_OK, data);
      }

      finish();
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   @SuppressWarnings("deprecation")
   @Override
   protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      settings = new AppPreferences(this);

      ActionBar actionBar = getSupportActionBar();
      actionBar.setHomeButtonEnabled(true);
      actionBar.setTitle("Settings");

      // Must come before addPreferencesFromResource so the XML preferences read and write the
      // AppPreferences file instead of the default one.
      getPreferenceManager().setSharedPreferencesName(
            AppPreferences.preferenceName);

      this.addPreferencesFromResource(R.xml.settings);

      // Taken after the preferences are loaded and before the user can change them.
      initialEngine = settings.getPreferredTtsEngine();
      initialLanguage = settings.getTtsLocale();

      populateTtsEngines();

      ListPreference ttsLocale = (ListPreference) this
            .findPreference(AppPreferences.ttsLocaleKey);

      String[] supportedLanguages = getResources().getStringArray(
            R.array.tts_supported_language);
      String[] supportedNames = getResources().getStringArray(
            R.array.tts_supported_language_name);

      ttsLocale.setEntryValues(supportedLanguages);
      ttsLocale.setEntries(supportedNames);

      PreferenceGroup ttsGroup = (PreferenceGroup) findPreference(this
            .getResources().getString(R.string.pref_category_tts));

      if (ttsGroup != null) {

         // Below Android 4.0 (API 14) the engine choice is removed from the TTS group.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            Preference ttsEngine = ttsGroup.findPreference(this
                  .getResources().getString(R.string.pref_preferred_tts_engine));

            if (ttsEngine != null) {
               ttsGroup.removePreference(ttsEngine);
            }
         }

         // The locale choice is hidden when the resource arrays give it no entries.
         if (ttsLocale.getEntries() == null || ttsLocale.getEntries().length == 0) {
            ttsGroup.removePreference(ttsLocale);
         }

      }

      updateDownloadSummary();

   }

   @Override
   protected void onDestroy() {

      if (tts != null) {
         tts.shutdown();
      }

      super.onDestroy();
   }

   @Override
   public boolean onPreferenceTreeClick(PreferenceScreen prefScreen,
         Preference preference) {

      String compare = preference.getKey();

      // The key is matched ignoring case; every other preference tap falls through to return
      // false.
      if (compare.compareToIgnoreCase(getString(R.string.pref_download_folder)) == 0) {

         String lastOpen = settings.getDownloadFolder();

         try {
            Intent intent = new Intent(getBaseContext(), FileDialog.class);
            intent.putExtra("START_PATH", lastOpen);
            intent.putExtra("SELECTION_TARGET", 1);
            intent.putExtra("FORMAT_FILTER", new String[] { "/mnt/sdcard",
                  "/mnt/extSdCard", "/storage/sdcard0", "/storage/extSdCard" });
            intent.putExtra("SELECTION_MODE", 0);

            // inform onActivityResult that a file is browsed by user
            startActivityForResult(intent, 10);
         } catch (Exception e) {
            AppUtils.logError("Open File Dialog Button", e);
            AppUtils.showToastText(this, AppUtils.errorMessage(e));
         }

      }

      // Returning false leaves the click to the default preference handling.
      return false;
   }

   @Override
   public void onResume() {
      super.onResume();
   }

}
