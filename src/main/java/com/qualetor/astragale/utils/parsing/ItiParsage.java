/*
 * Turns one itinerary JSON object into an Itinary plus its ordered list of POI links. The scalar
 * fields are copied first so that the itinerary nid is set before the pois array is walked. Each
 * IsPoiOfIti built in the loop copies that nid as its itinerary key.
 */
package com.qualetor.astragale.utils.parsing;

import android.util.Log;

import com.qualetor.astragale.BDD.object.IsPoiOfIti;
import com.qualetor.astragale.BDD.object.Itinary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItiParsage {

    private static final String ID_ITI = "id";
    private static final String TITRE = "libelle";
    private static final String DESCRIPTOIN = "description";
    private static final String IMAGE = "image";
    private static final String DUREE = "duree";
    private static final String DISTANCE = "distance";
    private static final String AFFICHER_JEU = "afficher_jeu";
    private static final String MESSAGE = "message_fin_jeu";

    private static final String POIS = "pois";
    private static final String ORDER = "order";

    private static final String GEOJSON = "geojson";
    private static final String POLYGONE = "geojson_limites";

    public static Itinary ajouterItem(JSONObject dico) throws JSONException {

        Itinary item=new Itinary();

        item.setNid(dico.optLong(ID_ITI));
        item.setTitle(dico.optString(TITRE));
        item.setDescription(dico.optString(DESCRIPTOIN));
        item.setImageUrl(dico.optString(IMAGE));
        item.setDuration(dico.optDouble(DUREE));
        // Distance is scaled by 1000, so 2.5 becomes 2500; a missing key stays NaN.
        item.setDistance(dico.optDouble(DISTANCE)*1000);
        // Only a value of exactly 1 turns this flag on; 0, a missing key or any other number gives
        // false.
        item.setNeedHere(dico.optInt(AFFICHER_JEU) == 1);
        item.setMessageEnd(dico.optString(MESSAGE));
        item.setGeoJson(dico.optString(GEOJSON));
        Log.d("WS","geo iti > "+item.getGeoJson());
        item.setPolygone(dico.optString(POLYGONE));
        Log.d("WS","nid iti > "+item.getNid());
        List<IsPoiOfIti> listPois=new ArrayList<>();
        JSONArray dataPOI = dico.optJSONArray(POIS);
        for (int i = 0; i < dataPOI.length(); i++) {
            IsPoiOfIti poi=new IsPoiOfIti();
            poi.setNidIti(item.getNid());
            // Each pois entry reuses the "id" key for the POI's own id and gives its position
            // under "order". getJSONObject throws JSONException if an entry is not an object.
            poi.setNidPoi(dataPOI.getJSONObject(i).optLong(ID_ITI));
            poi.setIndex(dataPOI.getJSONObject(i).optInt(ORDER));
            listPois.add(poi);
        }
        item.setListAssoItiPoi(listPois);

        return (item);

    }
}
