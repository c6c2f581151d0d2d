/*
 * Lazily opens and caches the app's single SQLite database and hands out cached mapper objects
 * bound to it. init must run before getDatabase. getDatabase registers the VideoData and PushData
 * tables on a DbHelper and opens through it. If that fails, it opens the file itself, creates or
 * upgrades the schema by hand, and can retry once under a fallback name. getMapper reuses one
 * instance per class and passes it the database whenever the database is open.
 */
package com.uc.tudoo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.uc.tudoo.videodb.DatabaseAware;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.log.Logger;

import java.util.HashMap;

public class DbManager {

	private DbHelper helper;
	private SQLiteDatabase database;
	private Context context;
	private String dbName;
	private String fallbackName;
	private int version;

	private static DbManager instance;

	private DbManager() {

	}

	public static DbManager getInstance() {
		if (instance == null) {
			synchronized (DbManager.class) {
				if (instance == null) {
					instance = new DbManager();
				}
			}
		}
		return instance;
	}

	public void init(Context context, int version, String dbName, String fallbackName) {
		this.context = context;
		this.version = version;
		this.dbName = dbName;
		this.fallbackName = fallbackName;
	}

	public SQLiteDatabase getDatabase() {
		// Cached after the first success; a failed open leaves it null, so each call tries again.
		if (database != null) {
			return database;
		}

		// Tables are registered before the first open so the helper's onCreate and onUpgrade can
		// see them.
		if (helper == null) {
			helper = new DbHelper(context, dbName, version);

			String videoDataTableName = "VideoData";
			String videoDataSql = "create table if not exists " + videoDataTableName + " (dbId integer primary key autoincrement, createTime integer, saveType integer, remarkOne text not null, remarkTwo text not null, remarkThree text not null, channel integer,likeFlag integer,history integer,articleId text,jsonDatas text not null); ";
			helper.addTable(videoDataTableName, videoDataSql);

			String pushTableName = "PushData";
			String pushSql = "create table if not exists " + pushTableName + " (dbId integer primary key autoincrement, createTime integer, saveType integer, remarkOne text not null, remarkTwo text not null, remarkThree text not null, notified integer,messageId integer,showTime integer,jsonDatas text not null); ";
			helper.addTable(pushTableName, pushSql);
		}
		try {
			database = helper.getWritableDatabase();
		} catch (Exception e) {
			Logger.error("DBManager", e, "getWritableDatabase error");
			// Open the file directly and create or upgrade the schema by hand
			try {
				database = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				final int savedVersion = database.getVersion();
				// Version 0 means a new file, so all tables are created; a lower version is
				// upgraded, and a higher one throws, failing this open path.
				if (savedVersion != version) {
					if (database.isReadOnly()) {
						throw new SQLiteException("Can't upgrade read-only database from version " + database.getVersion() + " to " + version + ": " + dbName);
					}
					// The schema change and the version stamp commit together, so a failure leaves
					// the old version in place for a later retry.
					database.beginTransaction();
					try {
						if (savedVersion == 0) {
							helper.onCreate(database);
						} else {
							if (savedVersion > version) {
								throw new SQLiteException("Can't downgrade database from version " + savedVersion + " to " + version);
							}
							helper.onUpgrade(database, savedVersion, version);
						}
						database.setVersion(version);
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
				}
			} catch (Exception ex0) {
				// Closes and clears a handle the failed step may have opened, so the next call tries again
				// rather than returning it.
				if (database != null) {
					database.close();
				}
				database = null;
				if (!EmptyUtils.isEmpty(fallbackName)) {
					// Retries with the fallback as the database name and "" as the new fallback;
					// without a fallback the method returns null.
					init(context, version, fallbackName, "");
					return getDatabase();
				}
			}
		}
		return database;
	}

	private static final HashMap<Class<? extends DatabaseAware>, DatabaseAware> mappers = new HashMap<Class<? extends DatabaseAware>, DatabaseAware>();

	/**
	 * Interfaces only produce a warning and return null. Other classes need an accessible no-arg
	 * constructor for newInstance. Failures are logged, return null and are not cached.
	 */
	public static DatabaseAware getMapper(Class<? extends DatabaseAware> clazz) {
		if (clazz == null)
			return null;

		DatabaseAware mapper = mappers.get(clazz);
		if (mapper == null) {
			try {
				if (clazz.isInterface()) {
					Logger.warn("DBManager", "No registered mapper class for: " + clazz.getName());
				} else {
					mapper = clazz.newInstance();
				}
				if (mapper != null) {
					mappers.put(clazz, mapper);
				}
			} catch (Exception ex) {
				Logger.logError("DBManager", "DBManager", ex, new Object[0]);
			}
		}
		
		// Assigned on every call, but only while the database is open, so a mapper fetched before
		// getDatabase gets no database from that call.
		if (mapper != null && DbManager.getInstance().isDatabaseOpen()) {
			mapper.setDatabase(DbManager.getInstance().getDatabase());
		}
		return mapper;
	}

	public boolean isDatabaseOpen() {
		// False when the database was never opened or has since been closed.
		return database != null ? database.isOpen() : false;
	}
}
