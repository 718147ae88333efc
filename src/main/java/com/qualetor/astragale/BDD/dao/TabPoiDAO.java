/*
 * Stores the content tabs of points of interest in a SQLite table and reads one POI's tabs back in
 * display order. A tab holds text, a lexicon, image and banner URLs with alt text, audio, video
 * and their labels, subtitles and a 360 view. Writing replaces the table's contents instead of
 * merging with them, so each call to insertTabList has to carry the tabs for every POI. Reading
 * fills POITab objects from cursor columns by position.
 */
package com.qualetor.astragale.BDD.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualetor.astragale.BDD.object.POITab;

import java.util.ArrayList;
import java.util.List;

public class TabPoiDAO {

    /**************************************** DECLARATION **************************************/
    public static final String TABLE_NAME = "tab_poi";

    /**
     * Never written on insert, so SQLite assigns the key for this INTEGER PRIMARY KEY column, and
     * a tab's nid can change each time the list is rewritten.
     */
    public static final String KEY = "nid_tab";
    public static final String NOM = "name";
    public static final String DESCRIPTION = "description";
    public static final String LEXIQUE = "lexique";
    public static final String VUE360 = "view";
    public static final String AUDIO = "audio";
    public static final String VIDEO = "video";
    public static final String LIBELLE_AUDIO = "libelle_audio";
    public static final String LIBELLE_VIDEO = "libelle_video";
    public static final String SRT = "srt";
    public static final String IMAGE_ALT = "image_alt";
    public static final String IMAGE_URL = "image_url";
    public static final String BANDEAU_ALT = "bandeau_alt";
    public static final String BANDEAU_URL = "bandeau_url";
    /**
     * Links a tab to its point of interest and is the only filter used when reading.
     */
    public static final String ID_POI = "id_poi";
    /**
     * Sets the display order of tabs within a POI.
     */
    public static final String INDEX = "index_tab";

    /**
     * The column order here differs from the select list in selectTabByPoi, which only matters for
     * reads by position.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
                                                                KEY + " INTEGER PRIMARY KEY, " +
                                                                NOM + " TEXT, " +
                                                                DESCRIPTION + " TEXT, " +
                                                                LEXIQUE + " TEXT, " +
                                                                IMAGE_URL + " TEXT, " +
                                                                IMAGE_ALT + " TEXT, " +
                                                                BANDEAU_URL + " TEXT, " +
                                                                BANDEAU_ALT + " TEXT, " +
                                                                VUE360 + " TEXT, " +
                                                                AUDIO + " TEXT, " +
                                                                VIDEO + " TEXT, " +
                                                                LIBELLE_AUDIO + " TEXT, " +
                                                                LIBELLE_VIDEO + " TEXT, " +
                                                                SRT + " TEXT, " +
                                                                ID_POI + " INTEGER, " +
                                                                INDEX + " INTEGER);";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    /**************************************************************************************/
    /******************************************* SQL **************************************/
    /**************************************************************************************/

    public static void insertTabList(SQLiteDatabase mDb, final List<POITab> lPOITab) {

        // Runs on its own before the insert transaction begins, so its effect stands even if the
        // inserts that follow do not complete.
        mDb.delete(TabPoiDAO.TABLE_NAME, "", new String[]{});

        // Groups all inserts into one commit. If setTransactionSuccessful is not reached,
        // endTransaction rolls the inserts back.
        mDb.beginTransaction();
        for (int i = 0; i < lPOITab.size(); i++) {
            final POITab tabPOI = lPOITab.get(i);

            ContentValues cv = new ContentValues();
            cv.put(TabPoiDAO.NOM, tabPOI.getTitle());
            cv.put(TabPoiDAO.DESCRIPTION, tabPOI.getDescription());
            cv.put(TabPoiDAO.LEXIQUE, tabPOI.getLexique());
            cv.put(TabPoiDAO.INDEX, tabPOI.getIndex());
            cv.put(TabPoiDAO.IMAGE_URL, tabPOI.getImageUrl());
            cv.put(TabPoiDAO.IMAGE_ALT, tabPOI.getImageAlt());
            cv.put(TabPoiDAO.ID_POI, tabPOI.getIdPOI());
            cv.put(TabPoiDAO.BANDEAU_URL, tabPOI.getHeadImageUrl());
            cv.put(TabPoiDAO.BANDEAU_ALT, tabPOI.getHeadImageAlt());
            cv.put(TabPoiDAO.AUDIO, tabPOI.getAudio());
            cv.put(TabPoiDAO.VIDEO, tabPOI.getVideo());
            cv.put(TabPoiDAO.LIBELLE_AUDIO, tabPOI.getAudioL());
            cv.put(TabPoiDAO.LIBELLE_VIDEO, tabPOI.getVideoL());
            cv.put(TabPoiDAO.SRT, tabPOI.getSrt());
            cv.put(TabPoiDAO.VUE360, tabPOI.getView360());

            // The POITab's own nid is not part of cv, so each row gets a key from SQLite.
            mDb.insert(TabPoiDAO.TABLE_NAME, null, cv);
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * The POI id is bound as an argument, and rows come back in index order, with an empty list
     * when the POI has no tabs. ID_POI and INDEX are not selected, so those fields keep their
     * defaults on the returned objects.
     */
    public static List<POITab> selectTabByPoi(SQLiteDatabase mDb, long idPOI) {

        List<POITab> lPOITabs = new ArrayList<POITab>();

        Cursor mCursorTab = mDb.rawQuery("SELECT "
                                                + TabPoiDAO.KEY + ", "
                                                + TabPoiDAO.NOM + ", "
                                                + TabPoiDAO.DESCRIPTION + ", "
                                                + TabPoiDAO.LEXIQUE + ", "
                                                + TabPoiDAO.BANDEAU_URL + ", "
                                                + TabPoiDAO.BANDEAU_ALT + ", "
                                                + TabPoiDAO.IMAGE_URL + ", "
                                                + TabPoiDAO.IMAGE_ALT + ", "
                                                + TabPoiDAO.AUDIO + ", "
                                                + TabPoiDAO.VIDEO + ", "
                                                + TabPoiDAO.LIBELLE_AUDIO + ", "
                                                + TabPoiDAO.LIBELLE_VIDEO + ", "
                                                + TabPoiDAO.SRT + ", "
                                                + TabPoiDAO.VUE360 + " "
                                                + "FROM " + TabPoiDAO.TABLE_NAME + " "
                                                + "WHERE " + TabPoiDAO.ID_POI + " = ? "
                                                + "ORDER BY " + TabPoiDAO.INDEX + " ASC", new String[]{String.valueOf(idPOI)});

        // The indexes follow the select list, where banner columns come at 4 and 5, before the
        // image columns at 6 and 7.
        while (mCursorTab.moveToNext()) {
            POITab mTab = new POITab();
            mTab.setNid(mCursorTab.getLong(0));
            mTab.setTitle(mCursorTab.getString(1));
            mTab.setDescription(mCursorTab.getString(2));
            mTab.setLexique(mCursorTab.getString(3));
            mTab.setHeadImageUrl(mCursorTab.getString(4));
            mTab.setHeadImageAlt(mCursorTab.getString(5));
            mTab.setImageUrl(mCursorTab.getString(6));
            mTab.setImageAlt(mCursorTab.getString(7));
            mTab.setAudio(mCursorTab.getString(8));
            mTab.setVideo(mCursorTab.getString(9));
            mTab.setAudioL(mCursorTab.getString(10));
            mTab.setVideoL(mCursorTab.getString(11));
            mTab.setSrt(mCursorTab.getString(12));
            mTab.setView360(mCursorTab.getString(13));

            lPOITabs.add(mTab);
        }
        mCursorTab.close();
        return lPOITabs;
    }
}
