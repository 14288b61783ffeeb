/*
 * Shows the app's settings screen from R.xml.settings. A long press on the preference keyed
 * "settDebug" flips Config.isDebug, saves the new value under "settDeveloper" and shows a toast;
 * other long presses fall through. Leaving by the action-bar up arrow or the back key reloads the
 * config, when one exists, before finishing.
 */
package ms.biblical.greek.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Toast;

import ms.biblical.greek.Config;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;

public class SettingsActivity extends PreferenceActivity
{
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        // The action bar exists only from Honeycomb on, so the up arrow is enabled only there,
        // matching the @TargetApi annotation.
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    ListAdapter listAdapter = getListView().getAdapter();
                    // The list adapter's items are Preference objects, so the tapped position maps
                    // straight to a preference.
                    Preference p = (Preference)listAdapter.getItem(position);
                    if (p.getKey().equals("settDebug"))
                    {
                        if (!Config.isDebug)
                        {
                            // The message is chosen before the flip, so it names the state being
                            // switched to.
                            Toast.makeText(SettingsActivity.this, "Developer mode activated", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(SettingsActivity.this, "Developer mode deactivated", Toast.LENGTH_LONG).show();
                        }
                        Config.isDebug = !Config.isDebug;
                        MainApplication.hThis.config.setSetting("settDeveloper", Config.isDebug);
                        // Consumed, so the preference's own click does not follow.
                        return true;
                    }
                    return false;
                }
            });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Reloading before finish reads the settings changed on this screen back into the
                // config.
                if (MainApplication.hThis.config != null)
                {
                    MainApplication.hThis.config.loadConfig();
                }
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (MainApplication.hThis.config != null)
            {
                MainApplication.hThis.config.loadConfig();
            }
            finish();
            // The back key is handled here by finishing, so the base class's own back handling is
            // skipped.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
