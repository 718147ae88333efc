/*
 * Stores points of interest in the point_of_interest SQLite table and reads them back, through
 * static methods that each take an already open database. insertOrUpdatePoiList resyncs the table
 * against a received list in three steps: flag every stored row, clear the flag on each received
 * row, then delete the rows still flagged. The visited and favorite flags set from the app are
 * kept across that resync. Each query fills only the PointOfInterest fields it selects. Several
 * queries use the parent/child link (is_parent, id_parent) and join the tab_poi or asso_iti_poi
 * tables. Changes to favorites and visited state are reported to the DataBHandler passed in.
 */
package com.qualetor.astragale.BDD.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qualetor.astragale.BDD.object.PointOfInterest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static except selectPoiOfItinary, which needs an instance to be called.
 */
public class PoiDAO {
	
	public static final String TABLE_NAME = "point_of_interest";
	
	// champs de la table POI
	public static final String KEY = "nid_poi";
	public static final String NOM = "name";
	public static final String DESCRIPTION = "description";
	public static final String IMAGE_URL = "image_url";
	public static final String IMAGE_ALT = "image_alt";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	/**
	 * Boolean columns such as this one hold 1 for true and 0 for false, and readers test them with
	 * == 1.
	 */
	public static final String IS_VISITED = "is_visited";
	public static final String IS_EARPHONE = "is_earphone";
	public static final String IS_FAVORITE = "is_favorite";
	public static final String SEE_USER_POSITION = "see_user_position";
	/**
	 * When a parent has this set to 1, selectAllPoisWithPhoto shows its children only after the
	 * parent has been marked visited.
	 */
	public static final String NEED_HERE = "need_here";
	public static final String IMAGE_PLAN = "image_plan";
	public static final String SW_LAT = "sw_lat";
	public static final String SW_LONG = "sw_lon";
	public static final String NE_LAT = "ne_lat";
	public static final String NE_LONG = "ne_lon";
	public static final String POLYGONE = "polygone";
	public static final String ID_BEACON = "id_beacon";
	public static final String ID_BEACON_DRUPAL = "id_beacon_drupal";
	public static final String LEVEL_DETECTION = "level_detection";
	/**
	 * IS_PARENT is 1 for a parent row; a child row instead points to its parent's nid through
	 * ID_PARENT.
	 */
	public static final String IS_PARENT = "is_parent";
	public static final String ID_PARENT = "id_parent";
	/**
	 * Sync flag: 1 marks a row that insertOrUpdatePoiList will delete unless the received list
	 * contains it again.
	 */
	public static final String TO_DELETE = "to_delete";


	// creation de la table POI
	public static final String TABLE_CREATE =
			"CREATE TABLE "+TABLE_NAME+" ("+
					KEY+" INTEGER PRIMARY KEY, "+
					NOM+" TEXT, "+
					DESCRIPTION+" TEXT, "+
					IMAGE_URL+" TEXT, "+
					IMAGE_ALT+" TEXT, "+
					LATITUDE+" REAL, "+
					LONGITUDE+" REAL, "+
					IS_VISITED+" INTEGER, "+
					IS_EARPHONE+" INTEGER, "+
					IS_FAVORITE+" INTEGER, "+
					SEE_USER_POSITION+" INTEGER, "+
					NEED_HERE+" INTEGER, "+
					IMAGE_PLAN+" TEXT, "+
					SW_LAT+" REAL, "+
					SW_LONG+" REAL, "+
					NE_LAT+" REAL, "+
					NE_LONG+" REAL, "+
					POLYGONE+" TEXT, "+
					ID_BEACON+" TEXT, "+
					ID_BEACON_DRUPAL+" INTEGER, "+
					LEVEL_DETECTION+" INTEGER, "+
					IS_PARENT+" INTEGER, "+
					ID_PARENT+" INTEGER, "+
					TO_DELETE+" INTEGER"+
					");";	


	// suppression de la table POI
	public static final String TABLE_DROP = "DROP TABLE IF EXISTS "+TABLE_NAME+";";


	// insertion des POI
	public static void insertOrUpdatePoiList(SQLiteDatabase mDb, List<PointOfInterest> listPoi) {
		// on récupère les anciens POI
		List<PointOfInterest> oldPoi = selectAllPois(mDb);
		// Lookup of the nids already stored, used later to choose between update and insert.
		HashMap<Long, PointOfInterest> mapOldPoi = new HashMap<Long, PointOfInterest>();
		// on passe tous les anciens POI à "to delete" = true
		mDb.beginTransaction();
		// First pass: flag each stored row for deletion, inside one transaction.
		for (int i = 0; i < oldPoi.size(); i++) {
			PointOfInterest pi = oldPoi.get(i);
			ContentValues values = new ContentValues();
			values.put(TO_DELETE, 1);
			// The row is matched on its primary key, so each update touches at most one row.
			mDb.update(TABLE_NAME, values, KEY+" = ?", new String[]{String.valueOf(pi.getNid())});
			mapOldPoi.put(pi.getNid(), pi);
		}
		// Committing here makes the flags stand before the second pass starts its own transaction.
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		// on insert tous les POI reçus dans la liste
		ContentValues values;
		mDb.beginTransaction();
		// Second pass: write each received POI, clearing its flag.
		for (int i = 0; i < listPoi.size(); i++) {
			PointOfInterest pi = listPoi.get(i);
			values = new ContentValues();
			values.put(NOM, pi.getName());
			values.put(DESCRIPTION, pi.getDescription());
			values.put(IMAGE_URL, pi.getImageUrl());
			values.put(IMAGE_ALT, pi.getImageAlt());
			values.put(LATITUDE, pi.getLatitude());
			values.put(LONGITUDE, pi.getLongitude());
			Log.e("WS", "insert poi earphone >> "+pi.isEarphone());
			values.put(IS_EARPHONE, pi.isEarphone() ? 1 : 0);
			values.put(SEE_USER_POSITION, pi.isSeeUserPosition() ? 1 : 0);
			values.put(NEED_HERE, pi.isHereTodeblock() ? 1 : 0);
			values.put(IMAGE_PLAN, pi.getImagePlan());
			values.put(SW_LAT, pi.getSouthWestLatPlan());
			values.put(SW_LONG, pi.getSouthWestLonPlan());
			values.put(NE_LAT, pi.getNorthEastLatPlan());
			values.put(NE_LONG, pi.getNorthEastLonPlan());
			values.put(POLYGONE, pi.getPolygone());
			values.put(ID_BEACON, pi.getIdBeacon());
			values.put(ID_BEACON_DRUPAL, pi.getIdBeaconDrupal());
			values.put(LEVEL_DETECTION, pi.getLevelDetectionBeacon());
			values.put(IS_PARENT, pi.isParent() ? 1 : 0);
			values.put(ID_PARENT, pi.getNidParent());
			// Resetting the flag to 0 keeps this row out of the final delete.
			values.put(TO_DELETE, 0);
			// si le POI est déjà en bdd alors update, sinon on insert
			if(mapOldPoi.containsKey(pi.getNid()))
				mDb.update(TABLE_NAME, values, KEY+" = ?", new String[]{String.valueOf(pi.getNid())});
			else{
				// Only a new row gets its key and zeroed visited and favorite values. The update
				// branch leaves those two columns out, so a POI already stored keeps the user's
				// visited and favorite state.
				values.put(KEY, pi.getNid());
				values.put(IS_VISITED, 0);
				values.put(IS_FAVORITE, 0);
				mDb.insert(TABLE_NAME, null, values);
			}
		}
		// After this commit, only stored rows missing from listPoi still have to_delete 1. For
		// example, stored nids 1 and 2 with received nids 2 and 3 leave nid 1 flagged for the
		// delete that follows. Nid 2 keeps its user state and nid 3 starts at 0. An empty listPoi
		// leaves every row flagged, so the table is emptied.
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		// et on supprime tous les POI qui n'ont pas été mis à jour
		mDb.delete(TABLE_NAME, TO_DELETE+" = ?", new String[]{String.valueOf(1)});
	}

	// changement de l'état d'un POI pour savoir s'il a été visité
	public static void setVisited(SQLiteDatabase mDb, DataBHandler mHandler, long nid_poi, long nid_poi_parent){	
		// Marks both the POI and the given parent as visited, using the same values for each row.
		ContentValues values = new ContentValues();
		values.put(IS_VISITED, 1);
		mDb.update(TABLE_NAME, values, KEY + " = ?", new String[]{ String.valueOf(nid_poi) });
		// The parent row is updated inside the log call, and the number of rows that update
		// changed is what gets logged.
		Log.v("WS", "poi result update : " + mDb.update(TABLE_NAME, values, KEY + " = ?", new String[]{ String.valueOf(nid_poi_parent) }));
		// The handler always receives the fixed value 100, whatever the updates returned.
		mHandler.onUpdateVisited(100);
	}

	// changement de l'état de plusieurs POI pour les retirer des favoris
	public static void removeFavoris(SQLiteDatabase mDb, DataBHandler mHandler, List<Long> nidPoi) {
		// All favorite removals are committed together in one transaction.
		mDb.beginTransaction();
		for (int i = 0; i < nidPoi.size(); i++) {
			ContentValues values = new ContentValues();
			values.put(IS_FAVORITE, 0);
			mDb.update(TABLE_NAME, values, KEY + " = ?", new String[]{ String.valueOf(nidPoi.get(i)) });
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		// The handler is notified once, after the commit, not once per POI.
		mHandler.updateFav();
	}

	// ajoute ou retire un favoris à partir du nid du POI
	public static void updateFavoris(SQLiteDatabase mDb, DataBHandler mHandler, long nid_poi, boolean isFav) {
		ContentValues values = new ContentValues();
		// Handles both adding and removing, by storing 1 or 0 from isFav.
		values.put(IS_FAVORITE, isFav ? 1 : 0);
		mDb.update(TABLE_NAME, values, KEY + " = ?", new String[]{ String.valueOf(nid_poi) });
		mHandler.updateFav();
	}

	public static ArrayList<PointOfInterest> selectAllFavorite(SQLiteDatabase mDb){
		ArrayList<PointOfInterest> listPOI = new ArrayList<PointOfInterest>();
		// Only nid and name are filled for each favorite.
		Cursor cursor = mDb.rawQuery("SELECT "+KEY+", "+NOM+
				" FROM "+TABLE_NAME+" WHERE "+IS_FAVORITE+" = " + 1,
				new String[] {});
		while (cursor.moveToNext()) {

			PointOfInterest poi = new PointOfInterest();

			poi.setNid(cursor.getLong(0));
			poi.setName(cursor.getString(1));

			listPOI.add(poi);
		}

		cursor.close();

		return listPOI;
	}

	// selection de tous les POI (presque vide)
	public static List<PointOfInterest> selectAllPois(SQLiteDatabase mDb) {
		List<PointOfInterest> listPOI = new ArrayList<PointOfInterest>();
		// Only nid, name and coordinates are read; insertOrUpdatePoiList relies on the nids to
		// know which rows exist.
		Cursor cursor = mDb.rawQuery("SELECT " + // SQL request
				KEY+", "+NOM+", "+LATITUDE+", "+LONGITUDE+" FROM "+TABLE_NAME, 
				new String[] {});
		while (cursor.moveToNext()) {
			Log.v("MEL", "new cursor");
			PointOfInterest poi = new PointOfInterest();
			poi.setNid(cursor.getLong(0));
			poi.setName(cursor.getString(1));
			poi.setLatitude(cursor.getDouble(2));
			poi.setLongitude(cursor.getDouble(3));
			listPOI.add(poi);
		}
		cursor.close();

		return listPOI;
	}

	// selection des POI enfants ayant une photo dans un onglet, visibles selon l'état de leur parent
	public static List<PointOfInterest> selectAllPoisWithPhoto(SQLiteDatabase mDb) {
		List<PointOfInterest> listPOI = new ArrayList<PointOfInterest>();
		// IS_V and IS_H hold the parent's visited and need_here values. A child passes when
		// need_here is 0, or when it is 1 and the parent is visited. A child whose parent row is
		// missing gets NULL for both, so neither test holds and it is left out. The query also
		// keeps only children (is_parent 0) with a non-empty tab image, one row per POI.
		String request = "SELECT "+
				"P."+KEY+", "+
				"P."+NOM+", "+
				"P."+IMAGE_URL+", "+
				"T."+IMAGE_URL+", "+
				// état visité du parent
				"(SELECT PAPA."+IS_VISITED+" FROM "+TABLE_NAME+" PAPA "+
				"WHERE PAPA."+KEY+" = P."+ID_PARENT+" LIMIT 1) IS_V, "+
				// le parent doit-il être visité pour débloquer ses enfants
				"(SELECT PAPA."+NEED_HERE+" FROM "+TABLE_NAME+" PAPA "+ 
				"WHERE PAPA."+KEY+" = P."+ID_PARENT+" LIMIT 1) IS_H, "+
				"T.index_tab I FROM "+TABLE_NAME+" P INNER JOIN tab_poi T ON P."+KEY+" = T.id_poi "+
				"WHERE P."+IS_PARENT+" = 0 AND T.image_url NOT LIKE '' AND (IS_H = 0 OR (IS_H = 1 AND IS_V = 1)) "+
				"GROUP BY P."+KEY+
				" HAVING MIN(I) IS NOT NULL ";
		// Results come out in tab index order (I).
		Cursor cursor = mDb.rawQuery(request+ "ORDER BY I", new String[] {});
		while (cursor.moveToNext()) {
			Log.v("WS-photo", "new poi > "+cursor.getString(1));
			Log.v("WS-photo", "new poi > "+cursor.getString(6));
			PointOfInterest poi = new PointOfInterest();
			poi.setNid(cursor.getLong(0));
			poi.setName(cursor.getString(1));
			// The image comes from the tab_poi row (column 3), not from the POI's own image_url.
			poi.setImageUrl(cursor.getString(3));
			listPOI.add(poi);
		}
		cursor.close();

		return listPOI;
	}

	// selection d'un POI par son nid
	public static PointOfInterest selectPoiByNid(SQLiteDatabase mDb, long nid_poi) {
		PointOfInterest poi = null;
		Cursor cursor = mDb.rawQuery("SELECT " + // SQL request
				KEY+", "+NOM+", "+IS_FAVORITE+", " +
				IS_PARENT+", "+IS_EARPHONE+", " +
				IMAGE_URL+", "+DESCRIPTION+", "+ID_PARENT+" FROM "+TABLE_NAME+
				" WHERE "+KEY+" = ?", 
				new String[] {String.valueOf(nid_poi)});
		// The result stays null when no row has this nid.
		if (cursor.moveToFirst()) {
			poi = new PointOfInterest();
			poi.setNid(cursor.getLong(0));
			poi.setName(cursor.getString(1));
			poi.setIsFavorite(cursor.getInt(2) == 1 ? true : false);
			poi.setIsParent(cursor.getInt(3) == 1 ? true : false);
			poi.setEarphone(cursor.getInt(4) == 1 ? true : false);
			poi.setImageUrl(cursor.getString(5));
			poi.setDescription(cursor.getString(6));
			poi.setNidParent(cursor.getLong(7));
		}
		cursor.close();
		// un POI enfant prend l'état "écouteurs" de son parent
		if(poi != null && !poi.isParent()){
			PointOfInterest parent = selectPoiByNid(mDb, poi.getNidParent());
			if(parent != null)
				poi.setEarphone(parent.isEarphone());
		}
		return poi;
	}

	// selection d'un POI par l'identifiant de son beacon
	public static PointOfInterest selectPoiByBeacon(SQLiteDatabase mDb, String id_beacon) {
		PointOfInterest poi = null;
		Cursor cursor = mDb.rawQuery("SELECT " + // SQL request
				KEY+", "+NOM+", "+IS_FAVORITE+", " +
				LEVEL_DETECTION+", "+
				ID_PARENT+", "+ ID_BEACON_DRUPAL+
				" FROM "+TABLE_NAME+
				" WHERE "+ID_BEACON+" = ?", 
				new String[] {String.valueOf(id_beacon)});
		// Returns null when no row has this beacon id. If several rows share it, only the first
		// row returned is used.
		if (cursor.moveToFirst()) {
			poi = new PointOfInterest();
			poi.setNid(cursor.getLong(0));
			poi.setName(cursor.getString(1));
			poi.setIsFavorite(cursor.getInt(2) == 1 ? true : false);
			poi.setLevelDetectionBeacon(cursor.getInt(3));
			poi.setNidParent(cursor.getLong(4));
			poi.setIdBeaconDrupal(cursor.getLong(5));
		}
		cursor.close();
		return poi;
	}

	public static HashMap<PointOfInterest, List<PointOfInterest>> selectListPois(SQLiteDatabase mDb){

		HashMap<PointOfInterest, List<PointOfInterest>> mapPoi = new HashMap<PointOfInterest, List<PointOfInterest>>();
		HashMap<Long, PointOfInterest> nidPoi = new HashMap<Long, PointOfInterest>();
		// LEFT JOIN keeps POIs that have no tab_poi row; GROUP BY reduces each POI to one row.
		// Sorting by is_parent DESC puts every parent before any child, which the grouping below
		// depends on.
		Cursor cursor = mDb.rawQuery("SELECT " + // SQL request
				"P."+KEY+", P."+NOM+", P."+DESCRIPTION+", P."+IMAGE_URL+", P."+IMAGE_ALT+", "+
				"P."+LATITUDE+", P."+LONGITUDE+", P."+SEE_USER_POSITION+", P."+NEED_HERE+", P."+IS_EARPHONE+", P."+IS_VISITED+", "+
				"P."+IS_PARENT+", P."+ID_PARENT+", T.image_url, P."+IMAGE_PLAN+", "+
				"P."+NE_LAT+", P."+NE_LONG+", P."+SW_LAT+", P."+SW_LONG+", P."+POLYGONE+
				" FROM "+TABLE_NAME+" P " +
				"LEFT JOIN tab_poi T ON P."+KEY+" = T.id_poi" + 
				" GROUP BY P."+KEY+" ORDER BY P."+IS_PARENT+" DESC", new String[] {});
		while (cursor.moveToNext()) {
			Log.v("WS", "new POI >> "+cursor.getString(1) +"  "+cursor.getInt(9));
			PointOfInterest poi = new PointOfInterest();
			poi.setNid(cursor.getLong(0));
			poi.setName(cursor.getString(1));
			poi.setDescription(cursor.getString(2));
			poi.setImageUrl(cursor.getString(3));
			poi.setImageAlt(cursor.getString(4));
			poi.setLatitude(cursor.getDouble(5));
			poi.setLongitude(cursor.getDouble(6));
			poi.setSeeUserPosition(cursor.getInt(7) == 1 ? true : false);
			poi.setHereTodeblock(cursor.getInt(8) == 1 ? true : false);
			poi.setEarphone(cursor.getInt(9) == 1 ? true : false);
			poi.setVisited(cursor.getInt(10) == 1 ? true : false);
			poi.setIsParent(cursor.getInt(11) == 1 ? true : false);
			poi.setNidParent(cursor.getLong(12));
			// When the POI's own image is null or empty, the image of its grouped tab_poi row is
			// used instead; that row is not picked by any order the query sets.
			if(poi.getImageUrl() == null || poi.getImageUrl().equals("")) 
				poi.setImageUrl(cursor.getString(13));
			poi.setImagePlan(cursor.getString(14));
			poi.setNorthEastLatPlan(cursor.getDouble(15));
			poi.setNorthEastLonPlan(cursor.getDouble(16));
			poi.setSouthWestLatPlan(cursor.getDouble(17));
			poi.setSouthWestLonPlan(cursor.getDouble(18));
			poi.setPolygone(cursor.getString(19));
			// A parent becomes a key with an empty child list and is indexed by its nid. A child
			// is appended to its parent's list only if that parent was already read, so a child
			// whose parent is absent is dropped.
			if(poi.isParent()){
				mapPoi.put(poi, new ArrayList<PointOfInterest>());
				nidPoi.put(poi.getNid(), poi);
			}else{
				if(mapPoi.containsKey(nidPoi.get(poi.getNidParent())))
					mapPoi.get((nidPoi.get(poi.getNidParent()))).add(poi);
			}
		}
		cursor.close();

		return mapPoi;

	}
	
	public static List<String> selectListBeacon(SQLiteDatabase mDb){
		List<String> listeBeacon = new ArrayList<String>();
		Cursor cursor = mDb.rawQuery("SELECT " + // SQL request
				"P."+KEY+", P."+ID_BEACON+", P."+ID_BEACON_DRUPAL+
				" FROM "+TABLE_NAME+" P", new String[] {});
		while (cursor.moveToNext()) {
			// A row is kept when its id_beacon is non-empty, but the value added is the
			// id_beacon_drupal column, read as a string.
			if(!cursor.getString(1).equals("")){
				listeBeacon.add(cursor.getString(2));
			}
		}
		cursor.close();

		return listeBeacon;
	}

	// selection des POI d'un itinéraire, dans l'ordre du parcours
	public List<PointOfInterest> selectPoiOfItinary(SQLiteDatabase mDb, long idIti) {
		ArrayList<PointOfInterest> listPOI = new ArrayList<PointOfInterest>();
		// POIs come back in the itinerary's order given by index_asso; a POI listed twice for the
		// itinerary appears twice.
		Cursor cursor = mDb.rawQuery("SELECT " + // SQL request
				"P."+KEY+", P."+NOM+", P."+DESCRIPTION+", P."+IMAGE_URL+", P."+IMAGE_ALT+", "+
				"P."+LATITUDE+", P."+LONGITUDE+", P."+SEE_USER_POSITION+", P."+IS_PARENT+", P."+ID_PARENT+
				" FROM asso_iti_poi A INNER JOIN "+TABLE_NAME+" P ON P."+KEY+" = A.nid_poi"+
				" WHERE A.nid_iti = ? ORDER BY A.index_asso ASC",
				new String[] {String.valueOf(idIti)});
		while (cursor.moveToNext()) {
			PointOfInterest poi = new PointOfInterest();
			poi.setNid(cursor.getLong(0));
			poi.setName(cursor.getString(1));
			poi.setDescription(cursor.getString(2));
			poi.setImageUrl(cursor.getString(3));
			poi.setImageAlt(cursor.getString(4));
			poi.setLatitude(cursor.getDouble(5));
			poi.setLongitude(cursor.getDouble(6));
			poi.setSeeUserPosition(cursor.getInt(7) == 1 ? true : false);
			poi.setIsParent(cursor.getInt(8) == 1 ? true : false);
			poi.setNidParent(cursor.getLong(9));
			listPOI.add(poi);
		}
		cursor.close();

		return listPOI;
	}
	
	/**
	 * Counts every favorite row, parents and children alike; 0 when none.
	 */
	public static int getNbFav(SQLiteDatabase mDb){
		Cursor cursor = mDb.rawQuery("SELECT COUNT(" + KEY + ")" + " FROM "+TABLE_NAME+" WHERE "+IS_FAVORITE+" = ?", 
				new String[] { String.valueOf(1) });

		int nb = 0;
		if (cursor.moveToFirst())
			nb = cursor.getInt(0); 
		cursor.close();

		return nb;
	}
	
	/**
	 * Only children (is_parent 0) are counted, so a visited parent does not raise the total.
	 */
	public static int getNbPoiVisited(SQLiteDatabase mDb){
		Cursor cursor = mDb.rawQuery("SELECT COUNT(" + KEY + ")" + " FROM "+TABLE_NAME+" WHERE "+IS_VISITED+" = ? AND "+IS_PARENT+" = 0", 
				new String[] { String.valueOf(1) });
		
		int nb = 0;
		if (cursor.moveToFirst())
			nb = cursor.getInt(0); 
		cursor.close();
		
		return nb;
	}


}
