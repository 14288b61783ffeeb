/*
 * Builds a SELECT from parts queued by the add and set methods, runs it on db and returns a cursor
 * on its first row; insert, delete, CREATE statements and the table lookup use db directly.
 * Besides the parts that getItemsQuery resets, whereArgs is consumed by getItems and values by
 * insert. Every SQL failure goes through failed, which rethrows it or logs it with lastQuery.
 */
package ms.biblical.greek.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ms.biblical.greek.debug.Debug;

/**
 * Query builder. The parts added before a query (conditions, order, grouping, limit, sub-queries)
 * belong to the next query only, which clears them. Without a database it only builds queries.
 */
public class DBHandler {

	protected SQLiteDatabase db = null;

	/**
	 * True by default, so SQL errors reach the caller until setEnabledExceptions(false) is called.
	 */
	private boolean enabledExceptions = true;
	/**
	 * Set only by getItems and exec, so a failure logged from insert, removeById or isTable shows
	 * an earlier statement.
	 */
	private String lastQuery = null;

	/**
	 * Joined with AND and never wrapped in parentheses, so one condition may open a parenthesis
	 * that a later one closes.
	 */
	private ArrayList<String> where = new ArrayList<String>();
	private ArrayList<String> whereArgs = new ArrayList<String>();
	private ArrayList<String> orderBy = new ArrayList<String>();
	private ArrayList<String> groupBy = new ArrayList<String>();
	private ArrayList<String> subQueries = new ArrayList<String>();
	/**
	 * Only the alias of the first sub-query since the last query is kept.
	 */
	private String firstSubQueryAlias = null;
	private boolean noBaseTable = false;
	// 0 means no limit, so an empty count field takes every matching row.
	private int limit = 0;
	private ContentValues values = new ContentValues();

	public void addWhere(String condition) {
		where.add(condition);
	}

	public void addOrderBy(String column, String direction) {
		// trim drops the space that an empty direction leaves: ("RANDOM()", "") gives RANDOM().
		orderBy.add((column + " " + direction).trim());
	}

	public void addGroupBy(String column) {
		groupBy.add(column);
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setNoBaseTable(boolean noBaseTable) {
		this.noBaseTable = noBaseTable;
	}

	public void addTableSubQuery(String alias, String sql) {
		if (subQueries.isEmpty()) firstSubQueryAlias = alias;
		subQueries.add("(" + sql + ") AS " + alias);
	}

	public String q(String value) {
		// Doubles each single quote and wraps the value, so it's becomes 'it''s'; null gives the
		// bare keyword NULL.
		return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
	}

	public void setEnabledExceptions(boolean enabled) {
		enabledExceptions = enabled;
	}

	public String getLastQuery() {
		return lastQuery;
	}

	public String getItemsQuery(String table) {
		ArrayList<String> from = new ArrayList<String>();
		if (!noBaseTable) from.add("`" + table + "`");
		from.addAll(subQueries);
		// Selects alias.* only when the base table is left out and a sub-query exists; otherwise *
		// returns the columns of every FROM item.
		String sql = "SELECT " + (noBaseTable && firstSubQueryAlias != null ? firstSubQueryAlias + ".*" : "*")
				+ " FROM " + join(from, ", ")
				+ (where.isEmpty() ? "" : " WHERE " + join(where, " AND "))
				+ (groupBy.isEmpty() ? "" : " GROUP BY " + join(groupBy, ", "))
				+ (orderBy.isEmpty() ? "" : " ORDER BY " + join(orderBy, ", "))
				+ (limit > 0 ? " LIMIT " + limit : "");
		where.clear();
		// Because the reset happens here, even building a query just to read it uses up its parts.
		orderBy.clear();
		groupBy.clear();
		subQueries.clear();
		firstSubQueryAlias = null;
		noBaseTable = false;
		limit = 0;
		return sql;
	}

	/**
	 * @return a cursor on its first row, or null when no row matched
	 */
	public Cursor getItems(String table) {
		// Taken and cleared before the query runs, so a failing query leaves no arguments for the
		// next one.
		String[] args = whereArgs.toArray(new String[0]);
		whereArgs.clear();
		lastQuery = getItemsQuery(table);
		try {
			Cursor c = db.rawQuery(lastQuery, args);
			// An empty result is closed here and becomes null; a cursor that is returned is the
			// caller's to close.
			if (c.moveToFirst()) return c;
			c.close();
		} catch (SQLException e) {
			failed(e);
		}
		return null;
	}

	public Cursor getItemsById(Object id, String column, String table) {
		// The id is bound as text through String.valueOf and is ANDed with any pending conditions.
		addWhere("`" + column + "` = ?");
		whereArgs.add(String.valueOf(id));
		return getItems(table);
	}

	public Cursor getItemById(Object id, String column, String table) {
		return getItemsById(id, column, table);
	}

	public Cursor getItemById(Object id, String table) {
		return getItemById(id, "id", table);
	}

	public void addValue(String column, Object value) {
		values.put(column, value == null ? null : String.valueOf(value));
	}

	public long insert(String table) {
		long id = -1;
		try {
			id = db.insertOrThrow(table, null, values);
		} catch (SQLException e) {
			failed(e);
		}
		// Reached after a success or a logged failure; a rethrown exception skips it, and the
		// values then stay for the next insert.
		values.clear();
		return id;
	}

	public int removeById(Object id, String column, String table) {
		try {
			return db.delete(table, "`" + column + "` = ?", new String[] { String.valueOf(id) });
		} catch (SQLException e) {
			failed(e);
		}
		return 0;
	}

	public void create(String table, String columns) {
		exec("CREATE TABLE `" + table + "` (" + columns + ")");
	}

	public void createIndex(String column, String table) {
		exec("CREATE INDEX `" + table + "_" + column + "` ON `" + table + "` (`" + column + "`)");
	}

	public boolean isTable(String table) {
		try {
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table });
			boolean found = c.moveToFirst();
			c.close();
			return found;
		} catch (SQLException e) {
			failed(e);
		}
		return false;
	}

	private void exec(String sql) {
		lastQuery = sql;
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			failed(e);
		}
	}

	/**
	 * Throws while exceptions are enabled; otherwise only logs, and the caller returns null.
	 */
	private void failed(SQLException e) {
		if (enabledExceptions) throw e;
		Debug.log("DBHandler", e.getMessage() + " | " + lastQuery, true);
	}

	private static String join(ArrayList<String> parts, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) sb.append(i == 0 ? "" : separator).append(parts.get(i));
		return sb.toString();
	}
}
