/*
 * Builds the SMSVoiceNotifier activity through Robolectric and checks that its "keuze_taal" list
 * preference offers five language labels, English through Spanish, with the values "1" to "5".
 */
package be.tc.smsvn;

import static org.junit.Assert.assertArrayEquals;

import android.preference.ListPreference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMSVoiceNotifierTest {

    @Test
    public void showsThePreferencesFromTheResource() {
        SMSVoiceNotifier activity = Robolectric.buildActivity(SMSVoiceNotifier.class).setup().get();
        ListPreference taal = (ListPreference) activity.findPreference("keuze_taal");
        // Labels and values pair up by position, so Spanish is stored as "5".
        assertArrayEquals(new String[] {"English", "German", "French", "Italian", "Spanish"}, taal.getEntries());
        assertArrayEquals(new String[] {"1", "2", "3", "4", "5"}, taal.getEntryValues());
    }
}
