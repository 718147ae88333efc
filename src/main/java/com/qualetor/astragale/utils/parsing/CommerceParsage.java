/*
 * Converts one shop JSON object into a Commercant by copying each keyed value into its matching
 * setter. Only opt accessors are read, so an absent key gives an empty string, 0 for longs or NaN
 * for doubles. No field depends on another, so the order of the setters does not matter.
 */
package com.qualetor.astragale.utils.parsing;

import com.qualetor.astragale.BDD.object.Commercant;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommerceParsage {

    private static final String ID_COMMERCE = "nid";
    private static final String TITRE = "titre";
    private static final String CATEGORIE="categorie";
    private static final String CATEGORIE_TITLE="categorie_title";
    private static final String UPDATE="update_timestamp";
    private static final String PUBLICATION="publication_timestamp";
    private static final String LIEU_ID="lieu_id";
    private static final String IMAGE="image";
    private static final String DESCRIPTION="description_text";
    private static final String OUVERTURE="open_hours";
    private static final String VIDEO_URL="video";
    private static final String LABEL_AUDIO="label_audio_btn";
    private static final String COURRIEL="courriel";
    private static final String PHONE="phone";
    private static final String URL ="url";
    private static final String ADRESSE="street";
    private static final String CODE_POSTAL ="codepost";
    private static final String VILLE ="city";
    private static final String LATITUDE="lat";
    private static final String LONGITUDE="lon";
    private static final String ID_BEACON="id_beacon_android";
    private static final String BEACON="beacon_id";
    /**
     * Returns a fresh Commercant on each call; the opt calls used here do not raise the declared
     * JSONException.
     */
    public static Commercant ajouterItem(JSONObject dico) throws JSONException {

        Commercant commercant=new Commercant();

        commercant.setNid(dico.optLong(ID_COMMERCE));
        commercant.setName(dico.optString(TITRE));
        commercant.setCategorie(dico.optString(CATEGORIE));
        commercant.setCategorieTitle(dico.optString(CATEGORIE_TITLE));
        // Unlike the deal parser, these timestamps go to Date without scaling, so the JSON value
        // is taken as milliseconds.
        commercant.setUpdateTimestamp(new Date(dico.optLong(UPDATE)));
        commercant.setPublicationTimestamp(new Date(dico.optLong(PUBLICATION)));
        commercant.setLieuxNid(dico.optLong(LIEU_ID));
        commercant.setImageUrl(dico.optString(IMAGE));
        // Newlines become HTML break tags, so "A\nB" is stored as "A<br />B"; the opening hours
        // get the same treatment below.
        commercant.setDescription(dico.optString(DESCRIPTION).replace("\n","<br />"));
        commercant.setCourriel(dico.optString(COURRIEL));
        commercant.setPhone(dico.optString(PHONE));
        commercant.setWebsite(dico.optString(URL));
        commercant.setAdresse(dico.optString(ADRESSE));
        commercant.setCodePostal(dico.optString(CODE_POSTAL));
        commercant.setVille(dico.optString(VILLE));
        // optDouble yields NaN, not 0, when lat or lon is missing.
        commercant.setLatitude(dico.optDouble(LATITUDE));
        commercant.setLongitude(dico.optDouble(LONGITUDE));
        // Two beacon identifiers are kept: the numeric beacon_id and the string id_beacon_android.
        commercant.setIdBeaconDrupal(dico.optLong(BEACON));
        commercant.setIdBeacon(dico.optString(ID_BEACON));
        commercant.setOuverture(dico.optString(OUVERTURE).replace("\n","<br />"));
        commercant.setLabelAudio(dico.optString(LABEL_AUDIO));
        commercant.setVideo(dico.optString(VIDEO_URL));

        return (commercant);

    }
}
