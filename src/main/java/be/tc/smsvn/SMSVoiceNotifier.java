/*
 * Shows the settings screen built from the preferences XML resource; its values go to the default
 * shared preferences the other classes read.
 */
package be.tc.smsvn;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SMSVoiceNotifier extends PreferenceActivity 
{
     public static final String TAG = "be.tc.smsvn.prefs";
     
     @Override
     protected void onCreate(Bundle savedInstanceState) 
     {
          super.onCreate(savedInstanceState);
          addPreferencesFromResource(R.xml.preferences); 
     }
  
}
