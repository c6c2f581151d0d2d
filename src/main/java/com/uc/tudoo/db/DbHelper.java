/*
 * SQLite open helper that runs whichever CREATE statements were registered by table name through
 * addTable.
 */
package com.uc.tudoo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class DbHelper extends SQLiteOpenHelper {

	private Map<String, String> tables = new HashMap<String, String>();

	public DbHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public void addTable(String name, String create) {
		tables.put(name, create);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// HashMap order is unspecified, so no statement may depend on another having run first.
		for (String sql : tables.values()) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade to version 4 does anything. It reruns every registered statement, which
		// adds missing tables when they use "if not exists"; other target versions leave the
		// schema unchanged.
		if (newVersion == 4) {
			for (String sql : tables.values()) {
				db.execSQL(sql);
			}
		}
	}

}
