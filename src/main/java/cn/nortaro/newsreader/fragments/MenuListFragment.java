/*
 * Shows the side menu of app actions as a list and turns each click into an activity launch, a
 * confirmation dialog or a call on the host activity. Every click also posts delayedTask, which
 * closes the menu 50 ms later through the host's ResultListener. The backup and clear-data
 * listeners start background tasks that report back through dataCallback and progressCallback.
 */
package cn.nortaro.newsreader.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.nortaro.newsreader.AboutActivity;
import cn.nortaro.newsreader.DownloadQueueListActivity;
import cn.nortaro.newsreader.R;
import cn.nortaro.newsreader.SettingsActivity;
import cn.nortaro.newsreader.WebPageDigesterListActivity;
import cn.nortaro.newsreader.backup.TaskCallback;
import cn.nortaro.newsreader.dialog.ResultListener;
import cn.nortaro.newsreader.util.AppUtils;

import com.Zxing.CaptureActivity;

public class MenuListFragment extends ListFragment
{
	/**
	 * One instance is reused by every click to close the menu.
	 */
	Runnable delayedTask = new DeferredMenuTask(this);
	/**
	 * The host activity, cast in onAttach; used to close the menu, quit and report task results.
	 */
	ResultListener clickHandler;

	/**
	 * Used by ExportDataListener to forward the export result to the host.
	 */
	TaskCallback dataCallback = new FragmentDataCallback(this);
	/**
	 * Used by the clear-data listeners to tell the host whether all data was cleared.
	 */
	ContextProvider progressCallback = new MenuProgressCallback(this);

	/**
	 * Shows the scanned text from the qrcode extra as a toast. Any exception, such as one from a
	 * null data intent, is caught, and nothing is shown.
	 */
	public synchronized void onActivityResult(final int requestCode,
		int resultCode, final Intent data)
	{
		// 20 is the request code used to start the QR scanner.
		if (resultCode == Activity.RESULT_OK && requestCode == 20)
		{
			try
			{
				String contents = data.getStringExtra("qrcode");
				AppUtils.showToastText(getActivity(), contents);
			}
			catch (Exception e)
			{
			}
		}
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Rows appear in the order they are added; the string id passed to each entry is the value
		// onListItemClick switches on.
		MenuAdapter menuAdapter = new MenuAdapter(this, getActivity());
		menuAdapter.add(new MenuEntry(this, R.string.video_download_queue,
				R.drawable.icon_menu_download_quque));
		menuAdapter.add(new MenuEntry(this, R.string.backup,
				R.drawable.ic_menu_export));
		menuAdapter.add(new MenuEntry(this, R.string.restore,
				R.drawable.ic_menu_import));
		menuAdapter.add(new MenuEntry(this, R.string.clear_all_data,
				R.drawable.ic_menu_clear_data));

		menuAdapter.add(new MenuEntry(this, R.string.menu_settings,
				R.drawable.ic_menu_setting));
		menuAdapter.add(new MenuEntry(this, R.string.menu_digester,
				R.drawable.ic_menu_digesters));
		menuAdapter.add(new MenuEntry(this, R.string.menu_scan_qrcode,
				R.drawable.ic_menu_qrcode));
		menuAdapter.add(new MenuEntry(this, R.string.menu_about,
				R.drawable.ic_menu_about));
		menuAdapter.add(new MenuEntry(this, R.string.menu_quit,
				R.drawable.ic_menu_exit));

		setListAdapter(menuAdapter);
	}

	/**
	 * Fails fast with a ClassCastException naming the activity when the host does not implement
	 * ResultListener.
	 */
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			clickHandler = ((ResultListener) activity);
			return ;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException((new StringBuilder())
					.append(activity.toString())
					.append(" must implement ResultListener")
					.toString());
		}
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		// With a null root, the inflated layout is returned unattached, and the fragment machinery
		// attaches it.
		return inflater.inflate(R.layout.list_menu, null);
	}

	public void onListItemClick(ListView listView, View clickedView, int position,
			long id)
	{
		// Each menu row is tagged with its title string resource id
		int menuId = Integer.valueOf(clickedView.getTag().toString());

		// clickHandler.closeMenu runs 50 ms after any click, whichever row was chosen.
		new Handler().postDelayed(this.delayedTask, 50L);

		// Clear, restore and backup only open a confirmation dialog, and the chosen button's
		// listener does the work. Any id not listed does nothing beyond closing the menu.
		switch (menuId)
		{
		default:
			break;
		case R.string.video_download_queue:
			startActivity(new Intent(getActivity(),
					DownloadQueueListActivity.class));
			break;
		case R.string.clear_all_data:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setMessage(getText(R.string.msg_warning_delete_all_data));
			builder.setTitle(getText(R.string.title_warning));
			builder.setPositiveButton(getText(android.R.string.yes),
					new ClearDataConfirmListener(this));
			builder.setNegativeButton(getText(android.R.string.no),
					new DismissDialogListener(this));
			builder.create().show();
			break;
		}
		case R.string.restore:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setMessage(getText(R.string.msg_warning_restore_data));
			builder.setTitle(getText(R.string.title_warning));
			builder.setPositiveButton(getText(android.R.string.yes),
					new ImportDataListener(this));
			builder.setNegativeButton(getText(android.R.string.no),
					new CancelDialogListener(this));
			builder.create().show();
		}

			break;
		// Yes starts the export through ExportDataListener; no uses CancelBackupListener, which
		// only dismisses the dialog.
		case R.string.backup:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setMessage(getText(R.string.msg_warning_export_data));
			builder.setTitle(getText(R.string.title_warning));
			builder.setPositiveButton(getText(android.R.string.yes),
					new ExportDataListener(this));
			builder.setNegativeButton(getText(android.R.string.no),
					new CancelBackupListener(this));
			builder.create().show();
			break;
		}

		case R.string.menu_settings:
		{
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		}
		case R.string.menu_about:
		{
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		}
		case R.string.menu_quit:
		{
			// Quitting is left to the host activity.
			clickHandler.quit();
			break;
		}
		case R.string.menu_scan_qrcode:
		{
			Intent openCameraIntent = new Intent(getActivity(),
					CaptureActivity.class);
			// Started through the activity with request code 20, the value checked in
			// onActivityResult.
			getActivity().startActivityForResult(openCameraIntent, 20);
			break;
		}
		case R.string.menu_digester:
		{
			startActivity(new Intent(getActivity(),
					WebPageDigesterListActivity.class));
			break;
		}
		}
	}

	/**
	 * Offers two ways to clear: the positive button clears news only through
	 * ClearNewsConfirmListener, and the negative clears all data through ClearAllConfirmListener.
	 * Both start ClearAllDataTask and report through progressCallback.
	 */
	final void showClearDataDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getText(R.string.msg_please_select));
		builder.setTitle(getText(R.string.title_clear_data));
		builder.setPositiveButton(getText(R.string.button_clear_news_only),
				new ClearNewsConfirmListener(this));
		builder.setNegativeButton(getText(R.string.button_clear_all_data),
				new ClearAllConfirmListener(this));
		builder.create().show();
	}
}
