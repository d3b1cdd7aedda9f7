/*
 * Sends SMS_RECEIVED broadcasts built from hand-made PDUs and checks which texts the receiver
 * hands to TextToSpeechService. setUp plugs the ContactsProvider stub in as the contacts provider,
 * adds one contact and stores the switch and message preferences. Tests change "keuze" or
 * "aan_uit" before calling announce.
 */
package be.tc.smsvn.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import be.tc.smsvn.stubs.ContactsProvider;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMSReceivedTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // The stub now answers the receiver's PhoneLookup queries; "0470000002" is never inserted,
        // so it finds no name.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        ContentValues jan = new ContentValues();
        jan.put(PhoneLookup.NUMBER, "0470000001");
        jan.put(PhoneLookup.DISPLAY_NAME, "Jan");
        app.getContentResolver().insert(PhoneLookup.CONTENT_FILTER_URI, jan);
        prefs.edit().putBoolean("aan_uit", true).putString("messageBeforePref", "Message from")
                .putString("messageAfterPref", "sent a message").putString("defaultMessagePref", "New message").commit();
    }

    @Test
    public void namesAKnownSenderAndGivesTheDefaultForAnUnknownOne() {
        // With no "keuze" set, a known sender gets messageBeforePref, a space and the name, and an
        // unknown one gets defaultMessagePref.
        assertEquals(List.of("Message from Jan", "New message"), announce("0470000001", "0470000002"));
    }

    @Test
    public void followsTheOrderAndTheSwitch() {
        prefs.edit().putString("keuze", "2").commit();
        assertEquals(List.of("Jan sent a message"), announce("0470000001"));
        prefs.edit().putBoolean("aan_uit", false).commit();
        // With "aan_uit" off, the broadcast must start no service at all.
        assertEquals(List.of(), announce("0470000001"));
    }

    /** Sends one SMS_RECEIVED broadcast with a PDU per number; returns the texts handed to the service. */
    private List<String> announce(String... numbers) {
        Object[] pdus = new Object[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            // SMS-DELIVER from a national number (even digit count), with an empty text
            StringBuilder hex = new StringBuilder(String.format("0004%02X81", numbers[i].length()));
            // Digits are swapped in pairs, so "0470000001" becomes "4007000010"; an odd-length
            // number would make charAt(d + 1) throw.
            for (int d = 0; d < numbers[i].length(); d += 2) {
                hex.append(numbers[i].charAt(d + 1)).append(numbers[i].charAt(d));
            }
            // After the address come the protocol id and coding scheme, a seven-octet timestamp,
            // and a user-data length of zero.
            pdus[i] = HexFormat.of().parseHex(hex + "0000" + "62121610000000" + "00");
        }
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
        // Delivers the queued broadcast, so the receiver has run before the started services are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> spoken = new ArrayList<>();
        Intent started;
        // Each call removes the service it returns, so a later announce sees only the services
        // from its own broadcast.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(TextToSpeechService.class.getName(), started.getComponent().getClassName());
            spoken.add(started.getStringExtra("be.tc.smsvn.listener.tospeak"));
        }
        return spoken;
    }
}
