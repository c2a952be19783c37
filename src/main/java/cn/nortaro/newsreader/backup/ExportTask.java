package cn.nortaro.newsreader.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.util.AppUtils;

/**
 * Runs a full export off the UI thread and reports the outcome to the callback; the String params
 * are passed through but not read.
 */
public class ExportTask extends AsyncTask<String, Integer, Boolean> {

    private final Context context;
    private final ProgressDialog progressDialog;
    private TaskCallback callback;

    private Object error;

    @SuppressWarnings("unused")
    private ExportTask() {
        this.context = null;
        this.progressDialog = null;
    }

    public ExportTask(TaskCallback callback) {
        this.callback = callback;
        this.context = callback.getContext();

        // An application context cannot host a dialog, so no progress dialog is created and the
        // task then only calls back when it ends.
        if ((context == context.getApplicationContext())) {
            this.progressDialog = null;
        } else {
            this.progressDialog = new ProgressDialog(context);
        }
    }

    // can use UI thread here
    @Override
    protected void onPreExecute() {
        if (this.progressDialog != null) {
            try {
                this.progressDialog.setMessage(context.getString(R.string.msg_export));
                this.progressDialog.show();
            } catch (Throwable t) {
                AppUtils.logError("Export data", t);
            }
        }
    }

    /**
     * Returns false, keeping the error for the result toast, when exportAll fails.
     */
    protected Boolean exportData(String... params) {
        try {
            DataBackup.exportAll(context, "UserExp");
        } catch (Exception e) {
            error = AppUtils.errorMessage(e);
            return false;
        }
        return true;
    }

    // automatically done on worker thread (separate from UI thread)
    @Override
    protected Boolean doInBackground(String... params) {
        return exportData(params);
    }

    /**
     * The toast runs only when a dialog exists; application-context callers get just the callback.
     */
    protected void showResult(Boolean successful) {
        if (this.progressDialog != null) {
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }

                callback.onFinished(successful);

                if (error == null) {
                    Toast.makeText(context, R.string.msg_export_successful, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, new StringBuilder().append(context.getString(R.string.msg_export_failed)).append(error).toString(), Toast.LENGTH_SHORT).show();
                }
            } catch (Throwable t) {
                AppUtils.logError("Import callback not attachted anymore...", t);
            }
        } else {
            callback.onFinished(successful);
        }
    }

    // can use UI thread here
    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

}
