/*
 * Maps one product JSON object onto a Produit and links it to its shop through nid_commerce.
 * Missing keys give 0 for ids and an empty string for text.
 */
package com.qualetor.astragale.utils.parsing;

import com.qualetor.astragale.BDD.object.Produit;

import org.json.JSONException;
import org.json.JSONObject;

public class ProduitParsage {
    private static final String ID_PRODUIT = "nid";
    private static final String TITRE = "titre";
    private static final String NID_COMEMRCE = "nid_commerce";
    private static final String PRIX = "prix";
    private static final String PHOTO ="photo";

    public static Produit ajouterItem(JSONObject dico)
            throws JSONException {

        Produit item=new Produit();

        item.setNid(dico.optLong(ID_PRODUIT));
        item.setTitre(dico.optString(TITRE));
        // The price is kept as the raw string, so "12,50" is stored without being parsed.
        item.setPrix(dico.optString(PRIX));
        item.setPhoto(dico.optString(PHOTO));
        item.setNidCommerce(dico.optLong(NID_COMEMRCE));

        return (item);

    }
}
