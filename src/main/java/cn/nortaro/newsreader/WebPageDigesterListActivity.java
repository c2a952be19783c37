/*
 * Lists the stored web page digesters and lets the user add, delete or share them. The list lives
 * in the static digesters field. It is loaded from WebPageDigesterDaoImpl in onCreate, and again
 * when the detail activity returns RESULT_OK for request 10. The adapter, item listener and
 * context-menu listener all receive this activity. Context-menu positions index straight into
 * digesters, so the list must stay in the same order as the rows shown.
 */
package cn.nortaro.newsreader;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.nortaro.newsreader.dd.dao.impl.WebPageDigesterDaoImpl;
import cn.nortaro.newsreader.dd.model.WebPageDigester;
import cn.nortaro.newsreader.util.StringUtils;
import cn.nortaro.newsreader.util.AppUtils;

import com.Zxing.QRCodeEncoder;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebPageDigesterListActivity extends SherlockFragmentActivity {
	WebPageDigesterDaoImpl digesterDao;
	private ListView listView;
	DigesterListAdapter adapter;
	/**
	 * Static, so it outlives any one activity instance; onCreate and onActivityResult replace it.
	 */
	static List<WebPageDigester> digesters = new ArrayList<WebPageDigester>();
	/**
	 * Posted 500 ms after a successful reload.
	 */
	Runnable refreshRunnable = new DigesterListRefreshRunnable(this); 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_digester_list);
			digesterDao = new WebPageDigesterDaoImpl(this);	
			listView = (ListView)findViewById(android.R.id.list); 
			digesters = digesterDao.find();
			adapter = new DigesterListAdapter(this, this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new DigesterItemClickListener(this));
			listView.setOnCreateContextMenuListener(new DigesterContextMenuListener(this));		
		} catch (Exception e) {
			// A setup failure is logged and shown as a toast, and the activity stays open with
			// whatever was built.
			e.printStackTrace();
			AppUtils.logError("WebPageDigester List", e);	
			AppUtils.showToastText(this, AppUtils.errorMessage(e));
		}		
	}
	
	@Override
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10 with RESULT_OK triggers a reload. The refresh is posted 500 ms
		// later on a new Handler bound to the calling thread's looper. If reloading throws, the
		// error is ignored and the old list remains.
		if ((resultCode == RESULT_OK) && (requestCode == 10)) {
			try {
				digesters = digesterDao.find();
				Handler handler = new Handler();
				handler.postDelayed(refreshRunnable, 500);
			} catch(Exception e) {}
		}
	}   

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo(); 
		// A digester of type "SYS" is marked here so that it cannot be deleted.
		int digesterId = digesters.get(info.position).getId();
		boolean isSysDigester = digesters.get(info.position).getDigesterType().equals("SYS");
		
		switch (item.getItemId()) {
	        // Item 60 deletes: on yes, DeleteDigesterDialogListener receives the digester id; no
	        // goes to DismissDigesterDialogListener.
	        case 60:
	        	if (isSysDigester) {
	        		AppUtils.showToast(this, R.string.msg_cannot_remove_sys_digester);
	        	} else {            		
            		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            		alertDialog.setMessage(getText(R.string.msg_confirm_to_delete_digester));
            		alertDialog.setTitle("Warning");
            		alertDialog.setPositiveButton(getText(android.R.string.yes), new DeleteDigesterDialogListener(this, digesterId));
            		alertDialog.setNegativeButton(getText(android.R.string.no), new DismissDigesterDialogListener(this));
            		AlertDialog dialogAlert = alertDialog.create();
            		dialogAlert.show();               		
	        	}    		
	            return true;
	        // Item 70 shares the digester as a QR code image.
	        case 70: {
	        	String digesterData = digesters.get(info.position).toJsonString();
	        	String digesterName = digesters.get(info.position).getDescription();
	        	// Falls back to the name when no description is set.
	        	if (digesterName == null) {
	        		digesterName = digesters.get(info.position).getName();
	        	}
	        	
	        	// An empty JSON string is rejected with a toast and no code is made.
	        	if (!digesterData.equals("")) {
		        	try {
			        	JSONObject digesterDataObject = new JSONObject();
			        	digesterDataObject.put("Source", "Norvale News Reader");
			        	digesterDataObject.put("Type", "Digester");
			        	digesterDataObject.put("Description", digesterName);
			        	digesterDataObject.put("Json", new JSONObject(digesterData));
			        	
			            Bitmap b = QRCodeEncoder.encode(StringUtils.compress(digesterDataObject.toString()), 350);
			            FileOutputStream out = new FileOutputStream(AppConfig.TEMP_DIR + "QR.png");
			            b.compress(Bitmap.CompressFormat.PNG, 90, out);
			            out.close();
			            Intent intent = new Intent(Intent.ACTION_SEND );
			            intent.setType("image/*");
			            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + AppConfig.TEMP_DIR + "QR.png"));
			            startActivity(Intent.createChooser(intent, getText(R.string.msg_share_digester)));
		        	} catch (Exception e) {
		        		e.printStackTrace();
		        		AppUtils.showToastText(this, AppUtils.errorMessage(e));			        		
		        	}   
	        	} else {
	        		AppUtils.showToastText(this, "Text can not be empty");	        		
	        	}
	            
	            return true;		        	
	        }               
	        default:
	            return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Returning true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.digester_menu, menu);		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuItemAdd:
			Intent intent = new Intent(this, WebPageDigesterDetailActivity.class);
			// Request code 10 is the one onActivityResult checks before reloading.
			startActivityForResult(intent, 10);
			return true;
		case R.id.menuItemImport:
			
			return true;
	    default:
	    	return super.onOptionsItemSelected(item);
		}
	}	
}
