package com.qualetor.astragale.BDD.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualetor.astragale.BDD.object.Produit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProduitDAO {

	public static final String TABLE_NAME = "produit";

	// champs de la table Produit
	public static final String KEY = "nid_produit";
	public static final String NOM = "titre";
	public static final String PRIX = "prix";
	public static final String PHOTO = "photo";
	public static final String NID_COMMERCE = "nid_commerce";
	public static final String TO_DELETE = "to_delete";

	// creation de la table Produit
	public static final String TABLE_CREATE =
			"CREATE TABLE "+TABLE_NAME+" ("+
					KEY+" INTEGER PRIMARY KEY, "+
					NOM+" TEXT, "+
					PRIX+" TEXT, "+
					PHOTO+" TEXT, "+
					NID_COMMERCE+" INTEGER, "+
					TO_DELETE+" INTEGER"+
					");";	


	// suppression de la table Produit
	public static final String TABLE_DROP = "DROP TABLE IF EXISTS "+TABLE_NAME+";";


	// insertion des Produit
	public static void insertOrUpdateProduitList(SQLiteDatabase mDb, List<Produit> listProd) {
		// on récupère les anciens Produit
		List<Produit> oldProduits = selectAllProduits(mDb);
		HashMap<Long, Produit> mapOldProduits = new HashMap<Long, Produit>();
		// on passe tous les anciens Produit à "to delete" = true
		mDb.beginTransaction();
		for (int i = 0; i < oldProduits.size(); i++) {
			Produit prod = oldProduits.get(i);
			ContentValues values = new ContentValues();
			values.put(TO_DELETE, 1);
			mDb.update(TABLE_NAME, values, KEY+" = ?", new String[]{String.valueOf(prod.getNid())});
			mapOldProduits.put(prod.getNid(), prod);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		// on insert tous les Produit reçus dans la liste
		ContentValues values;
		mDb.beginTransaction();
		for (int i = 0; i < listProd.size(); i++) {
			Produit prod = listProd.get(i);
			values = new ContentValues();
			values.put(TO_DELETE, 0);
			// si le Produit est déjà en bdd alors update, sinon on insert
			if(mapOldProduits.containsKey(prod.getNid())){
				values.put(NOM, prod.getTitre());
				values.put(PRIX, prod.getPrix());
				values.put(PHOTO, prod.getPhoto());
				values.put(NID_COMMERCE, prod.getNidCommerce());
				mDb.update(TABLE_NAME, values, KEY+" = ?", new String[]{String.valueOf(prod.getNid())});
			}else{
				values.put(KEY, prod.getNid());
				values.put(NOM, prod.getTitre());
				values.put(PRIX, prod.getPrix());
				values.put(PHOTO, prod.getPhoto());
				values.put(NID_COMMERCE, prod.getNidCommerce());
				mDb.insert(TABLE_NAME, null, values);
			}
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		// et on supprime tous les Produit qui n'ont pas été mis à jour
		mDb.delete(TABLE_NAME, TO_DELETE+" = ?", new String[]{String.valueOf(1)});
	}

	// selection de tous les Produit
	public static List<Produit> selectAllProduits(SQLiteDatabase mDb) {
		List<Produit> listProd = new ArrayList<Produit>();
		Cursor cursor = mDb.rawQuery("SELECT " + // SQL request
				KEY+", "+NOM+", "+PRIX+", "+PHOTO+", "+NID_COMMERCE+" FROM "+TABLE_NAME, 
				new String[] {});
		while (cursor.moveToNext()) {
			Produit prod = new Produit();
			prod.setNid(cursor.getLong(0));
			prod.setTitre(cursor.getString(1));
			// The price is kept as stored text, not parsed as a number.
			prod.setPrix(cursor.getString(2));
			prod.setPhoto(cursor.getString(3));
			prod.setNidCommerce(cursor.getLong(4));
			listProd.add(prod);
		}

		cursor.close();

		return listProd;
	}

	// selection de tous les Produit d'un commerce
	public static List<Produit> selectAllProduitsByCommerce(SQLiteDatabase mDb, long nidCommerce) {
		List<Produit> listProd = new ArrayList<Produit>();
		Cursor cursor = mDb.rawQuery("SELECT " + // SQL request
				KEY+", "+NOM+", "+PRIX+", "+PHOTO+", "+NID_COMMERCE+" FROM "+TABLE_NAME+" WHERE "+NID_COMMERCE+" = "+nidCommerce, 
				new String[] {});
		while (cursor.moveToNext()) {
			Produit prod = new Produit();
			prod.setNid(cursor.getLong(0));
			prod.setTitre(cursor.getString(1));
			prod.setPrix(cursor.getString(2));
			prod.setPhoto(cursor.getString(3));
			prod.setNidCommerce(cursor.getLong(4));
			listProd.add(prod);
		}

		cursor.close();

		return listProd;
	}



}
