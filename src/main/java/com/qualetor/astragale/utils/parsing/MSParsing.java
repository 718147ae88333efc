/*
 * Groups two static parsers that turn web-service JSON into local entities. POIParsage builds a
 * child PointOfInterest, linked to its place through the lieu key, then attaches its screens and
 * buttons, each stamped with the POI's nid. QuestionParsage maps one quiz question with up to five
 * proposed answers, its point value, and the ids of its POI and itinerary. Neither keeps state
 * between calls. Both log selected values under the WS or BTN tags.
 */
package com.qualetor.astragale.utils.parsing;

import android.util.Log;

import com.qualetor.astragale.BDD.object.POIButton;
import com.qualetor.astragale.BDD.object.POITab;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.BDD.object.Question;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSParsing {

    /**
     * Keys for a child POI, its screens (ecrans) and its buttons (boutons); the longitude key here
     * is lng, not the lon used by the place parser.
     */
    public static class POIParsage {

        private static final String ID_LIEU = "id";
        private static final String TITRE = "nom";
        private static final String LATITUDE = "lat";
        private static final String LONGITUDE = "lng";
        private static final String LIEUX_ID = "lieu";
        private static final String IMAGE = "image";
        private static final String ECRANS = "ecrans";
        private static final String BANDEAU = "image_bandeau";
        private static final String LIBELLE = "libelle";
        private static final String TEXTE = "texte";
        private static final String ID_BEACON = "id_beacon_android";
        private static final String NID_BEACON = "id_beacon";
        private static final String BEACON_DETECTION = "beacon_detection";

        private static final String INDEX = "order";
        private static final String BOUTONS = "boutons";
        private static final String TYPE = "type";
        private static final String URL = "url";
        private static final String FICHIER_VUE = "fichier_vue_360";
        private static final String NAME_VUE_ZIP = "name_vue_in_zip";
        private static final String VIDEO = "video";

        private static final String VIDEO_LIBELLE = "label_video_btn";
        private static final String AUDIO_LIBELLE = "label_audio_btn";

        private static final String SRT = "video_soustitre";
        private static final String AUDIO = "audio";
        private static final String LEXIQUE = "lexique";
        private static final String URL_VUE = "url_vue";


        /**
         * Builds a child POI with its screens and buttons. Both the ecrans and boutons arrays must
         * be present and hold objects, or getJSONArray or getJSONObject throws JSONException.
         */
        public static PointOfInterest ajouterItem(JSONObject dico) throws JSONException {

            PointOfInterest item=new PointOfInterest();

            // The nid must be set before the loops, because each screen and button copies
            // item.getNid() as its owner id.
            item.setNid(dico.optLong(ID_LIEU));
            item.setName(dico.optString(TITRE));
            item.setLatitude(dico.optDouble(LATITUDE));
            item.setLongitude(dico.optDouble(LONGITUDE));
            item.setNidParent(dico.optLong(LIEUX_ID));
            item.setIdBeacon(dico.optString(ID_BEACON));
            item.setIdBeaconDrupal(dico.optLong(NID_BEACON));
            item.setLevelDetectionBeacon(dico.optInt(BEACON_DETECTION));
            item.setImageUrl(dico.optString(IMAGE));
            // Marked as a child, unlike the places from LieuxParsage, with the parent place id
            // read from lieu above.
            item.setIsParent(false);
            List<POITab> MyTabs = new ArrayList<POITab>();
            // An empty ecrans array gives an empty tab list. Each entry is fetched again with
            // getJSONObject(i) for every field, and that returns the same object each time.
            JSONArray dataTabs = dico.getJSONArray(ECRANS);
            for (int i = 0; i < dataTabs.length(); i++) {
                POITab tab=new POITab();
                tab.setNid(dataTabs.getJSONObject(i).optLong(ID_LIEU));
                tab.setTitle(dataTabs.getJSONObject(i).optString(TITRE));
                tab.setDescription(dataTabs.getJSONObject(i).optString(TEXTE));
                // The screen's display position comes from order; tabs are appended in array
                // order, not sorted by it.
                tab.setIndex(dataTabs.getJSONObject(i).optInt(INDEX));
                tab.setIdPOI(item.getNid());
                tab.setImageUrl(dataTabs.getJSONObject(i).optString(IMAGE));
                tab.setHeadImageUrl(dataTabs.getJSONObject(i).optString(BANDEAU));
                // The 360 view is stored by its name_vue_in_zip value.
                tab.setView360(dataTabs.getJSONObject(i).optString(NAME_VUE_ZIP));
                tab.setVideo(dataTabs.getJSONObject(i).optString(VIDEO));
                tab.setAudioL(dataTabs.getJSONObject(i).optString(AUDIO_LIBELLE));
                tab.setVideoL(dataTabs.getJSONObject(i).optString(VIDEO_LIBELLE));
                Log.d("WS","libelle audio > "+dataTabs.getJSONObject(i).optString(AUDIO_LIBELLE));
                tab.setSrt(dataTabs.getJSONObject(i).optString(SRT));
                tab.setAudio(dataTabs.getJSONObject(i).optString(AUDIO));
                tab.setLexique(dataTabs.getJSONObject(i).optString(LEXIQUE));
                MyTabs.add(tab);
            }
            item.setTabs(MyTabs);
            List<POIButton> MyBtns= new ArrayList<>();
            JSONArray dataBtns = dico.getJSONArray(BOUTONS);
            Log.d("BTN","bbtn > "+dataBtns.length());
            for (int i = 0; i < dataBtns.length(); i++) {
                POIButton btn=new POIButton();
                btn.setTitle(dataBtns.getJSONObject(i).optString(LIBELLE));
                btn.setUrl(dataBtns.getJSONObject(i).optString(URL));
                btn.setIndex(dataBtns.getJSONObject(i).optInt(INDEX));
                btn.setIdPoi(item.getNid());
                // optString gives an empty string for a missing type, so equals is never called on
                // null.
                String type=dataBtns.getJSONObject(i).optString(TYPE);
                // Type strings map to codes: sitra_agenda to 20, sitra_restaurant to 21, url to
                // 10. Any other text, including an empty one, leaves 0; for example, a button
                // typed "pdf" is stored with type 0.
                int typeCode=0;
                if (type.equals("sitra_agenda")){
                    typeCode=20;
                }else if (type.equals("sitra_restaurant")){
                    typeCode=21;
                }else if (type.equals("url")){
                    typeCode=10;
                }
                btn.setType(typeCode);
                MyBtns.add(btn);
            }
            item.setButtons(MyBtns);

            return (item);

        }
    }

    /**
     * Parses one quiz question without nested arrays. Only opt accessors are used, so absent keys
     * give 0 or empty strings rather than exceptions.
     */
    public static class QuestionParsage {

        private static final String ID = "id";

        private static final String QUESTION = "question";
        private static final String REPONSE1 = "reponse_1";
        private static final String REPONSE2 = "reponse_2";
        private static final String REPONSE3 = "reponse_3";
        private static final String REPONSE4 = "reponse_4";
        private static final String REPONSE5 = "reponse_5";

        private static final String POINT = "nb_points";
        private static final String BONNE_REPONSE = "bonne_reponse";
        private static final String POI = "poi";
        private static final String ITINERAIRE = "itineraire";
        private static final String ORDER = "ordre_question";

        public static Question ajouterItem(JSONObject dico) throws JSONException {

            Question item=new Question();

            item.setNid(dico.optLong(ID));
            item.setQuestion(dico.optString(QUESTION));
            item.setIdPoi(dico.optLong(POI));
            item.setIdIti(dico.optLong(ITINERAIRE));
            // Up to five propositions are read; an absent reponse_n leaves that proposition as an
            // empty string.
            item.setProposition1(dico.optString(REPONSE1));
            item.setProposition2(dico.optString(REPONSE2));
            item.setProposition3(dico.optString(REPONSE3));
            item.setProposition4(dico.optString(REPONSE4));
            item.setProposition5(dico.optString(REPONSE5));
            item.setValue(dico.optInt(POINT));
            // The correct answer is kept as the integer read from bonne_reponse, or 0 if it is
            // missing.
            item.setAnwserReal(dico.optInt(BONNE_REPONSE));
            Log.d("WS","new question >> "+item.getQuestion());
            // The user's answer always starts at 0 after parsing, whatever the JSON holds.
            item.setAnwserUser(0);
            // ordre_question gives the question's position; a missing value gives 0.
            item.setIndex(dico.optInt(ORDER));

            return (item);

        }
    }
}
