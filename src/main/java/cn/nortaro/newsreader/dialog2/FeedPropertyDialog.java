/*
 * Shows a full-screen form for adding a feed (when the given feed is null) or editing an existing
 * one, and writes the result through FeedDaoImpl. onCreate finds the views, fills the category
 * spinner from the database, sets up the fixed download-limit and life-time choices, and then
 * either applies the add defaults or copies the feed's values into the form. Small listener
 * classes in this package handle each button and call back into the package-private members here,
 * such as saveFeed, loadCategories, showTemplateChooser, categorySpinner, categoryIds and
 * templateEdit. After a successful save the FeedSavedListener is told and the dialog closes.
 */
package cn.nortaro.newsreader.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.dd.dao.impl.FeedCategoryDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.model.Feed;
import cn.nortaro.newsreader.dd.model.FeedCategory;
import cn.nortaro.newsreader.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedPropertyDialog extends Dialog {
    /**
     * Category names shown in the spinner, kept index-aligned with categoryIds so one spinner
     * position picks both a name and an id.
     */
    private String[] categoryNames;
    private ArrayAdapter<String> categoryAdapter;
    private ArrayAdapter<String> downloadLimitAdapter;
    private ArrayAdapter<String> lifeTimeAdapter;
    private EditText titleEdit;
    private EditText urlEdit;
    private Spinner downloadLimitSpinner;
    private Spinner lifeTimeSpinner;
    private Spinner listModeSpinner;
    private Button okButton;
    private Button cancelButton;
    private Button digesterButton;
    private ImageButton addCategoryButton;
    /**
     * TemplateItemClickListener writes the chosen template path straight into this field.
     */
    EditText templateEdit;
    private ImageButton templateButton;
    /**
     * NewCategoryDialogListener reselects this spinner after a category is added.
     */
    Spinner categorySpinner;
    /**
     * Labels double as stored values: position 0 means no limit and saves as -1; every other label
     * is parsed as an integer, e.g. position 3 saves 30.
     */
    private final String[] downloadLimitValues = { "Unlimit", "10", "20", "30",
            "50", "100" };
    /**
     * Same scheme as downloadLimitValues: position 0 saves -1, and position 4, for example, saves
     * 5.
     */
    private final String[] lifeTimeValues = { "Forever", "1", "2", "3", "5",
            "10", "20", "30", "100" };

    private final FeedSavedListener listener;
    final Context context;
    /**
     * Null while adding a new feed; otherwise the feed whose values fill the form and whose id is
     * passed on save.
     */
    final Feed feed;

    public FeedPropertyDialog(Context context, Feed feed,
            FeedSavedListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.feed = feed;
        this.listener = listener;
    }

    /**
     * Collects HTML template files from the shared template folder first and then the user folder,
     * one level deep, matching the extension case-insensitively, so "News.HTM" is kept. Each path
     * has AppConfig.ROOT_DIR_SLASH removed; replaceAll treats that value as a regular expression
     * and removes every occurrence, not only a leading one.
     */
    private List<String> listTemplateFiles() {
        File dir;
        List<String> files = new ArrayList<String>();
        dir = new File(AppConfig.TEMPLATE_DIR);
        for (File f : dir.listFiles()) {
            if (f.isFile()
                    && (f.getName().toLowerCase().endsWith("html") || f.getName()
                            .toLowerCase().endsWith("htm"))) {
                files.add(f
                        .getPath()
                        .replaceAll(
                                AppConfig.ROOT_DIR_SLASH,
                                ""));
            }
        }
        dir = new File(AppConfig.USER_TEMPLATE_DIR);
        for (File f : dir.listFiles()) {
            if (f.isFile()
                    && (f.getName().toLowerCase().endsWith("html") || f.getName()
                            .toLowerCase().endsWith("htm"))) {
                files.add(f
                        .getPath()
                        .replaceAll(
                                AppConfig.ROOT_DIR_SLASH,
                                ""));
            }
        }
        return files;
    }

    /**
     * Reads every field before validating, so a non-numeric list-mode value throws and lands in
     * the catch, which logs it and shows the message while the dialog stays open. Checks run in
     * the order title, URL, category; the first blank one shows its toast and nothing is saved.
     */
    void saveFeed(View v) {
        FeedDaoImpl dao = null;
        try {
            dao = new FeedDaoImpl(context);
            String url = urlEdit.getText().toString().trim();
            String name = titleEdit.getText().toString().trim();
            String categoryName = categoryNames[categorySpinner
                    .getSelectedItemPosition()].trim();
            String template = templateEdit.getText().toString().trim();
            String listModeName = v
                    .getContext()
                    .getResources()
                    .getStringArray(R.array.feed_list_mode_value)[listModeSpinner
                    .getSelectedItemPosition()];
            int downloadLimit = downloadLimitSpinner
                    .getSelectedItemPosition() > 0 ? Integer
                    .valueOf(downloadLimitValues[downloadLimitSpinner
                            .getSelectedItemPosition()]) : -1;
            int articleLifeTime = lifeTimeSpinner.getSelectedItemPosition() > 0 ? Integer
                    .valueOf(lifeTimeValues[lifeTimeSpinner
                            .getSelectedItemPosition()]) : -1;
            int listMode = Integer.valueOf(listModeName);
            if (name.length() == 0) {
                AppUtils.showToast(context,
                        R.string.msg_feed_title_cannot_blank);
            } else if (url.length() == 0) {
                AppUtils.showToast(context, R.string.msg_feed_url_cannot_blank);
            } else if (categoryName.length() == 0) {
                AppUtils.showToast(context,
                        R.string.msg_feed_category_cannot_blank);
            } else {
                int id = this.feed != null ? this.feed.getId() : -1;
                dao.addOrUpdate(context, id, categoryName, name, url, downloadLimit,
                        articleLifeTime, listMode, template);
                // The listener receives the Feed given to the constructor, which is null when a
                // feed was added.
                listener.onFeedSaved(feed);
                AppUtils.showToast(context, R.string.msg_feed_saved_successfully);
                dismiss();
            }
        } catch (Exception e) {
            AppUtils.logError("Add or Edit Feed", e);
            AppUtils.showToastText(context, AppUtils.errorMessage(e));
        }
    }

    /**
     * Copies the feed's values into the form; runs only when feed is non-null and after
     * loadCategories, because the category lookup walks categoryIds.
     */
    private void populateFields() {
        setTitle(R.string.title_edit_feed);
        titleEdit.setText(feed.getName());
        templateEdit.setText(feed.getTemplateFile());
        int index = 0;
        // A category id not found in categoryIds leaves the spinner on its current position.
        for (int catId : categoryIds) {
            if (catId == feed.getCategoryId()) {
                categorySpinner.setSelection(index);
                break;
            } 
            index++;
        }
        if (feed.getDownloadLimit() > 0) {
            index = 0;
            for (String s : downloadLimitValues) {
                // index > 0 is tested first so the non-numeric label at position 0 is never
                // parsed. For a limit of 50 the loop stops at position 4; an unlisted value such
                // as 25 leaves the spinner unchanged.
                if (index > 0
                        && Integer.valueOf(s).intValue() == feed
                                .getDownloadLimit()) {
                    downloadLimitSpinner.setSelection(index);
                    break;
                }
                index++;
            }
        }
        if (feed.getArticleLifeTime() > 0) {
            index = 0;
            for (String s : lifeTimeValues) {
                if (index > 0
                        && Integer.valueOf(s).intValue() == feed
                                .getArticleLifeTime()) {
                    lifeTimeSpinner.setSelection(index);
                    break;
                }
                index++;
            }
        }
        String[] feedListModeValue = getContext().getResources()
                .getStringArray(R.array.feed_list_mode_value);
        // The list mode follows the same pattern: values of 0 or less keep the current selection,
        // and position 0 is never parsed.
        if (feed.getListMode() > 0) {
            index = 0;
            for (String s : feedListModeValue) {
                if (index > 0
                        && Integer.valueOf(s).intValue() == feed.getListMode()) {
                    listModeSpinner.setSelection(index);
                    break;
                }
                index++;
            }
        }
        // A life time of 0 gets the same position as a new feed, 2, which holds the label "2".
        if(feed.getArticleLifeTime() == 0){
            lifeTimeSpinner.setSelection(2);
        }
        //download limit of 0 selects the second entry ("10")
        if(feed.getDownloadLimit() == 0){
            downloadLimitSpinner.setSelection(1);
        }
        urlEdit.setText(feed.getUrl());
        int urlLength = feed.getUrl().length();
        if(urlLength > 0){
            // Puts the cursor after the last character of the URL.
            urlEdit.setSelection(urlLength);
        }
    }

    int[] categoryIds;

    /**
     * Rebuilds categoryNames, categoryIds and the spinner adapter from the category table; called
     * from onCreate and again after a category is inserted. With no rows, a single "others" entry
     * with id 999 stands in, so the spinner is never empty and position 0 always exists.
     */
    final void loadCategories() {
        FeedCategoryDaoImpl catDao = new FeedCategoryDaoImpl(context);
        List<FeedCategory> cats = catDao.find();
        int cnt = cats.size();
        if (cnt > 0) {
            categoryNames = new String[cnt];
            categoryIds = new int[cnt];
            for (int i = 0; i < cnt; i++) {
                categoryNames[i] = cats.get(i).getName();
                categoryIds[i] = cats.get(i).getId();
            }
        } else {
            // default category
            categoryNames = new String[1];
            categoryIds = new int[1];
            categoryNames[0] = "others";
            categoryIds[0] = 999;
        }
        categoryAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, categoryNames);
        categoryAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);

    }
    /**
     * The chooser and TemplateItemClickListener share templatesArray, so the tapped row index maps
     * straight to a path.
     */
    protected void showTemplateChooser(String template) {
        List<String> templates = listTemplateFiles();
        String[] templatesArray = templates.toArray(new String[] {});
        DialogInterface.OnClickListener chooseTemplateAction = new TemplateItemClickListener(
                this, templatesArray);
        new AlertDialog.Builder(context).setCancelable(true)
                .setTitle(context.getString(R.string.select_template))
                .setItems(templatesArray, chooseTemplateAction).show();
    }
    /**
     * Order matters: views are looked up before loadCategories and populateFields use them, and
     * each adapter is set before any setSelection call picks a position in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feed_property);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Stretches the dialog window to fill the screen in both directions.
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        this.getWindow().setAttributes(params);
        titleEdit = (EditText) findViewById(R.id.feed_title);

        urlEdit = (EditText) findViewById(R.id.feed_url);
        templateEdit = (EditText) findViewById(R.id.feed_display_template);
        categorySpinner = (Spinner) findViewById(R.id.feed_category);
        downloadLimitSpinner = (Spinner) findViewById(R.id.feed_download_limit);
        lifeTimeSpinner = (Spinner) findViewById(R.id.feed_article_life_time);
        listModeSpinner = (Spinner) findViewById(R.id.feed_list_mode);
        
        loadCategories();
        downloadLimitAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, downloadLimitValues);
        downloadLimitAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        downloadLimitSpinner.setAdapter(downloadLimitAdapter);
        lifeTimeAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, lifeTimeValues);
        lifeTimeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lifeTimeSpinner.setAdapter(lifeTimeAdapter);
        // A new feed starts at position 1 ("10") for the download limit and position 2 ("2") for
        // life time.
        if (feed == null) {
            setTitle(R.string.title_add_feed);
            downloadLimitSpinner.setSelection(1);
            lifeTimeSpinner.setSelection(2);
        } else {
            populateFields();
        }
        okButton = (Button) findViewById(R.id.dialog_button_ok);
        okButton.setOnClickListener(new OkClickListener(this));
        cancelButton = (Button) findViewById(R.id.dialog_button_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        addCategoryButton = (ImageButton) findViewById(R.id.btn_add_feed_category);
        addCategoryButton.setOnClickListener(new AddCategoryClickListener(this));
        digesterButton = (Button) findViewById(R.id.dialog_button_digester);
        // Digesters need a saved feed id, so the button is hidden while adding a feed (a search
        // result comes with id -1).
        if (feed == null || feed.getId() == -1) {
            digesterButton.setVisibility(View.GONE);
        } else {
            digesterButton.setOnClickListener(new DigesterClickListener(this));
        }
        templateButton = (ImageButton) findViewById(R.id.btn_select_template);
        templateButton.setOnClickListener(new TemplateClickListener(this));
    }

}
