/*
 * Stores photo records in the SQLite table photo, each tied to a point of interest by id_poi, and
 * reads them back as Photo objects. The methods are static and use a database the caller has
 * opened. The two that change rows call updatePhoto on the given DataBHandler after the database
 * work.
 */
package com.qualetor.astragale.BDD.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualetor.astragale.BDD.object.Photo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoDAO {
	public static final String TABLE_NAME = "photo";
	public static final String KEY = "nid_photo";
	public static final String NOM = "name";
	public static final String PATH = "path";
	public static final String DATE = "date";
	public static final String ID_POI = "id_poi";


	/**
	 * nid_photo is generated by AUTOINCREMENT, so insertPhoto leaves it out, and date holds epoch
	 * milliseconds despite its DATE type.
	 */
	public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NOM
			+ " TEXT, " + PATH + " TEXT, " + DATE + " DATE, " + ID_POI
			+ " INTEGER);";

	public static final String TABLE_DROP = "DROP TABLE IF EXISTS "
			+ TABLE_NAME + ";";

	public static int getNbPhotos(SQLiteDatabase mDb) {
		Cursor cCount = mDb.rawQuery("SELECT COUNT(" + KEY + ") FROM "
				+ TABLE_NAME, new String[] {});
		// COUNT returns a single row even on an empty table, so this branch gives 0 there too.
		if (cCount.moveToFirst()) {
			int count = cCount.getInt(0);
			cCount.close();
			return count;
		}
		cCount.close();
		return 0;
	}

	public static void insertPhoto(SQLiteDatabase mDb, DataBHandler mHandler,
			Photo pPhoto) {
		ContentValues uneValeur = new ContentValues();
		uneValeur.put(ID_POI, pPhoto.getIdPoi());
		uneValeur.put(NOM, pPhoto.getNamePOI());
		uneValeur.put(PATH, pPhoto.getPath());
		// getTime gives milliseconds since the epoch, which selectAllPhotos turns back into a
		// Date.
		uneValeur.put(DATE, pPhoto.getDate().getTime());

		mDb.insert(TABLE_NAME, null, uneValeur);
		mHandler.updatePhoto();
	}

	public static void removePhotos(SQLiteDatabase mDb, DataBHandler mHandler,
			List<Long> idToDelete) {
		// Each id is deleted on its own, and an id with no row deletes nothing. updatePhoto still
		// runs once afterwards, even for an empty list.
		for (int i = 0; i < idToDelete.size(); i++) {
			mDb.delete(TABLE_NAME, KEY + " = ?",
					new String[] { String.valueOf(idToDelete.get(i)) });
		}
		mHandler.updatePhoto();
	}

	public static List<Photo> selectAllPhotos(SQLiteDatabase mDb) {
		List<Photo> res = new ArrayList<Photo>();
		// Sorting the millisecond values in descending order lists the newest photo first.
		Cursor cursor = mDb.rawQuery("SELECT " + KEY + ", " + ID_POI
				+ ", " + NOM + ", " + PATH + ", " + DATE + " FROM "
				+ TABLE_NAME + " ORDER BY " + DATE + " DESC", new String[] {});
		while (cursor.moveToNext()) {
			Photo f = new Photo();
			f.setNid(cursor.getLong(0));
			f.setIdPoi(cursor.getLong(1));
			f.setNamePOI(cursor.getString(2));
			f.setPath(cursor.getString(3));
			f.setDate(new Date(cursor.getLong(4)));
			res.add(f);
		}
		cursor.close();
		return res;
	}
}
