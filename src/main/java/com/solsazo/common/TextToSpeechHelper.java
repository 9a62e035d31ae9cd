/*
 * Drives the platform speech engine in three steps: a data check started for a result, creating
 * the engine from the activity's answer, and setting the language once the engine reports it is
 * ready. The engine is held in a static field, so speak works from anywhere once it exists. The
 * last helper to make an engine or call cleanUp decides which engine that is.
 */
package com.solsazo.common;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks text in one language through Android's speech engine, once its data check has passed.
 */
public class TextToSpeechHelper implements TextToSpeech.OnInitListener
{
	/**
	 * Shared by all instances; a new passed check replaces it, and cleanUp clears it for everyone.
	 */
	private static TextToSpeech textToSpeech;
	private Activity activity;
	private Locale locale;

	public TextToSpeechHelper(Activity activity, Locale locale)
	{
		this.activity = activity;
		this.locale = locale;
	}

	/**
	 * Asks the engine whether its speech data is installed; the answer comes to the activity's
	 * onActivityResult under requestCode.
	 */
	public void checkTextToSpeech(int requestCode)
	{
		activity.startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), requestCode);
	}

	/**
	 * On a passed check the engine is made; otherwise the screen that installs the data is started.
	 */
	public void createTextToSpeechInstance(int resultCode)
	{
		if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
		{
			textToSpeech = new TextToSpeech(activity, this);
		}
		else
		{
			activity.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
		}
	}

	@Override
	public void onInit(int status)
	{
		if (status == TextToSpeech.SUCCESS)
		{
			textToSpeech.setLanguage(locale);
		}
	}

	public static void speak(String text)
	{
		// Before a passed check, or after cleanUp, speaking does nothing.
		if (textToSpeech != null)
		{
			// QUEUE_FLUSH drops anything still being spoken.
			textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
		}
	}

	public void cleanUp()
	{
		if (textToSpeech != null)
		{
			textToSpeech.shutdown();
			textToSpeech = null;
		}
	}
}
