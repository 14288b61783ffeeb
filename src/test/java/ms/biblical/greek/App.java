/*
 * Static helpers for the Robolectric tests. start launches the server process, at most once per
 * JVM, and then the main screen. The other helpers click views, build the screens those clicks ask
 * for and run the main looper until posted work is done. server and port outlive single tests, so
 * startServer can start a stopped server again.
 */
package ms.biblical.greek;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a person does: storage mounted, the module server stand-in
 * (stubs/module_server.py) running on 127.0.0.1 and Config.downloadUrl pointed at it, then
 * MainApplication and MainActivity, waiting until the modules are loaded and the update check is
 * done.
 */
public class App {

	static Process server;
	/**
	 * Stays 0 until the server first reports its port; a restart passes the port it read before.
	 */
	static int port;

	public static void startServer() throws Exception {
		// A live server is reused, so later tests share one process.
		if (server != null && server.isAlive()) return;
		server = new ProcessBuilder("python3", "stubs/module_server.py", String.valueOf(port)).redirectErrorStream(true).start();
		// Blocks until the server prints its first line; the second space-separated word of that
		// line is parsed as the port.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		port = Integer.parseInt(line.split(" ")[1]);
		Config.downloadUrl = Config.downloadUrl.replaceFirst("^http://[^/]+", "http://127.0.0.1:" + port);
		// Each start adds a hook, so the process is killed when the JVM exits even if no test
		// stops it.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
	}

	public static void stopServer() throws Exception {
		server.destroy();
		// Waits for the process to end, so the next request really finds no server.
		server.waitFor();
	}

	/** The module folder: Config.appDirDef, known before the app starts. */
	public static File dir() {
		File dir = new File(Environment.getExternalStorageDirectory(), Config.appIdentifier);
		dir.mkdirs();
		return dir;
	}

	/** Installs a module file of the server's, as a download would. */
	public static File install(String module) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(dir(), module);
		Files.copy(new File("stubs/modules", module).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	public static MainActivity start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Returns only after the startup update check has finished, so tests can look at its
		// dialog or toast right away.
		waitFor(() -> MainApplication.hThis.config.bCheckUpdatesDone);
		return activity;
	}

	/** Taps the main menu's button with the given id and opens the screen that it asks for. */
	public static <T extends Activity> T menu(MainActivity main, int id) throws Exception {
		main.findViewById(id).performClick();
		return next();
	}

	/** Opens the screen that the last startActivity asked for. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next() throws Exception {
		// getNextStartedActivity removes the intent it returns, so each started screen is taken
		// only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Taps a view and runs what the tap posts to the main looper. */
	public static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last dialog shown. */
	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Runs the main looper, and so what background tasks post to it, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		// Fails with "timed out" after 20 s without the condition holding; the 10 ms sleep lets
		// background threads run between checks.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
