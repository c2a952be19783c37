package cn.nortaro.newsreader.fragments;

import android.speech.tts.TextToSpeech;

class TtsInitListener implements TextToSpeech.OnInitListener {
		
	TtsInitListener(ArticleFragment fragment) {
		this.fragment = fragment;
	}
	
	final ArticleFragment fragment;
	
	@Override
	//  This is the callback which is called when the initialization
	// of the TTS engine is complete.
	public void onInit(int status) {
		// The message what 1 carries the TTS init status in arg1 to the fragment's handler.
		fragment.handler.obtainMessage(
			1,
			status, 0).sendToTarget();
	}
}
