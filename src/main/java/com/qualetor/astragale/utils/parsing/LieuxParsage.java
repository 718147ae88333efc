/*
 * Builds a top-level place as a PointOfInterest from one JSON object. Besides its identity and
 * text, it reads a map position, the two opposite corners that bound a floor-plan image, a
 * boundary polygon string, and integer flags that become booleans. The item is marked as a parent,
 * which sets it apart from the child POIs that MSParsing.POIParsage builds with a parent id.
 */
package com.qualetor.astragale.utils.parsing;

import android.util.Log;

import com.qualetor.astragale.BDD.object.PointOfInterest;

import org.json.JSONException;
import org.json.JSONObject;

public class LieuxParsage {

    private static final String ID_LIEU = "id";
    private static final String TITRE = "nom";
    private static final String POLYGONE = "geojson_limites";
    private static final String LATITUDE = "lat";
    private static final String LONGITUDE = "lon";
    private static final String LAT_SUD_OUEST = "lat_coord_bas_gauche";
    private static final String LON_SUD_OUEST = "lng_coord_bas_gauche";
    private static final String LAT_NORTH_EST = "lat_coord_haut_droit";
    private static final String LON_NORTH_EST = "lng_coord_haut_droit";
    private static final String PLAN_IMAGE = "plan_image";
    private static final String DESCRIPTION = "description";
    private static final String IMAGE = "image";

    private static final String EARPHONE = "headphones_needed";
    private static final String SEE_USER_POSITION = "display_user_position";
    private static final String ID_BEACON = "id_beacon";
    private static final String BEACON_DETECTION = "beacon_detection";
    private static final String NEEDED_FOR_POI = "needed_for_poi";

    public static PointOfInterest ajouterItem(JSONObject dico) throws JSONException {

        PointOfInterest item=new PointOfInterest();

        item.setNid(dico.optLong(ID_LIEU));
        item.setName(dico.optString(TITRE));
        item.setDescription(dico.optString(DESCRIPTION));
        item.setImagePlan(dico.optString(PLAN_IMAGE));
        // The bottom-left coordinates are taken as south-west and the top-right ones as
        // north-east; each missing coordinate becomes NaN.
        item.setSouthWestLatPlan(dico.optDouble(LAT_SUD_OUEST));
        item.setSouthWestLonPlan(dico.optDouble(LON_SUD_OUEST));
        item.setNorthEastLatPlan(dico.optDouble(LAT_NORTH_EST));
        item.setNorthEastLonPlan(dico.optDouble(LON_NORTH_EST));
        item.setPolygone(dico.optString(POLYGONE));
        item.setLatitude(dico.optDouble(LATITUDE));
        item.setLongitude(dico.optDouble(LONGITUDE));
        item.setImageUrl(dico.optString(IMAGE));
        // The log reads the key on its own, and the setter below repeats the same optInt call, so
        // the logged and stored values agree.
        Log.d("TEST","need earphone >> "+dico.optInt(EARPHONE));
        // These 0/1 integer flags map 1 to true and anything else, including an absent key, to
        // false.
        item.setEarphone(dico.optInt(EARPHONE) == 1);
        item.setSeeUserPosition(dico.optInt(SEE_USER_POSITION) == 1);
        item.setIdBeacon(dico.optString(ID_BEACON));
        item.setLevelDetectionBeacon(dico.optInt(BEACON_DETECTION));
        item.setHereTodeblock(dico.optInt(NEEDED_FOR_POI) == 1);
        item.setIsParent(true);

        return (item);

    }
}
