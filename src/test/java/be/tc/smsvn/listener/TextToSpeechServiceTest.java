/*
 * Starts TextToSpeechService with the extra that SMSReceived sends and checks what is spoken and
 * what the ringtone player does. setUp registers the ringtone URI with ShadowMediaPlayer, collects
 * each player created, and stores language "5" and the ringtone. speak() starts the service and
 * only then fires onInit with SUCCESS.
 */
package be.tc.smsvn.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Filled by the create listener from setUp in creation order, so index 0 is the test's first
     * player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        // Registering a MediaInfo for this URI lets the shadow player open it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        prefs.edit().putString("keuze_taal", "5").putString("ringtonePref", ringtone.toString()).commit();
    }

    @Test
    public void speaksInTheChosenLanguageThenPlaysTheRingtone() {
        ShadowTextToSpeech tts = speak();
        // Value "5" is Spanish in the language list, and is expected here as Locale es_ES.
        assertEquals(new Locale("es", "ES"), tts.getCurrentLanguage());
        assertEquals("Message from Jan", tts.getLastSpokenText());
        assertEquals(State.STARTED, players.get(0).getState());
        // Running delayed tasks lets playback reach its end. END is the state after release, so
        // the service must release the player once it is done.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals(State.END, players.get(0).getState());
    }

    @Test
    public void staysSilentInSilentModeAndPlaysNothingWithoutARingtone() {
        // In silent ringer mode nothing may be spoken, yet a player is still made and is already
        // released.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertNull(speak().getLastSpokenText());
        assertEquals(State.END, players.get(0).getState());
        // Without a ringtone preference, no player may be created at all.
        prefs.edit().remove("ringtonePref").commit();
        players.clear();
        speak();
        assertTrue(players.isEmpty());
    }

    /** Starts the service with the intent that SMSReceived sends, then readies the engine. */
    private ShadowTextToSpeech speak() {
        Intent intent = new Intent(app, TextToSpeechService.class).putExtra("be.tc.smsvn.listener.tospeak", "Message from Jan");
        Robolectric.buildService(TextToSpeechService.class, intent).create().startCommand(0, 1);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Nothing may be spoken before the engine reports ready through onInit.
        assertNull(tts.getLastSpokenText());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }
}
