package com.qualetor.astragale.BDD.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

// Classe mere des DAO : donne acces a la base partagee
public class DAOBase
{
	// Base ouverte par open(), null avant open() et apres close()
	protected SQLiteDatabase mDb = null;
	// Le helper SQLite unique, partage par tous les DAO
	protected DataBHandler mHandler = null;

	public DAOBase(Context pContext)
	{
		// Set here rather than in open(), so listeners can be added on a DAO that is never opened.
		mHandler = DataBHandler.getInstance(pContext);
	}

	/**
	 * Takes the shared writable database. Can be called again after close().
	 */
	public SQLiteDatabase open()
	{
		mDb = mHandler.getWritableDatabase();
		return mDb;
	}

	/**
	 * Ends this DAO's use of the database only. The database itself stays open, because other
	 * DAOs, threads and the beacon service share it at the same time.
	 */
	public void close()
	{
		mDb = null;
	}

}
