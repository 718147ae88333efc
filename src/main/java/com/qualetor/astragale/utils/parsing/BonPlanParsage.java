/*
 * Maps one deal JSON object onto a BonPlan entity. Every field is read with an opt accessor, so an
 * absent key yields 0 or an empty string instead of throwing.
 */
package com.qualetor.astragale.utils.parsing;

import com.qualetor.astragale.BDD.object.BonPlan;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BonPlanParsage {
    private static final String ID_BONPLAN = "nid";
    private static final String TEXT_COURT = "texte_court";
    private static final String DATE_FIN = "date_fin";
    private static final String DESCRIPTIF = "descriptif";
    private static final String COMMERCE_ID = "nid_commerce";

    public static BonPlan ajouterItem(JSONObject dico)
            throws JSONException {

        BonPlan item=new BonPlan();

        item.setNid(dico.optLong(ID_BONPLAN));
        item.setDescriptif(dico.optString(DESCRIPTIF));
        item.setTexteCourt(dico.optString(TEXT_COURT));
        // date_fin holds seconds, so 90 becomes a Date at 90000 ms; the long operand keeps the
        // product out of int range, and a missing key gives the epoch.
        item.setDateFin(new Date(1000 * dico.optLong(DATE_FIN)));
        item.setNidCommerce(dico.optLong(COMMERCE_ID));

        return (item);

    }
}
