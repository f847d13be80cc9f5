/*
 * Hosts SettingsFragment as the whole screen content, replacing whatever sits in
 * android.R.id.content each time the activity is created.
 */
package sk.torvolin.autoskola2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Display the fragment as the main content.
    getSupportFragmentManager().beginTransaction()
    .replace(android.R.id.content, new SettingsFragment())
    .commit();
  }
}
