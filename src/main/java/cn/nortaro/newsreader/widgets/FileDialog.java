package cn.nortaro.newsreader.widgets;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.nortaro.newsreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder chooser. Extras in: START_PATH, SELECTION_MODE (0 returns a typed name without creating
 * it, otherwise the folder is created) and FORMAT_FILTER (storage roots, listed when they exist).
 * Result: RESULT_PATH.
 */
public class FileDialog extends ListActivity {
    EditText fileNameInput;
    File selectedFile;
    int selectionMode;
    String currentPath;
    private String[] roots;
    private final List<File> files = new ArrayList<File>();
    private View selectBar;
    private View nameBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_dialog);
        selectionMode = getIntent().getIntExtra("SELECTION_MODE", 0);
        roots = getIntent().getStringArrayExtra("FORMAT_FILTER");
        fileNameInput = (EditText) findViewById(R.id.file_dialog_name);
        selectBar = findViewById(R.id.file_dialog_select_bar);
        nameBar = findViewById(R.id.file_dialog_name_bar);
        findViewById(R.id.file_dialog_new).setOnClickListener(new NewFolderClickListener(this));
        findViewById(R.id.file_dialog_select).setOnClickListener(new ConfirmClickListener(this));
        findViewById(R.id.file_dialog_create).setOnClickListener(new SubmitClickListener(this));
        findViewById(R.id.file_dialog_cancel).setOnClickListener(new CancelNameClickListener(this));
        String start = getIntent().getStringExtra("START_PATH");
        // A missing start path, or one that is not a folder, falls back to the file system root.
        loadFileList(start != null && new File(start).isDirectory() ? start : "/");
    }

    /**
     * Lists the existing storage roots, the parent folder ("..") and the sub-folders of path, and
     * makes path the selected folder.
     */
    void loadFileList(String path) {
        File dir = new File(path);
        currentPath = dir.getPath();
        selectedFile = dir;
        files.clear();
        // files and names are filled in step: list row i opens files.get(i), so both must always
        // be added together.
        List<String> names = new ArrayList<String>();
        if (roots != null) {
            for (String root : roots) {
                // The folder being shown is not listed among the roots, so it never appears as its
                // own entry.
                if (new File(root).isDirectory() && !root.equals(currentPath)) {
                    files.add(new File(root));
                    names.add(root);
                }
            }
        }
        // At the file system root there is no parent, so there is no ".." row.
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            names.add("..");
        }
        // listFiles gives null when the folder cannot be read; the list then holds only roots and
        // "..".
        File[] children = dir.listFiles();
        if (children != null) {
            // File order compares paths, so the sub-folders come out sorted by name.
            Arrays.sort(children);
            for (File f : children) {
                if (f.isDirectory()) {
                    files.add(f);
                    names.add(f.getName() + "/");
                }
            }
        }
        ((TextView) findViewById(R.id.file_dialog_path)).setText(currentPath);
        // The adapter gets a new list of names on every load.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Every row is a folder, so a click always moves into it and makes it the selected folder.
        loadFileList(files.get(position).getPath());
    }

    /** Shows the name field for a new folder in place of the select buttons. */
    void showNameInput(View v) {
        selectBar.setVisibility(View.GONE);
        nameBar.setVisibility(View.VISIBLE);
    }

    /** Goes back from the name field to browsing. */
    void hideNameInput(View v) {
        nameBar.setVisibility(View.GONE);
        selectBar.setVisibility(View.VISIBLE);
    }
}
