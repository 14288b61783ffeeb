/*
 * Opens a SQLite file in a folder and stores it in db for the DBHandler methods; db stays null if
 * opening fails, or if the file is missing and create is false.
 */
package ms.biblical.greek.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import ms.biblical.greek.debug.Debug;

/**
 * A SQLite file in a folder of the card. When it can't be opened, isInitialized() is false.
 */
public class DBSdCard extends DBHandler {

	private File file;

	public DBSdCard(Context context, File dir, String fileName, boolean create, boolean readOnly) {
		file = new File(dir, fileName);
		// Without create, a missing file stays missing and nothing is made on disk.
		if (!create && !file.exists()) return;
		if (create) dir.mkdirs();
		try {
			// readOnly overrides create: CREATE_IF_NECESSARY is only added for read/write.
			db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
					readOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		} catch (SQLException e) {
			Debug.log("DBSdCard", "Cannot open `" + file.getAbsolutePath() + "`: " + e.getMessage(), true);
		}
	}

	public DBSdCard(Context context, File dir, String fileName, boolean create) {
		this(context, dir, fileName, create, false);
	}

	public boolean isInitialized() {
		return db != null && db.isOpen();
	}

	public void close() {
		if (db != null) db.close();
	}

	public String getDBFile() {
		return file.getAbsolutePath();
	}
}
