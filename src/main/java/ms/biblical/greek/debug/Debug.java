/*
 * Static helpers that, while the "settDebug" setting is on, write debug messages to Logcat and
 * append them as lines to log.txt in Config.appDir on external storage. Every exception overload
 * funnels into log, flattening a stack trace and optional context into one string. The full
 * overload can also, when the "settDebugExceptionSend" setting and the caller allow it, add device
 * details and post a dialog on the main activity's UI thread that offers to mail the report. Other
 * methods mail the log file or a fresh screenshot, and scanRootFolder and deviceInfo record folder
 * contents and build fields through log. While MainApplication.hThis.config is null, log records
 * nothing.
 */
package ms.biblical.greek.debug;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import ms.biblical.greek.Config;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.utils.DialogBoxes;
import ms.biblical.greek.utils.RunnableParams;
import ms.biblical.greek.utils.Utils;

public class Debug {

	public static void log(String name, boolean intab)
	{
		// Passes a null description, which log turns into "".
		log(name, null, intab);
	}

	/**
	 * Null name becomes "Debug" and null desc becomes "", so neither Log.d nor the file line
	 * receives null. Output needs a loaded config and settDebug set to true, which defaults to
	 * false.
	 */
	public static void log(String name, String desc, boolean intab)
	{
		if(name == null)
			name = "Debug";
		if(desc == null)
			desc = "";

		// Calls made before the config exists are dropped silently rather than buffered.
		if(MainApplication.hThis.config != null)
		{
			if(MainApplication.hThis.config.settings.getBoolean("settDebug", false))
			{
				Log.d(name, desc);

				logInFile(name, desc);
			}
		}
	}

	public static void exception(String object, String e, boolean intab)
	{
		log("Exception: " + object, e, intab);
	}
	public static void exception(Object object, String e, boolean intab)
	{
		// The tag is the runtime class name of object, so object must not be null.
		exception(object.getClass().getName(), e, intab);
	}
	public static void exception(final Object object, final Exception e, final boolean intab, String context, boolean send)
	{
		String sStack = "";
		// Each frame goes on its own line, then a non-empty context follows a blank line: frames A
		// and B with context "x" give "\nA\nB\n\nx".
		StackTraceElement[] stack = e.getStackTrace();
		for(int i=0; i<stack.length; i++)
			sStack += "\n" + stack[i];

		if(context != null)
		{
			if(context.length() > 0)
				sStack += "\n\n" + context;
		}

		// Logged under tag "Exception: <class>" with text "SimpleName | message | stack:" followed
		// by the frames.
		Debug.exception(object.getClass().getName(), e.getClass().getSimpleName() + " | " + e.getMessage() + " | stack:" + sStack, intab);

		if(MainApplication.hThis.config != null)
		if(MainApplication.hThis.config.getSetting("settDebugExceptionSend", true) && send)
		{
			sStack += "\n\nDevice: " + Build.MODEL;
			sStack += "\nManufacturer: " + Build.BRAND + " (" + Build.DEVICE + ")";
			sStack += "\nAndroid: " + Build.VERSION.RELEASE + " (SDK "+ Build.VERSION.SDK + ")";
			sStack += "\nHost: " + Build.HOST;
			sStack += "\nInternet connection: " + (Utils.checkInternetConnection() ? "true" : "false");
			sStack += "\nFirst start: " + (Config.isFirstStart ? "true" : "false");
			sStack += "\nFirst update start: " + (Config.isFirstUpdateStart ? "true" : "false");

			// With no current activity no dialog is shown and nothing is offered for sending.
			if(MainApplication.activity != null)
				MainApplication.activity.runOnUiThread(new RunnableParams(e.getClass().getSimpleName() + " | " + e.getMessage() + " | stack:" + sStack) {
					public void run()
					{
						// Each question keeps its own report for its yes-handler.
						final String stack = (String)params;
						// The mail is sent only on yes, to Config.appEmail with the app name and
						// version in the subject.
						DialogBoxes.question("Oups\u2026", MainApplication.hThis.getString(R.string.debugSendExceptionInfo), new DialogBoxes.OnQuestionListener() {
							@Override
							public void onYesClick() {
								Utils.sendMail(Config.appEmail, Config.appName + " " + Config.appVersion + " - exception report", stack, null, MainApplication.hThis.getString(R.string.debugExceptionInfoChooserTitle));
							}
							@Override
							public void onNoClick() {
							}
						}, MainApplication.activity);
					}
				});
		}
	}
	public static void exception(Object object, Exception e, boolean intab)
	{
		// Uses empty context and send set to true, so the report dialog can appear.
		exception(object, e, intab, "", true);
	}

	public static void showStack(String title)
	{
		String sStack = "";
		// Logs the calling thread's current stack under title, one frame per line.
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		for(int i=0; i<stack.length; i++)
			sStack += "\n" + stack[i];
		log(title, sStack, true);
	}

	public static void sendDebugLog(boolean clear)
	{
		// file stays null unless storage is mounted and the app folder already exists.
		File file = null;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			File root = new File(Config.appDir);
			if(root.exists())
			{
				file = new File(root, "log.txt");
			}
		}

		Utils.sendMail(Config.appEmail, Config.appName + " debug email", file);
	}
	public static void sendDebugScreen()
	{
		// Captures MainApplication.hThis.content before any storage checks.
		Bitmap bitmap = Utils.takeScreenshot(MainApplication.hThis.content);

		File file = null;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// Config.appDir is joined directly to "debug", so this path relies on appDir ending in
			// a separator.
			File root = new File(Config.appDir + "debug" + File.separator);
			// mkdir creates only the last level, so when appDir itself is missing the next check
			// fails and file stays null.
			if(!root.exists())
				root.mkdir();
			if(root.exists())
			{
				// Spaces become underscores and colons hyphens, so a time text like "a b:c" yields
				// "screena_b-c.png".
				file = new File(root, "screen" + ("" + Utils.getDateTime(System.currentTimeMillis())).replaceAll(" ", "_").replaceAll(":","-") + ".png");
				try {
					FileOutputStream ostream = new FileOutputStream(file);
					// PNG is lossless, so the quality value 100 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
					ostream.close();
				}
				catch(Exception e) { exception("Debug.sendDebugScreen", e, true); }
			}
		}

		Utils.sendMail(Config.appEmail, Config.appName + " " + Config.appVersion + " - debug screen", "", file, null);
	}
	
	/**
	 * Appends one line: date-time, tab, name, three tabs, desc. It never creates the folder and
	 * writes only when the folder exists and is writable.
	 */
	public static void logInFile(String name, String desc)
	{
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{

			File root = new File(Config.appDir);
			if(root.exists())
			{
				File file = new File(root, "log.txt");
	 
				try {
					if(root.canWrite())
					{
						// Append mode keeps earlier entries; the file is created on the first
						// write.
						FileWriter filewriter = new FileWriter(file, true);
						BufferedWriter out = new BufferedWriter(filewriter);
						out.write(Utils.getDateTime(System.currentTimeMillis()) + "\t" + name + "\t\t\t" + desc + "\n");
						// Closing flushes the buffer; each call opens and closes the file, so no
						// handle is held between calls.
						out.close();
					}
				} catch (IOException e) {
					// Errors go to Log.e rather than Debug.log, because Debug.log would call
					// logInFile again.
					Log.e("Debug", "Could not write to file `log.txt` due to: " + e.getMessage());
				}
			}
		}
	}

	public static void scanRootFolder()
	{
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Debug.log("Scanning root folder...", true);
			File root = new File(Config.appDir);
			if(root.exists())
			{
				// Logs each entry's name and formatted size; an empty folder logs only the
				// scanning line.
				File[] files = root.listFiles();
				if(files.length > 0)
				{ 
		    		  for(int i=0; i < files.length; i++)
		    		  {
		    			  Debug.log("File", files[i].getName() + " (" + Utils.getBytedSize(files[i].length()) + ")", true);
		    		  }				
				}	
			}
		}		
	}
	
	public static void deviceInfo()
	{
		// The empty name stays "" since log replaces only null, giving a separator line in the
		// log.
		Debug.log("", "-------------------------------------------------------", true);
		Debug.log("Application start", Config.appName + " " + Config.appVersion, true);
		Debug.log("Board", Build.BOARD, true);
		Debug.log("Brand", Build.BRAND, true);
		Debug.log("Cpu abi", Build.CPU_ABI, true);
		Debug.log("Device", Build.DEVICE, true);
		Debug.log("Display", Build.DISPLAY, true);
		Debug.log("Fingerprint", Build.FINGERPRINT, true);
		Debug.log("Host", Build.HOST, true);
		Debug.log("Id", Build.ID, true);
		Debug.log("Manufacturer", Build.MANUFACTURER, true);
		Debug.log("Model", Build.MODEL, true);
		Debug.log("Product", Build.PRODUCT, true);
		Debug.log("Tags", Build.TAGS, true);
		Debug.log("Type", Build.TYPE, true);
		Debug.log("User", Build.USER, true);
		Debug.log("Version codename", Build.VERSION.CODENAME, true);
		Debug.log("Version incremental", Build.VERSION.INCREMENTAL, true);
		Debug.log("Version release", Build.VERSION.RELEASE, true);
		Debug.log("Version SDK", Build.VERSION.SDK, true);
	}	

}
