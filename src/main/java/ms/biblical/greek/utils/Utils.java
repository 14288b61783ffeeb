/*
 * Static helpers for the app: mail intents, screenshots, map and list copying, Java serialization,
 * file download and copy, date formatting, unit and size conversion, Cursor column reads and a few
 * window and notification switches. None of them keep state of their own. Most read the
 * application context from MainApplication.hThis, so they need the application object set up
 * before they are called. The orientation and screen-on helpers do nothing while
 * MainApplication.activity is null. Failures are mostly logged and reported as false, null, 0 or a
 * Toast rather than thrown.
 */
package ms.biblical.greek.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ms.biblical.greek.Config;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.debug.Debug;
import ms.biblical.greek.ui.NotificationActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utils {

	public static void sendMail(String email, String subject, String body, File is, String text) {
		if(text==null){
			text="Choose mailer";
		}
		Intent mail = new Intent(Intent.ACTION_SEND);
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		mail.putExtra(Intent.EXTRA_SUBJECT, subject);
		mail.putExtra(Intent.EXTRA_TEXT, body);
		if (is != null) {
			if (is.exists() && is.canRead()) {
				mail.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + is));
			} else {
				Toast.makeText(MainApplication.hThis, "Attachment error", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		try {
			MainApplication.getActivity().startActivity(Intent.createChooser(mail, text));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(MainApplication.hThis,
					"There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public static void sendMail(String email) {
		sendMail(email, "", "", null, null);
	}
	
	public static void sendMail(String email, File file) {
		sendMail(email, "", "", file, null);
	}
	
	public static void sendMail(String email, String subject, File file) {
		sendMail(email, subject, "", file, null);
	}

	/**
	 * Creates an ARGB_8888 bitmap at the view's current width and height, lays the view out at its
	 * layout-params size and draws it onto the bitmap. A view with zero width or height makes
	 * Bitmap.createBitmap throw IllegalArgumentException.
	 */
	public static Bitmap takeScreenshot(View v) {
		Bitmap myBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(myBitmap);
		v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		v.draw(canvas);
		return myBitmap;
	}

	/**
	 * Copies every entry into a new HashMap, each key to its own value, casting both to String.
	 * Any non-String key or value throws ClassCastException. Since the result is a HashMap, the
	 * backward loop over the keys gives it no order.
	 */
	public static Map<String, String> reverseHashMap(Map<?, ?> map) {
		Map<String, String> rev = new HashMap<String, String>();
		Object[] keys = map.keySet().toArray();
		if (keys != null) {
			for (int i = keys.length; i-- > 0;) {
				rev.put((String) keys[i], (String) map.get(keys[i]));
			}
			return rev;
		} else
			return null;
	}

	/**
	 * Returns a new list with the elements in backward order, each cast to String, e.g. [a, b, c]
	 * gives [c, b, a]. A null list gives null.
	 */
	public static ArrayList<String> reverseArrayList(ArrayList<?> array) {
		ArrayList<String> newlist = new ArrayList<String>();
		if (array != null) {
			for (int i = array.size(); i-- > 0;) {
				newlist.add((String) array.get(i));
			}
			return newlist;
		} else
			return null;
	}

	/**
	 * Collects the keys in the map's own iteration order, cast to String, so a non-String key
	 * throws ClassCastException.
	 */
	public static ArrayList<String> getMapKeys(Map<?, ?> map) {
		ArrayList<String> l = new ArrayList<String>();
		Iterator<?> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?,?> m = (Map.Entry<?,?>) it.next();
			l.add((String) m.getKey());
		}
		return l;
	}

	/**
	 * Same as getMapKeys, but collects the values, so a non-String value throws
	 * ClassCastException.
	 */
	public static ArrayList<String> getMapValues(Map<?,?> map) {
		ArrayList<String> l = new ArrayList<String>();
		Iterator<?> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?,?> m = (Map.Entry<?,?>) it.next();
			l.add((String) m.getValue());
		}
		return l;
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, Integer> sortMapByValue(Map<String, Integer> map) {
		// Returns a LinkedHashMap whose iteration follows the values from highest to lowest, e.g.
		// {a=1, b=3, c=2} iterates b, c, a. Collections.sort is stable, so equal values keep the
		// input map's order. A null value throws NullPointerException in compareTo.
		List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(map.entrySet());

		// Sort entries by value, descending
		Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
				return (o2.getValue()).compareTo(o1.getValue());
			}
		});

		// Copy the sorted list into a LinkedHashMap
		// to preserve the insertion order
		Map<String, Integer> sortedHashMap = new LinkedHashMap<String, Integer>();
		for (Iterator<?> it = list.iterator(); it.hasNext();) {
			Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) it.next();
			sortedHashMap.put(entry.getKey(), entry.getValue());
		}
		return sortedHashMap;
	}

	/**
	 * Writes obj with Java serialization. Any IOException, including NotSerializableException for
	 * an object graph that cannot be serialized, gives null rather than a partial array.
	 */
	public static byte[] serializeObject(Object obj) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			out.close();
			return bos.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reverses serializeObject. A class missing at read time or corrupt bytes are logged and give
	 * null, so null can mean either a failure or a stored null.
	 */
	public static Object unSerializeObject(byte[] byteArray) {
		Object obj = null;
		try {
			// get ObjectInputStream to deserialize entries
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteArray));
			obj = in.readObject();
			in.close();
		} catch (ClassNotFoundException cnfe) {
			Log.e("deserializeObject", "class not found error", cnfe);
		} catch (IOException ioe) {
			Log.e("deserializeObject", "io error", ioe);
		}
		return obj;
	}

	/**
	 * Mirrors init within 0..max, with init values above 1 shifted up by one. For example, init 1
	 * and max 5 give 4, init 3 and max 5 give 3, and init 0 gives max. Any init whose shifted
	 * value passes max gives 0, e.g. init 5 and max 5.
	 */
	public static int getReversedValue(int init, int max) {
		int shift = (init > 1) ? 1 : 0;
		if (init + shift <= max) {
			return max - init + shift;
		}
		return 0;
	}

	/**
	 * Streams the URL's bytes into fileOut and returns true only when opening, copying and closing
	 * all succeed. A malformed URL returns false before any file is touched. On a later failure,
	 * whatever bytes were already written stay in the file.
	 */
	public static boolean downloadFile(String urlString, String fileOut) {
		URL url;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}

		InputStream is = null;
		try {
			is = url.openStream();

			// Transfer bytes from the URL to the file
			File filename = new File(fileOut);
			OutputStream outputStream = new FileOutputStream(filename);
			try {
				byte[] buffer = new byte[512];
				int bytesRead;

				// read returns -1 only at end of stream, so a 0-byte read keeps the loop going
				// instead of ending it early.
				while ((bytesRead = is.read(buffer, 0, buffer.length)) >= 0) {
					outputStream.write(buffer, 0, bytesRead);
				}
			} finally {
				outputStream.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
			Debug.exception("Utils.downloadFile", e, true);
			return false;
		} finally {
			// A failure to close the input stream also makes the method report false, even after a
			// complete copy.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					Debug.exception("Utils.downloadFile", e, true);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Runs an HTTP GET and returns the body as one String, or null if the request or the read
	 * fails. Request errors are logged, and the stream then stays null, so no read is tried.
	 */
	public static String downloadStream(String url) {
		InputStream is = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		HttpEntity httpentity = null;
		try {
			HttpResponse response = httpclient.execute(httpget);
			httpentity = response.getEntity();
			is = httpentity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Debug.exception("Utils.downloadStream", e, true);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Debug.exception("Utils.downloadStream", e, true);
		} catch (IOException e) {
			e.printStackTrace();
			Debug.exception("Utils.downloadStream", e, true);
		}
		String result = null;
		if (is != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line;
				long contentLength = 0;
				long totalDownloaded = 0;
				contentLength = httpentity.getContentLength();
				// readLine strips line terminators and the lines are appended without a separator,
				// so a multi-line body comes back joined on one line.
				while ((line = reader.readLine()) != null) {
					totalDownloaded += line.length();
					sb.append(line);
				}
				is.close();
				result = sb.toString();
			} catch (Exception e) {
				Debug.exception("Utils.downloadStream", e, true);
			}
		}
		// Closes the connection, and with it the response stream, on every outcome.
		httpclient.getConnectionManager().shutdown();
		return result;
	}

	/**
	 * Uses the "settAppBasePath" preference, read from the config's settings once a config exists
	 * and from the default shared preferences before that. An unset or empty value falls back to
	 * the external storage directory.
	 */
	public static File getAppBasePath() {
		SharedPreferences settings = null;
		if (MainApplication.hThis.config == null) {
			settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.hThis);
		} else {
			settings = MainApplication.hThis.config.settings;
		}
		if (settings != null) {
			String path = settings.getString("settAppBasePath", "");
			if (path.length() > 0) {
				return new File(path);
			}
		}
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Closes both streams. Errors are logged, not thrown.
	 *
	 * @return false when the copy failed
	 */
	public static boolean copyFile(InputStream in, OutputStream out) {
		// Copies in 1 KB chunks until read returns -1, then flushes before the try-with-resources
		// closes both streams.
		try (in; out) {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			Debug.exception("Utils.copyFile", e, true);
			return false;
		}
	}

	/**
	 * Opening errors, such as a missing source file, are logged here. The inner copy's boolean is
	 * dropped, so callers cannot tell if the copy failed. Both streams are closed by the inner
	 * call and again by this try, and closing a file stream twice has no effect.
	 */
	public static void copyFile(File fileIn, File fileOut) {
		try (InputStream in = new FileInputStream(fileIn); OutputStream out = new FileOutputStream(fileOut)) {
			copyFile(in, out);
		} catch (Exception e) {
			Debug.exception("Utils.copyFile", e, true);
		}
	}

	/**
	 * Deletes depth-first, so each folder is emptied before its own delete, which fails on a
	 * non-empty folder. Results of File.delete are ignored. A plain file has no listing and is
	 * just deleted.
	 */
	public static void deleteDirectory(File mypath) {
		// listFiles gives null for a folder that cannot be read.
		File[] files = mypath.listFiles();
		if (mypath.isDirectory() && files != null) {
			for (File f : files) {
				Utils.deleteDirectory(f);
			}
		}
		mypath.delete();
	}

	/**
	 * True whenever Android reports any active network, without checking that network's connection
	 * state.
	 */
	public static boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) MainApplication.hThis.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return (ni != null);
	}

	/**
	 * A new SimpleDateFormat is made on each call because the class is not thread-safe. Locale.US
	 * keeps the digits ASCII. The time zone is the device default.
	 */
	public static String getDateTime(long stamp) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
		return formatter.format(new Date(stamp));
	}

	public static String getDateTime() {
		return getDateTime(System.currentTimeMillis());
	}

	/**
	 * Parses the "dd.MM.yyyy HH:mm:ss" form written by getDateTime(long). A null, blank or
	 * unparsable string gives 0, and the parse error is logged.
	 */
	public static long getDateTime(String datetime) {
		if (datetime != null && datetime.trim().length() > 0) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
				Date date = formatter.parse(datetime);
				return date.getTime();
			} catch (Exception e) {
				Debug.exception("Utils.getDateTime", e, true);
			}
		}
		return 0;
	}

	/**
	 * A stamp of 0 gives "", which matches the 0 that getDate(String) returns for blank input, so
	 * an unset date survives a round trip.
	 */
	public static String getDate(long stamp) {
		if (stamp == 0) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
		return formatter.format(new Date(stamp));
	}

	public static String getDate() {
		return getDate(System.currentTimeMillis());
	}

	public static long getDate(String datetime) {
		if (datetime != null && datetime.trim().length() > 0) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
				Date date = formatter.parse(datetime);
				return date.getTime();
			} catch (Exception e) {
				Debug.exception("Utils.getDateTime", e, true);
			}
		}
		return 0;
	}

	/**
	 * A stamp of 0 gives "", like getDate.
	 */
	public static String getTime(long stamp) {
		if (stamp == 0) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
		return formatter.format(new Date(stamp));
	}

	/**
	 * With no date part, the parsed time falls on 1 Jan 1970 in the default zone, so "01:00:00"
	 * gives 3600000 in UTC. A null string fails inside parse, is logged like any parse error, and
	 * gives 0.
	 */
	public static long getTime(String datetime) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
			Date date = formatter.parse(datetime);
			return date.getTime();
		} catch (Exception e) {
			Debug.exception("Utils.getDateTime", e, true);
		}
		return 0;
	}

	// ================================================
	// Bytes
	// ================================================
	public static String getBytedSize(float size) {
		return getBytedSize(size, false);
	}

	/**
	 * Divides by 1024 while the result stays above 1, then rounds to two decimals. 1536 gives
	 * "1.5KB", and exactly 1024 stays "1024.0B" because the test is strictly greater.
	 * withWhitespace puts a space before the unit.
	 */
	public static String getBytedSize(float size, boolean withWhitespace) {
		String[] units = new String[] { "B", "KB", "MB", "GB" };
		int i = 0;
		float tmpSize = size;
		while ((tmpSize / 1024f) > 1) {
			tmpSize /= 1024f;
			i++;
		}
		tmpSize = Math.round(tmpSize * 100f) / 100f;
		return String.valueOf(tmpSize) + (withWhitespace ? " " : "") + ((i >= units.length) ? units[units.length - 1] : units[i]);
	}

	/**
	 * True only for text that parses as a Java int, so "3.5", "99999999999" and null all give
	 * false.
	 */
	public static boolean isNumeric(String str) {
		try {
			Integer.valueOf(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	public static boolean isTablet() {
		// True for the large and xlarge screen-size classes, because those sort after
		// SCREENLAYOUT_SIZE_LARGE once masked.
		return (MainApplication.hThis.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Locks tablets to landscape and other devices to portrait. Within that orientation the sensor
	 * can still flip the screen over.
	 */
	public static void disableAutoOrientation() {
		if (MainApplication.activity != null) {
			MainApplication.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			MainApplication.activity.setRequestedOrientation(isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	/**
	 * Keeps the activity's window from sleeping while option is true, and clears that flag
	 * otherwise.
	 */
	public static void toggleScreenTurnOn(boolean option) {
		if (MainApplication.activity != null) {
			if (option == true) {
				MainApplication.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				MainApplication.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	/**
	 * Posts an ongoing notification that the user cannot clear and that opens NotificationActivity
	 * when tapped. Posting and cancelling use the same id, so disabling removes the exact
	 * notification that enabling posted.
	 */
	public static void toggleAppInTaskBar(boolean enable) {
		NotificationManager notifyMgr = (NotificationManager) MainApplication.hThis.getSystemService(Context.NOTIFICATION_SERVICE);
		if (enable) {
			Notification notification = new Notification(R.drawable.ic_launcher, Config.appName, System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(MainApplication.hThis, 0, new Intent(MainApplication.hThis,
					NotificationActivity.class), Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			notification.setLatestEventInfo(MainApplication.hThis, Config.appName, "", contentIntent);
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notifyMgr.notify(1796417, notification);
		} else {
			notifyMgr.cancel(1796417);
		}
	}

	/**
	 * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
	 */
	public static void hideKeyboard(EditText ttext) {
		InputMethodManager imm = (InputMethodManager) MainApplication.hThis.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ttext.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Divides by the font scaled density, e.g. 30px at a scaled density of 1.5 gives 20sp.
	 */
	public static float px2sp(Float px) {
		float scaledDensity = MainApplication.hThis.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	/**
	 * Divides by the display density, e.g. 20px at a density of 2.0 gives 10dp.
	 */
	public static float px2dp(Float px) {
		float scale = MainApplication.hThis.getResources().getDisplayMetrics().density;
		return px / scale;
	}

	public static float dp2px(Float dp) {
		float scale = MainApplication.hThis.getResources().getDisplayMetrics().densityDpi;
		// densityDpi / DENSITY_DEFAULT (160) is the dp scale, e.g. at 320 dpi 10dp becomes 20px.
		return dp * (scale / DisplayMetrics.DENSITY_DEFAULT);
	}

	public static String getCursorString(Cursor c, String name) {
		return getCursorString(c, name, null);
	}

	/**
	 * Gives def both when the column does not exist and when its value is SQL NULL.
	 */
	public static String getCursorString(Cursor c, String name, String def) {
		String result = def;
		if (c.getColumnIndex(name) != -1) {
			result = c.getString(c.getColumnIndex(name));
			if (result == null) {
				result = def;
			}
		}
		return result;
	}

	public static int getCursorInt(Cursor c, String name) {
		return getCursorInt(c, name, 0);
	}

	/**
	 * A missing column gives def. The value is read from the cursor's current row, so the cursor
	 * must already be positioned on a row.
	 */
	public static int getCursorInt(Cursor c, String name, int def) {
		int result = def;
		if (c.getColumnIndex(name) != -1) {
			result = c.getInt(c.getColumnIndex(name));
		}
		return result;
	}

	public static long getCursorLong(Cursor c, String name) {
		return getCursorLong(c, name, 0);
	}

	/**
	 * Same as getCursorInt, but reads a long.
	 */
	public static long getCursorLong(Cursor c, String name, long def) {
		long result = def;
		if (c.getColumnIndex(name) != -1) {
			result = c.getLong(c.getColumnIndex(name));
		}
		return result;
	}

	public static boolean getCursorBoolean(Cursor c, String name) {
		return getCursorBoolean(c, name, false);
	}

	/**
	 * Only a stored value of exactly 1 counts as true, so 2 or -1 give false. A missing column
	 * gives def.
	 */
	public static boolean getCursorBoolean(Cursor c, String name, boolean def) {
		boolean result = def;
		if (c.getColumnIndex(name) != -1) {
			result = c.getInt(c.getColumnIndex(name)) == 1;
		}
		return result;
	}

	/**
	 * Looks up a color resource id in the application's resources.
	 */
	public static int getColor(int color) {
		return MainApplication.hThis.getResources().getColor(color);
	}

	public static int getColor(String color) {
		// Takes a 6-digit hex RGB string and returns an opaque ARGB int, because subtracting
		// 0x01000000 from a 24-bit value sets the top byte to 0xFF. For example, "000000" gives
		// 0xFF000000 and "FFFFFF" gives -1, which is 0xFFFFFFFF.
		return Integer.parseInt(color, 16) - 0x01000000;
	}
}
