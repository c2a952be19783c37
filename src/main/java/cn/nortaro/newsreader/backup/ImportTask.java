package cn.nortaro.newsreader.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.util.AppUtils;

/**
 * Mirror of ExportTask for restoring the backup files; params are passed through unused.
 */
public class ImportTask extends AsyncTask<String, Integer, Boolean> {

	private final Context context;
	private final ProgressDialog progressDialog;
	private TaskCallback callback;
	
	private Object error;
	
	@SuppressWarnings("unused")
	private ImportTask() {
		this.context = null;
		this.progressDialog = null;
	}
	
	public ImportTask(TaskCallback callback){
		this.callback = callback;
		this.context = callback.getContext();
		
		// No dialog for an application context, which also suppresses the toast in showResult.
		if ((context == context.getApplicationContext())){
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
				this.progressDialog.setMessage(context.getString(R.string.msg_import));
				this.progressDialog.show();
			} catch(Throwable t){
				AppUtils.logError("Import data", t);
			}
		}
	}
		
	/**
	 * A failed batch insert is toasted inside importAll; a file that can't be read or parsed
	 * returns false, keeping the error for the result toast.
	 */
	protected Boolean importData(String... params) {
		try {
			DataBackup.importAll(context, "UserExp");
		} catch (Exception e) {
			error = AppUtils.errorMessage(e);
			return false;
		}
		
		return true;
	}
	
	// automatically done on worker thread (separate from UI thread)
	@Override
	protected Boolean doInBackground(String... params) {
		return importData(params);
	}

	protected void showResult(Boolean successful){
		// Without a dialog only the callback runs.
		if (this.progressDialog != null) {
			try {
				if (this.progressDialog.isShowing())
					this.progressDialog.dismiss();
				
				callback.onFinished(successful);
				
				if (error == null) {
					Toast.makeText(context, R.string.msg_import_successful, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context,
							new StringBuilder().append(context.getString(R.string.msg_import_failed)).append(error).toString(),
							Toast.LENGTH_SHORT).show();
				}
			} catch(Throwable t){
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
