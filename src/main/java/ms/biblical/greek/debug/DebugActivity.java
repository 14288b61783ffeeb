/*
 * A plain class, not an Android activity, that inflates the debug layout, optionally attaches it
 * to a parent, and shows an in-memory list of entries with time, tag and text. Button handlers
 * mail log.txt, open log.txt or data.dat in an outside viewer, and, after confirmation, delete
 * log.txt and empty the list. add hands each entry to the UI thread through
 * MainApplication.activity, while clear changes the adapter directly. Files are resolved against
 * Config.appDirDef, and the context given must be an Activity because the adapter constructor
 * casts it.
 */
package ms.biblical.greek.debug;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import ms.biblical.greek.Config;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.utils.DialogBoxes;
import ms.biblical.greek.utils.RunnableParams;
import ms.biblical.greek.utils.Utils;

public class DebugActivity {

	private Context context = null;
	
	private View content = null;
	private LayoutInflater inflater = null;
	private final int debugLayoutResource = R.layout.debug;
	private ListView list = null;
	private DebugListAdapter listAdapter = null;
	
	/**
	 * When vParent is null the view is inflated but not attached here.
	 */
	public DebugActivity(Context vContext, ViewGroup vParent)
	{
		context = vContext;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content = inflater.inflate(R.layout.debug, null);
		if(vParent != null)
			vParent.addView(content);
	    
		list = (ListView)content.findViewById(R.id.idDebugList);
		// Always-scroll transcript mode keeps the newest entry in view as entries arrive.
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		list.setFastScrollEnabled(true);
		// The adapter and its items field share this one ArrayList, so adapter add and clear
		// change the same list that getItem and getView index.
		listAdapter = new DebugListAdapter((Activity)context, new ArrayList<Data>());
		list.setAdapter(listAdapter);
        
        content.findViewById(R.id.idDebugActionEmail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String logFile = null;
				// The attachment path is set only when storage is mounted and the folder exists;
				// the file itself is not checked for existence.
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				{
					File root = new File(Config.appDirDef);
					if(root.exists())
					{
						File file = new File(root, "log.txt");
						logFile = file.getAbsolutePath();
					}
					
				}

				Intent i = new Intent(Intent.ACTION_SEND);
				
				// This MIME type narrows the chooser to apps that handle email.
				i.setType("message/rfc822") ;
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{Config.appEmail});
				i.putExtra(Intent.EXTRA_SUBJECT, Config.appName + " debug email");
				if(logFile != null)
					i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + logFile));
				i.putExtra(Intent.EXTRA_TEXT, "");
				try {
					context.startActivity(Intent.createChooser(i, "Send mail..."));
				}
				catch (ActivityNotFoundException ex)
				{
					// Shown when no app can take the send intent.
					Toast.makeText(MainApplication.hThis, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});

        content.findViewById(R.id.idDebugActionViewLogfile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				viewFile("log.txt", "text/*", "Log file not found.");
			}
		});        

        content.findViewById(R.id.idDebugActionViewDatabase).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				viewFile("data.dat", "application/vnd.sqlite3", "Database file not found.");
			}
		});

        
        content.findViewById(R.id.idDebugActionClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// On yes, the toast appears whenever the folder exists, whatever delete returns,
				// and the list is emptied even when storage is not mounted.
				DialogBoxes.question("Do you really want to clear debug log?", new DialogBoxes.OnQuestionListener() {
					@Override
					public void onYesClick() {
						if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
						{
							File root = new File(Config.appDirDef);
							if(root.exists())
							{
								File file = new File(root, "log.txt");
								file.delete();
								Toast.makeText(MainApplication.hThis, "Log file deleted.", Toast.LENGTH_SHORT).show();
							}					
						}
						clear();
					}
					@Override
					public void onNoClick() {
					}
				}, MainApplication.activity);
			}
		});
	}
	
	/**
	 * Opens a file of the app's folder in a viewer. The toast appears only when the folder exists
	 * but the file does not.
	 */
	private void viewFile(String name, String type, String notFound)
	{
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			File root = new File(Config.appDirDef);
			if(root.exists())
			{
				File file = new File(root, name);
				if(file.exists())
				{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), type);
					context.startActivity(intent);
				}
				else
					Toast.makeText(MainApplication.hThis, notFound, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Callable off the UI thread. The adapter itself is changed only on the UI thread, by a
	 * runnable that carries its own entry.
	 */
	public void add(String log, String tag)
	{
		// The time is taken on the calling thread at call time, not when the row is shown.
		Data item = new Data();

		item.log = log;
		item.tag = tag;
		item.time = System.currentTimeMillis();

		// Needs MainApplication.activity to be non-null.
		MainApplication.activity.runOnUiThread(new RunnableParams(item) {
			public void run() {
				listAdapter.add((Data) params);
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Runs on the caller's thread; here it is reached from the confirmation handler.
	 */
	public void clear()
	{
		listAdapter.clear();
		listAdapter.notifyDataSetChanged();
	}
	
	
    private class DebugListAdapter extends ArrayAdapter<Data>
    {
		private ArrayList<Data> items;
	    public DebugListAdapter(Activity activity, ArrayList<Data> items)
	    {
	    	super(activity, R.layout.debug_row, items);
	    	this.items = items;
	    }
	    
	    public Data getItem(int position)
	    {
	    	return items.get(position);
	    }
	    
	    /**
	     * A recycled convertView is reused, and all three text fields are overwritten for each
	     * non-null entry.
	     */
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        View vi = convertView;
	        if(convertView == null)
	            vi = inflater.inflate(R.layout.debug_row, null);
	        
	        Data item = items.get(position);
	        if(item != null)
	        {
	        	((TextView)vi.findViewById(R.id.idDebugTime)).setText(Utils.getTime(item.time));
		        ((TextView)vi.findViewById(R.id.idDebugTag)).setText(item.tag);
		        ((TextView)vi.findViewById(R.id.idDebugLog)).setText(item.log);
	        }
	        
			return vi;
	    }	    
    }  

	/**
	 * One list entry; time holds milliseconds since the epoch from System.currentTimeMillis.
	 */
	private class Data {
		public String log;
		public String tag;
		public long time;
		
		public Data()
		{
			log = null;
			tag = null;
			time = 0;
		}
	}
 
}
