/*
 * Reschedules the service's refresh alarm whenever any shared preference changes, whatever key
 * changed.
 */
package cn.nortaro.newsreader.service;

import android.content.SharedPreferences;

class PreferenceChangeListener implements
		SharedPreferences.OnSharedPreferenceChangeListener{

	final ResourceService service;

	PreferenceChangeListener(ResourceService service) {
		this.service = service;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		this.service.scheduleRefresh();
	}

}
