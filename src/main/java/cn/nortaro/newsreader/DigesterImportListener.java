/*
 * Imports a web page digester from a JSON payload when the user confirms a dialog. It parses the
 * nested object, stores it as a user digester and opens its detail screen with the new record id;
 * any failure is logged and shown as a toast.
 */
package cn.nortaro.newsreader;

import android.content.DialogInterface;
import android.content.Intent;

import cn.nortaro.mentity.util.JSONHelper;
import cn.nortaro.newsreader.dd.dao.impl.WebPageDigesterDaoImpl;
import cn.nortaro.newsreader.dd.model.WebPageDigester;
import cn.nortaro.newsreader.util.AppUtils;

import org.json.JSONObject;

class DigesterImportListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    private final JSONObject json;

    DigesterImportListener(MainActivity main, JSONObject json) {
        activity = main;
        this.json = json;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The payload must carry the model under the "Json" key; if it is absent,
            // getJSONObject throws and the catch reports it.
            JSONObject model = json.getJSONObject("Json");
            WebPageDigester digester = JSONHelper.parseObject(model, WebPageDigester.class);
            digester.setDigesterType("USER");
            WebPageDigesterDaoImpl dao = new WebPageDigesterDaoImpl(activity);
            // The value returned by insert is converted through its string form, so it must print
            // as an int-range integer; otherwise Integer.valueOf throws and the detail screen is
            // not opened.
            int id = Integer.valueOf(String.valueOf(dao.insert(digester)));
            Intent intent = new Intent(activity, WebPageDigesterDetailActivity.class);
            intent.putExtra("RecordId", id);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logError("Import digester from qr code", e);
            AppUtils.showToastText(activity, AppUtils.errorMessage(e));
        }
    }

}
