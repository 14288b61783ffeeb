/*
 * Stores itself in the static hThis on creation so other code can reach the app context and the
 * shared Config, ModuleList and content view. It also parses the books JSON resource into
 * Config.books. getActivity returns the registered activity only while it is not finishing.
 */
package ms.biblical.greek;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import ms.biblical.greek.debug.Debug;
import ms.biblical.greek.modules.ModuleList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends Application
{
	public static MainApplication hThis;
	
	public Config config;
	
	public ModuleList modules;
	
	public View content;
	
	public static Activity activity;
	
	@Override
	public void onCreate()
	{
		hThis = this;

		activity = null;

		Config.appName = getString(R.string.appName);

		try
		{
			// On a parse failure the exception is logged and Config.books keeps its previous
			// value, which is null on a fresh start.
			Config.books = new JSONObject(getString(R.string.books));
		}
		catch(JSONException e)
		{
			Debug.exception(this, e, true);
		}
	}
	
	public static void setActivity(Activity act)
	{
		MainApplication.activity = act;
	}

	public static Activity getActivity()
	{
		if(activity != null && !activity.isFinishing()) return activity;
		return null;
	}
}
