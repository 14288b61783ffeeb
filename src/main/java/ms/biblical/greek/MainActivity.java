/*
 * Runs the main menu screen. onCreate inflates the layout and publishes it to the application. It
 * reuses the Config and ModuleList stored on the application object, or creates them, so they
 * outlive the activity when it is recreated. It then registers a one-shot listener and refreshes
 * the modules; the menu is built and the update check starts only after loading finishes. Menu
 * buttons get ids 1 to n, matching their positions in the string array, and onMainmenuItemClick
 * routes by those ids. The back key opens the exit dialog instead of closing the screen.
 */
package ms.biblical.greek;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ms.biblical.greek.modules.ModuleList;
import ms.biblical.greek.ui.ModuleDownloadActivity;
import ms.biblical.greek.ui.ModuleListActivity;
import ms.biblical.greek.ui.MorphologyActivity;
import ms.biblical.greek.ui.SettingsActivity;
import ms.biblical.greek.ui.VocabularyActivity;
import ms.biblical.greek.utils.ActivityEx;
import ms.biblical.greek.utils.DialogBoxes;
import ms.biblical.greek.utils.Utils;

public class MainActivity extends ActivityEx
{
	private View	content;

	private Config	config;

	private ModuleList modules;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content = inflater.inflate(R.layout.activity_main, null);
		MainApplication.hThis.content = content;
		setContentView(content);

		// config
		if(MainApplication.hThis.config == null)
		{
			config = new Config();
			MainApplication.hThis.config = config;
		}
		else
		{
			config = MainApplication.hThis.config;
		}

		// modules
		if(MainApplication.hThis.modules == null)
		{
			modules = new ModuleList();
			MainApplication.hThis.modules = modules;
		}
		else
		{
			modules = MainApplication.hThis.modules;
		}
		modules.setOnLoadingDoneListener(new ModuleList.OnLoadingDoneListener()
		{
			@Override
			public void onLoadingDone()
			{
				// The listener is cleared first because ini adds buttons on every call; a later
				// refresh reaching this callback again would duplicate the menu.
				modules.setOnLoadingDoneListener(null);
				ini();
				// The activity object is not started; it is only used to run the update check,
				// calling ini, setContext and checkUpdates in this order with this screen as
				// context.
				ModuleListActivity mla = new ModuleListActivity();
				mla.ini();
				mla.setContext(MainActivity.this);
				mla.checkUpdates();
			}
		});
		modules.refresh();
	}
	
	private void ini()
	{
		ViewGroup parent = (ViewGroup)findViewById(R.id.idMainActivityMainmenuLayout);
		String[] items = getResources().getStringArray(R.array.MainAcitivityMainmenuItems);
		View el;
		Button button;
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(int i = 0; i < items.length; i++)
		{
		    el = inflater.inflate(R.layout.activity_main_mainmenu_item, null);
		    button = (Button)el.findViewById(R.id.idMainActivityMainmenuItem);
		    button.setText(items[i]);
		    
		    // Ids are 1-based, so array item i maps to case i+1; for example, the third string
		    // gets id 3 and opens ModuleListActivity. Reordering the array changes where each
		    // button leads.
		    button.setId((i + 1));
		    button.setOnClickListener(new View.OnClickListener()
		    {
				@Override
				public void onClick(View v) { onMainmenuItemClick(v); }
			});
		    
		    parent.addView(el);
		}

		((TextView)findViewById(R.id.idMainActivityVersion)).setText(getString(R.string.appName) + " " + Config.appVersion);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every options item is reported as handled, but none triggers an action.
		return true;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean result = false;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back pressed while finishing does nothing and still returns false, without
				// passing the key to super.
				if (!isFinishing())
				{
					DialogBoxes.exit(this);
				}
				break;

			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
        return result;
    }

	private void onMainmenuItemClick(View v)
	{
		Intent i = null;

		switch(v.getId())
		{
			case 1:
				i = new Intent(this, MorphologyActivity.class);
				break;
			case 2:
				i = new Intent(this, VocabularyActivity.class);
				break;
			case 3:
				i = new Intent(this, ModuleListActivity.class);
				break;
			case 4:
				i = new Intent(this, ModuleDownloadActivity.class);
				break;
			case 5:
				i = new Intent(this, SettingsActivity.class);
				break;
			case 6:
				// This case removes the app from the task bar and finishes; i stays null, so no
				// activity is started.
				Utils.toggleAppInTaskBar(false);
				finish();
				break;
			default:
				i = null;
				break;
		}

		if(i != null) startActivity(i);
	}
}
