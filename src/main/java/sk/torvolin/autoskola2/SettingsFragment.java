package sk.torvolin.autoskola2;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Shows res/xml/preferences.xml. Each preference is stored in the default SharedPreferences under
 * the key that the screens read.
 */
public class SettingsFragment extends PreferenceFragmentCompat
{
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
  {
    setPreferencesFromResource(R.xml.preferences, rootKey);
  }
}
