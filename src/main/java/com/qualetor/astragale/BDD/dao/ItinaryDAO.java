/*
 * Maps itinerary records to and from the SQLite table itinary, and reads the links between
 * itineraries and points of interest kept in asso_iti_poi. Every method is static and works on a
 * database the caller has opened. insertItinaryList replaces the table's contents from a list. The
 * select methods fill Itinary or PointOfInterest objects column by column from a cursor and close
 * it before returning.
 */
package com.qualetor.astragale.BDD.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualetor.astragale.BDD.object.Itinary;
import com.qualetor.astragale.BDD.object.PointOfInterest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItinaryDAO {
	public static final String TABLE_NAME = "itinary";

	public static final String KEY = "nid_iti";
	public static final String NOM = "name";
	public static final String DESCRIPTION = "description";
	public static final String IMAGE = "image_url";
	public static final String DISTANCE = "distance";
	public static final String DURATION = "duration";
	public static final String NEED_POSITION= "position_need";
	public static final String TRACE= "trace";
	public static final String POLYGONE = "polygone";

	/**
	 * nid_iti is not generated here but comes from each Itinary, and position_need holds 1 or 0
	 * because SQLite has no boolean type.
	 */
	public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + KEY + " INTEGER PRIMARY KEY, " +

	NOM + " TEXT, " + DESCRIPTION + " TEXT, " + IMAGE + " TEXT, " +DISTANCE + " REAL, " +  DURATION + " REAL, "+ NEED_POSITION + " INTEGER, "+
	TRACE + " TEXT, "+ POLYGONE + " TEXT);";

	public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

	public static void insertItinaryList(SQLiteDatabase mDb, List<Itinary> pList) {
		// Clears the table before the transaction starts, so that afterwards it holds only the
		// rows of pList.
		mDb.delete(TABLE_NAME, "", new String[] {});

		// The inserts are committed together when endTransaction runs after
		// setTransactionSuccessful.
		mDb.beginTransaction();

		for (int i = 0; i < pList.size(); i++) {
			Itinary iti = pList.get(i);
			ContentValues uneValeur = new ContentValues();
			uneValeur.put(KEY, iti.getNid());
			uneValeur.put(NOM, iti.getTitle());
			uneValeur.put(DESCRIPTION, iti.getDescription());
			uneValeur.put(IMAGE, iti.getImageUrl());
			uneValeur.put(DURATION, iti.getDuration());
			uneValeur.put(DISTANCE, iti.getDistance());
			uneValeur.put(NEED_POSITION, iti.isNeedHere() ? 1 : 0); //true = 1 / false = 0
			uneValeur.put(TRACE, iti.getGeoJson());
			uneValeur.put(POLYGONE, iti.getPolygone());
			// insert returns -1 instead of throwing when a row is rejected, so a duplicate nid in
			// pList keeps its first occurrence and the loop goes on.
			mDb.insert(TABLE_NAME, null, uneValeur);
		}

		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}

	/**
	 * Returns itineraries with the highest nid first; cursor indices 0 to 8 follow the SELECT
	 * list, so adding a column means shifting the reads below.
	 */
	public static ArrayList<Itinary> selectAllItinary(SQLiteDatabase mDb) {
		ArrayList<Itinary> res = new ArrayList<Itinary>();

		Cursor cursor = mDb.rawQuery(
				"SELECT "+ KEY + ", " + NOM + ", "+ DISTANCE + ", "+ DURATION
				+ ", "+ DESCRIPTION + ", "+ IMAGE + ", "+ NEED_POSITION +
				", "+ TRACE + ", "+ POLYGONE +
				" FROM " + TABLE_NAME + " ORDER BY " + KEY + " DESC",
				new String[] {});

		while (cursor.moveToNext()) {
			Itinary f = new Itinary();
			f.setNid(cursor.getLong(0));
			f.setTitle(cursor.getString(1));
			f.setDistance(cursor.getDouble(2));
			f.setDuration(cursor.getDouble(3));
			f.setDescription(cursor.getString(4));
			f.setImageUrl(cursor.getString(5));
			f.setNeedHere(cursor.getInt(6) == 1);
			f.setGeoJson(cursor.getString(7));
			f.setPolygone(cursor.getString(8));
			res.add(f);
		}
		cursor.close();

		return res;
	}
	/**
	 * Reads only nid, name, need flag, trace and polygon, so distance, duration, description and
	 * image are not set here. Returns null when no row has that nid, closing the cursor on both
	 * paths.
	 */
	public static Itinary selectItinaryById(SQLiteDatabase mDb, long id) {

		Cursor cursor = mDb.rawQuery(
				"SELECT "+ KEY + ", " + NOM + ", "+ NEED_POSITION + ", " + TRACE + ", " + POLYGONE +
				" FROM " + TABLE_NAME + " WHERE " + KEY + " = ?",
				new String[] {String.valueOf(id)});

		if(cursor.moveToFirst()){
			Itinary f = new Itinary();
			f.setNid(cursor.getLong(0));
			f.setTitle(cursor.getString(1));
			f.setNeedHere(cursor.getInt(2) == 1);
			f.setGeoJson(cursor.getString(3));
			f.setPolygone(cursor.getString(4));
			cursor.close();
			return f;
		}
		else
		cursor.close();

		return null;
	}

	/**
	 * GROUP BY keeps one row per itinerary even when the point is linked to it more than once.
	 */
	public static ArrayList<Itinary> selectItinaryByPoi(SQLiteDatabase mDb, long nidPoi) {
		ArrayList<Itinary> res = new ArrayList<Itinary>();

		Cursor cursor = mDb.rawQuery(
				"SELECT I." + KEY + ", I." + NOM + ", I."+ DISTANCE + ", I."+ DURATION
				+ ", I."+ DESCRIPTION + ", I."+ IMAGE + ", I."+ NEED_POSITION + ", I." + TRACE + ", I." + POLYGONE +
				" FROM " + TABLE_NAME + " I INNER JOIN asso_iti_poi A ON I." + KEY + " = A.nid_iti" +
				" WHERE A.nid_poi = ? " +
				" GROUP BY I." + KEY +
				" ORDER BY I." + KEY + " DESC",
				new String[] {String.valueOf(nidPoi)});

		while (cursor.moveToNext()) {
			Itinary f = new Itinary();
			f.setNid(cursor.getLong(0));
			f.setTitle(cursor.getString(1));
			f.setDistance(cursor.getDouble(2));
			f.setDuration(cursor.getDouble(3));
			f.setDescription(cursor.getString(4));
			f.setImageUrl(cursor.getString(5));
			f.setNeedHere(cursor.getInt(6) == 1);
			f.setGeoJson(cursor.getString(7));
			f.setPolygone(cursor.getString(8));
			res.add(f);
		}
		cursor.close();

		return res;
	}

	/**
	 * Keys the points by their index_asso position, and a later row with the same index replaces
	 * the earlier one. The subqueries read the parent point's flags; when id_parent matches no row
	 * they yield NULL, which getInt reads as 0, giving false.
	 */
	public static HashMap<Integer, PointOfInterest> selectPoiOfItinary(SQLiteDatabase mDb, long idIti) {
		HashMap<Integer, PointOfInterest> res = new HashMap<Integer, PointOfInterest>();

		Cursor cursor = mDb.rawQuery(
				"SELECT P.nid_poi, P.name, P.latitude, P.longitude" +
				", P.id_parent, (SELECT PAPA.is_visited FROM point_of_interest" +
				" PAPA WHERE PAPA.nid_poi = P.id_parent LIMIT 1), (SELECT PAPA.need_here" +
				" FROM point_of_interest PAPA WHERE PAPA.nid_poi = P.id_parent" +
				" LIMIT 1), A.index_asso" +
				" FROM point_of_interest P INNER JOIN asso_iti_poi A ON A.nid_poi = P.nid_poi" +
				" WHERE A.nid_iti = ?",
				new String[] { String.valueOf(idIti) });

		while (cursor.moveToNext()) {
			PointOfInterest p = new PointOfInterest();
			p.setNid(cursor.getLong(0));
			p.setName(cursor.getString(1));
			p.setLatitude(cursor.getDouble(2));
			p.setLongitude(cursor.getDouble(3));
			p.setNidParent(cursor.getLong(4));
			p.setIsparentVisited(cursor.getInt(5) == 1);
			p.setIsParentBloqued(cursor.getInt(6) == 1);
			p.setIndex(cursor.getInt(7));
			res.put(p.getIndex(), p);
		}
		cursor.close();

		return res;
	}
}
