/*
 * Shows the grammar screen and its action bar menu; on Honeycomb or later the action bar gets an
 * up arrow, and pressing it closes the activity, while every other menu item goes to the default
 * handling.
 */
package ms.biblical.greek.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import ms.biblical.greek.R;

public class GrammarActivity extends Activity {

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grammar);
		
		// The action bar exists only from Honeycomb on, so older devices skip enabling the up
		// arrow.
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		ini();
	}

	private void ini() {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_grammar, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// r starts as true so the home item is reported as handled after finish(); any other id
    	// returns what the superclass reports.
    	boolean r = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
	    	default:
	    		r = super.onOptionsItemSelected(item);
	    		break;
		}
    	return r;
	}

}
