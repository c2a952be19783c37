/*
 * Edits one page digester in a form and tries it on its test page. onCreate loads the record whose
 * id the intent carries, or starts a new unsaved one with id -1, and fills the form. The test and
 * view actions copy the form into testDigester and start a worker thread that calls digestTestPage
 * or loadContent, and these send their result as a message through the Handler they are given.
 * Saving copies the form into the stored digester instead.
 */
package cn.nortaro.newsreader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.nortaro.newsreader.dd.dao.impl.WebPageDigesterDaoImpl;
import cn.nortaro.newsreader.dd.model.WebPageDigester;
import cn.nortaro.newsreader.digest.ArticleDigester;
import cn.nortaro.newsreader.digest.DigestResult;
import cn.nortaro.newsreader.digest.PageFetcher;
import cn.nortaro.newsreader.util.AppUtils;
import cn.nortaro.newsreader.util.StringUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows a web page digester (extra "RecordId", or a new one), saves it, and tests it on its test
 * page: the digested content or the page itself is shown in the WebView.
 */
public class WebPageDigesterDetailActivity extends SherlockFragmentActivity {
	WebView webView;
	boolean skipNextSelection = true;
	String[] userAgents;
	TextView userAgentView;
	private WebPageDigester digester;
	/**
	 * Form snapshot read by the worker thread; it is kept apart from digester so that a test never
	 * changes what gets saved.
	 */
	private WebPageDigester testDigester;
	private EditText nameEdit, descriptionEdit, encodingEdit, contentPatternEdit, imageUrlPatternEdit,
			imageCaptionPatternEdit, urlForTestEdit;
	private CheckBox captureThumbnailCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_digester_detail);
		nameEdit = (EditText) findViewById(R.id.digester_name);
		descriptionEdit = (EditText) findViewById(R.id.digester_description);
		encodingEdit = (EditText) findViewById(R.id.digester_encoding);
		userAgentView = (TextView) findViewById(R.id.digester_user_agent);
		contentPatternEdit = (EditText) findViewById(R.id.digester_content_pattern);
		imageUrlPatternEdit = (EditText) findViewById(R.id.digester_image_url_pattern);
		imageCaptionPatternEdit = (EditText) findViewById(R.id.digester_image_caption_pattern);
		urlForTestEdit = (EditText) findViewById(R.id.digester_url_for_test);
		captureThumbnailCheck = (CheckBox) findViewById(R.id.digester_capture_thumbnail);
		webView = (WebView) findViewById(R.id.digester_web_view);
		webView.setOnTouchListener(new DetailTouchListener(this));
		userAgents = getResources().getStringArray(R.array.digester_user_agent);
		((Spinner) findViewById(R.id.digester_user_agent_choice))
				.setOnItemSelectedListener(new DetailSpinnerSelectedListener(this));

		// -1 marks a missing extra; it is also the id that makes saveDigester insert rather than
		// update.
		int recordId = getIntent().getIntExtra("RecordId", -1);
		// A null here, whether from a missing id or from get, leads to a fresh digester below.
		digester = recordId == -1 ? null : new WebPageDigesterDaoImpl(this).get(recordId);
		if (digester == null) {
			digester = new WebPageDigester();
			digester.setId(-1);
			digester.setDigesterType("USER");
		}
		nameEdit.setText(digester.getName());
		descriptionEdit.setText(digester.getDescription());
		encodingEdit.setText(digester.getEncoding());
		userAgentView.setText(digester.getUserAgent());
		contentPatternEdit.setText(digester.getContentPattern());
		imageUrlPatternEdit.setText(digester.getImageUrlPattern());
		imageCaptionPatternEdit.setText(digester.getImageCaptionPattern());
		urlForTestEdit.setText(digester.getUrlForTest());
		captureThumbnailCheck.setChecked(digester.isCaptureThumbnailFromWebPage());
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.menu_digester_save).setOnMenuItemClickListener(new SaveDigesterMenuListener(this))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(R.string.menu_digester_test).setOnMenuItemClickListener(new TestDigesterMenuListener(this))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(R.string.menu_digester_view_page).setOnMenuItemClickListener(new ViewTestPageMenuListener(this));
		menu.add(R.string.menu_digester_close).setOnMenuItemClickListener(new CloseDigesterMenuListener(this));
		return true;
	}

	/** Copies the form into the given digester. */
	private WebPageDigester readForm(WebPageDigester d) {
		// Name, description, encoding, user agent and test URL are trimmed; the three patterns are
		// copied as typed, whitespace included.
		d.setName(nameEdit.getText().toString().trim());
		d.setDescription(descriptionEdit.getText().toString().trim());
		d.setEncoding(encodingEdit.getText().toString().trim());
		d.setUserAgent(userAgentView.getText().toString().trim());
		d.setContentPattern(contentPatternEdit.getText().toString());
		d.setImageUrlPattern(imageUrlPatternEdit.getText().toString());
		d.setImageCaptionPattern(imageCaptionPatternEdit.getText().toString());
		d.setUrlForTest(urlForTestEdit.getText().toString().trim());
		d.setCaptureThumbnailFromWebPage(captureThumbnailCheck.isChecked());
		return d;
	}

	/** Save: adds or updates the digester, then returns RESULT_OK. */
	void saveDigester() {
		try {
			WebPageDigesterDaoImpl dao = new WebPageDigesterDaoImpl(this);
			// The form goes into the stored digester itself, so the id and type set in onCreate
			// are kept.
			readForm(digester);
			if (digester.getId() == -1) {
				// insert returns the new row id as a long; it is narrowed to int for the model's
				// id.
				digester.setId((int) dao.insert(digester));
			} else {
				// Only an exception reaches the error toast below; the DaoActionResult that update
				// returns is not read here.
				dao.update(digester);
			}
			// Set before finish so the caller receives RESULT_OK; after an exception the activity
			// stays open and the form keeps its input.
			setResult(RESULT_OK);
			finish();
		} catch (Exception e) {
			AppUtils.logError("Save digester", e);
			AppUtils.showToastText(this, AppUtils.errorMessage(e));
		}
	}

	/** Test: digests the test page with the form's digester and shows the result. */
	void runDigesterTest() {
		dismissKeyboard();
		testDigester = readForm(new WebPageDigester());
		// Fetching and digesting run off the UI thread, and digestTestPage reports back through
		// the handler passed here.
		new Thread(new DigestTestPageRunnable(this, new DetailMessageHandler(this))).start();
	}

	/** View page: shows the test page as fetched with the form's user agent and encoding. */
	void viewTestPage() {
		dismissKeyboard();
		testDigester = readForm(new WebPageDigester());
		// Same pattern as the test, with loadContent as the worker's task.
		new Thread(new LoadDetailContentRunnable(this, new DetailContentHandler(this))).start();
	}

	/** Close without saving. */
	void closeWithoutSaving() {
		finish();
	}

	/**
	 * Runs on the worker thread. On failure it sends what 0 with the result's message, or "" when
	 * there is none; on success it sends what 1 with HTML.
	 */
	void digestTestPage(Handler handler) {
		DigestResult result = new ArticleDigester(this, testDigester).digestPage(testDigester.getUrlForTest());
		Message msg = handler.obtainMessage(0, result.getMessage() == null ? "" : result.getMessage());
		if (result.isSuccess()) {
			StringBuffer html = new StringBuffer();
			// An image with a non-empty URL goes before the content, with its caption in a
			// paragraph: URL a.jpg, caption Cap and content <p>x</p> give <img
			// src="a.jpg"/><p>Cap</p><p>x</p>.
			if (result.getImageUrl() != null && result.getImageUrl().length() > 0) {
				html.append("<img src=\"").append(result.getImageUrl()).append("\"/><p>")
						.append(result.getImageCaption()).append("</p>");
			}
			// The message object is the StringBuffer itself, not a String.
			msg = handler.obtainMessage(1, html.append(result.getContent()));
		}
		handler.sendMessage(msg);
	}

	void loadContent(Handler handler) {
		String url = testDigester.getUrlForTest();
		// A blank encoding uses the two-argument fetchPage; otherwise the typed encoding is passed
		// as well.
		StringBuffer page = StringUtils.isBlank(testDigester.getEncoding())
				? PageFetcher.fetchPage(url, testDigester.getUserAgent())
				: PageFetcher.fetchPage(url, testDigester.getUserAgent(), testDigester.getEncoding());
		// Always sent as what 1, whatever fetchPage returned.
		handler.sendMessage(handler.obtainMessage(1, page));
	}

	void dismissKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home leaves without saving, as closeWithoutSaving does.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
