/*
 * Bridges article page script to the app: its @JavascriptInterface methods take a tapped word or
 * an image from the page and open a dictionary, word-book or photo viewer activity. Word lookups
 * run on new threads. The InstallPromptHandler supplies the Context for starting activities and
 * receives status messages: what 20 when a chosen dictionary app is missing, 30 when the word-book
 * app is missing, and 10 with error text when a lookup fails. The settings object is captured from
 * AppConfig at construction.
 */
package cn.nortaro.newsreader;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import cn.nortaro.newsreader.dialog.InstallPromptHandler;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.WordSegmenter;
import cn.nortaro.newsreader.photoviewer.Photo;
import cn.nortaro.newsreader.photoviewer.PhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebFormUtil {
	private AppPreferences settings;
	private InstallPromptHandler handler;
	/**
	 * Created on the first Chinese lookup and reused for every later one.
	 */
	private WordSegmenter wordSegmentation;
	
	public WebFormUtil(InstallPromptHandler handler) {
		this.handler = handler;
		settings = AppConfig.getSettings();
	}
	
	/**
	 * Sends the word to the word-book app as a JSON object {"Word": word} in an intent extra. When
	 * that app is not installed, it instead posts a what-30 message carrying the app's package and
	 * display name. Any failure, including no activity answering the intent, is logged and shown
	 * as a toast.
	 */
	final void addSearchTextToWordBook(String word) {
		try {
			if (!AppUtils.isAppInstalled("cn.nortaro.newwordbook")) {
				String[] message = new String[]{"cn.nortaro.newwordbook", "Norvale New Word Book"};
				Message msg = new Message();
				msg.what = 30;
				msg.obj = message;
				handler.sendMessage(msg);
			} else {					
				JSONObject wordData = new JSONObject();
				wordData.put("Word", word);
				
				Intent intent = new Intent();
				intent.setAction("jimexnewwordbook.intent.action.ADDWORD");
				intent.putExtra("EXTRA_WORD_DATA", wordData.toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				handler.getContext().startActivity(intent);
			}			
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToastText(handler.getContext(), AppUtils.errorMessage(e));
			AppUtils.logError("addSearhTextToWordBook", e);
		}
	}
	
	/**
	 * Returns true when the app is present; otherwise it posts a what-20 message carrying the
	 * package and display name to the handler and returns false.
	 */
	private boolean checkIfDictAppInstalled(final String appCode, final String appName) {
		boolean installed = false;
		if (!AppUtils.isAppInstalled(appCode)) {
			String[] message = new String[]{appCode, appName};
			Message msg = new Message();
			msg.what = 20;
			msg.obj = message;
			handler.sendMessage(msg);			
		} else {
			installed = true;
		}
		
		return installed;
	}
	
	/**
	 * Returns true when it stopped early (empty word or required dictionary app missing) and false
	 * otherwise, including after an error or when the setting is "NONE". xPos and yPos must be
	 * decimal integer strings; a non-numeric value throws inside the try and is reported as a
	 * what-10 message.
	 */
	final boolean lookupWordFromDictionary(String xPos, String yPos, String word) {
		try {
			String action;
			if (word.length() == 0) {
				AppUtils.showToastText(handler.getContext(), "Empty word");
				return true;
			} else if (word.endsWith("'s")) {
				// Strips a trailing possessive, so "reader's" is looked up as "reader".
				word = word.substring(0, word.length() - 2);
			}

			Intent intent;		
			WindowManager wm = (WindowManager) handler.getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay(); 
			Integer height = display.getHeight();
			// Places the popup on the half of the screen away from the tap: on a display 1280
			// pixels high, a tap at y 900 gives TOP and a tap at y 400 gives BOTTOM.
			Integer gravity = (Integer.valueOf(yPos) > display.getHeight()/2) ? Gravity.TOP : Gravity.BOTTOM;
			String selectedDict = settings.getLookupDictionary();
			
			// "NONE" turns lookup off and no intent is sent; any value other than the named
			// choices keeps the generic search action.
			if (!selectedDict.equals("NONE")) {
				intent = new Intent();
				action = "colordict.intent.action.SEARCH";
				if (selectedDict.equals("MDICT")) {
					if (!checkIfDictAppInstalled("cn.mdict", "Mdict")) {
						return true;
					}
					
					action = "mdict.intent.action.SEARCH";			
				} else if (selectedDict.equals("MDICT_MUL_WIN")) {
					if (!checkIfDictAppInstalled("cn.mdict", "Mdict")) {
						return true;
					}
					
					action = "mdict.intent.action.MUITL_WIN_SEARCH";
					// Only the multi-window choice also passes the word as HEADWORD.
					intent.putExtra("HEADWORD", word);
				} else if (selectedDict.equals("BLUEDICT")) {
					if (!checkIfDictAppInstalled("cn.ssdl.bluedict", "BlueDict")) {
						return true;
					}
					
					action = "bluedict.intent.action.FLOATSEARCH";					
				}
				
				// The generic action needs one of several dictionary apps. Because && stops at the
				// first false, the install prompt is sent only when the first three apps are all
				// absent.
				if (action.equals("colordict.intent.action.SEARCH")) {
					if (!AppUtils.isAppInstalled("cn.mdict") &&
							!AppUtils.isAppInstalled("cn.ssdl.bluedict") &&
							!AppUtils.isAppInstalled("com.eusoft.eudic") &&
							!checkIfDictAppInstalled("com.socialnmobile.colordict", "ColorDict")) {
						return true;
					}
				}
				
				intent.setAction(action);
				intent.putExtra("EXTRA_QUERY", word);
				// Full screen is reported when no status bar offset is known or the reader is in
				// full-screen mode.
				if (AppConfig.STATUS_BAR_OFFSET == 0 ||
						AppConfig.getSettings().isFullScreenReadingMode()) {
					intent.putExtra("EXTRA_FULLSCREEN", true);
				} else {
					intent.putExtra("EXTRA_FULLSCREEN", false);
				}
				
				intent.putExtra("EXTRA_GRAVITY", gravity);
				// Positions are passed only when the window should sit beside the word, with y
				// shifted down by STATUS_BAR_OFFSET.
				if (settings.isShowMdictWindowBesideWord()) {
					intent.putExtra("EXTRA_XPOS", Integer.valueOf(xPos));
					intent.putExtra("EXTRA_YPOS", Integer.valueOf(yPos) + AppConfig.STATUS_BAR_OFFSET);
				}
				
				// The popup height is half the display height, with margins of 4 on every side.
				intent.putExtra("EXTRA_HEIGHT", height/2);
				intent.putExtra("EXTRA_MARGIN_LEFT", 4);
				intent.putExtra("EXTRA_MARGIN_RIGHT", 4);
				intent.putExtra("EXTRA_MARGIN_TOP", 4);			
				intent.putExtra("EXTRA_MARGIN_BOTTOM", 4);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);			
				handler.getContext().startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logError("Loopup Dict", e);			
			Message msg = new Message();
			msg.what = 10;
			msg.obj = AppUtils.errorMessage(e);
			handler.sendMessage(msg);
		}
		
		return false;
	}
	
	/**
	 * Returns at once: the lookup and, when the setting is on, the word-book addition each run on
	 * their own new thread, so the two may finish in either order.
	 */
	@JavascriptInterface
	public void loopDictionary(String xPos, String yPos, String word) {
		(new Thread(new WordLookupRunnable(this, xPos, yPos, word))).start();
		if (AppConfig.getSettings().isAddSearchedWordToWordbook()) {
			(new Thread(new AddSearchTextRunnable(this, word))).start();
		}
	}
	
	/**
	 * Picks the Chinese word around a tap from the text on its left and right, then looks it up
	 * through loopDictionary. Both left and right must be non-empty, because taking the last or
	 * first character with substring throws on an empty string.
	 */
	@JavascriptInterface
	public void loopDictionaryForChinese(String xPos, String yPos, String left, String right) {
		String leftPart = "";
		String rightPart = "";
		String word = "";
		String selectedWord = "";
		
		if (wordSegmentation == null) {
			wordSegmentation = new WordSegmenter();
		}
		
		String leftChar = left.substring(left.length() - 1);
		String rightChar = right.substring(0, 1);
		
		// Grows a window from 1 to 7 characters on each side of the tap. Once a side is shorter
		// than the window, that side's part stays at its whole string. Each joined window is
		// segmented, and the longest segment passing the tests below wins; among segments of equal
		// length, the earlier one is kept.
		for (int maxLength = 0; maxLength < 7; maxLength++) {			
			if (left.length() > maxLength) {
				leftPart = left.substring(left.length() - maxLength - 1);
			} 
			
			if (right.length() > maxLength) {
				rightPart = right.substring(0, maxLength + 1);
			}
			
			word = leftPart.concat(rightPart);
			List<String> words = wordSegmentation.segmentForward(word);
			
			for(int i = 0;i < words.size(); i++) {
				word = words.get(i);
				if (word.length() > selectedWord.length()) {
					// A segment qualifies if it starts with the right character, ends with the
					// left one, or contains either character, or the pair, after its first
					// position.
					if (word.indexOf(leftChar.concat(rightChar)) > 0 ||
							word.startsWith(rightChar) ||
							word.endsWith(leftChar) ||
							word.indexOf(leftChar) > 0 ||
							word.indexOf(rightChar) > 0) {
						selectedWord = word;
					}
				}
			}
		}
		
		// With no qualifying segment, the single character left of the tap is looked up.
		if (selectedWord.length() == 0) {
			if (leftChar.length() > 0) {
				selectedWord = leftChar;
			} else {
				selectedWord = rightChar;
			}
		}

		if (selectedWord.length() > 0) {
			loopDictionary(xPos, yPos, selectedWord);
		} else {
			AppUtils.showToastText(handler.getContext(), "Empty word");
		}		
	}
	
	/**
	 * Opens the photo viewer at index 0 on a one-item list whose url and path are both the given
	 * image string; any failure is only logged.
	 */
	@JavascriptInterface
	public void viewPicture(String img) {
		try {
			Intent intent = new Intent(handler.getContext(), PhotoViewActivity.class);
			List<Photo> photos = new ArrayList<Photo>();
			Photo photo = new Photo();
			photo.setUrl(img);
			photo.setPath(img);
			photo.setName("Image");
			photos.add(photo);
			
			// The cast holds because photos is an ArrayList, and its Photo items travel in the
			// intent as Parcelables.
			intent.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>)photos);
			intent.putExtra("index", 0);
			intent.putExtra("albumName", "Images");
			handler.getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logError("View picture", e);	
			AppUtils.logStackTrace(e.getStackTrace());
		}
	}
}
