/*
 * Speaks phrases sent by the SMS receiver, then plays the chosen ringtone. Start requests that
 * arrive before the TextToSpeech engine has initialised are queued in waiting. onInit sets waiting
 * to null and replays them through onStart, so later requests are handled directly. For each
 * request it sets the language from keuze_taal, speaks only in normal ringer mode, polls until
 * speaking ends, and then plays ringtonePref.
 */
package be.tc.smsvn.listener;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class TextToSpeechService extends Service implements TextToSpeech.OnInitListener {

	/**
	 * Created once in onCreate and shared by all requests.
	 */
	private TextToSpeech tts = null;
	private AudioManager am;
	/**
	 * Non-null means the engine is still initialising; null marks it ready, and this is the only
	 * readiness flag.
	 */
	private ArrayList<Intent> waiting = new ArrayList<>();
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * One engine serves every start request; requests wait for onInit, which ignores its status.
	 */
	@Override
	public void onCreate() 
	 {
		super.onCreate();
		Log.d("TC","onCreate");
		
		//AudioManager
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		//Text2Speech-Engine
		tts = new TextToSpeech(this, this);
	 }
	 
	@Override
	public void onStart(Intent intent, int startId) 
	 {
		Log.d("TC","onCreate");

	  // While waiting is non-null, intents are only stored, and onStart runs again for them from
	  // onInit.
	  if (waiting != null)
	   waiting.add(intent);
	  else if (intent != null)
		{
		  if (intent.getExtras() != null)
		  {
			String tospeak = (String) intent.getExtras().get("be.tc.smsvn.listener.tospeak");
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
			String taal = sharedPreferences.getString("keuze_taal", "1");
				
			// keuze_taal holds "1" to "5"; for example "3" selects French. Other numbers keep the
			// engine's current language, and a non-numeric value makes parseInt throw.
			int tk = Integer.parseInt(taal);
				
			switch (tk)
			 {
				case 1 : 
						 tts.setLanguage(Locale.ENGLISH);
						 break;
						
				case 2 : 
					 	 tts.setLanguage(Locale.GERMAN);
					 	 break;
					 
				case 3 : 
			    	 	 tts.setLanguage(Locale.FRENCH);
						 break;
				case 4 : 
			    	 	 tts.setLanguage(Locale.ITALIAN);
						 break;						
				case 5 : 
		    	 		 tts.setLanguage(new Locale("es", "ES"));
						 break;
			 }
		
			// Silent and vibrate modes skip speech, but the loop below still runs. It polls
			// isSpeaking every 500 ms, so the ringtone starts only after the speech ends.
			if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			 tts.speak(tospeak, TextToSpeech.QUEUE_FLUSH, null);
			
			//wachten op text 2 speech		
			while(tts.isSpeaking())
			 try { Thread.sleep(500);} catch (InterruptedException e) { e.printStackTrace(); }
			
			// With no ringtone preference, nothing plays after the speech.
			String ringtone = sharedPreferences.getString("ringtonePref", null);
			if (ringtone != null)
			 {
				MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(ringtone));
				if (mediaPlayer != null)
			 	{
					try {
						mediaPlayer.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			 	}
				
				if (mediaPlayer != null) 
				 {
					// The completion listener frees the player after playback; a player that is
					// not started is released straight away.
					mediaPlayer.setOnCompletionListener(MediaPlayer::release);
					if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
					 mediaPlayer.start();
					else
					 mediaPlayer.release();
				 }
			 }
		  }
		}
	  super.onStart(intent, startId);
	 }

	@Override
	public void onInit(int status) {
		// Copying to a local before nulling waiting makes the replayed onStart calls take the
		// direct branch instead of adding to the list being iterated.
		ArrayList<Intent> requests = waiting;
		waiting = null;
		for (Intent intent : requests)
		 onStart(intent, 0);
	}
 }
