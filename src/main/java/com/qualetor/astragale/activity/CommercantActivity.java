/*
 * Shows one shop's detail screen. onCreate reads the shop nid from the poiNid extra and loads the
 * shop, its products and its deals through one BaseDAO open/close, then closes the screen when no
 * shop comes back. It fills the text views through afficher, which hides blank ones, and the
 * images through chargerImage, which names the local file after the URL. Products are inflated row
 * by row, deals reuse BonPlanAdapter rows, and onClick handles the video and back buttons.
 */
package com.qualetor.astragale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.BonPlan;
import com.qualetor.astragale.BDD.object.Commercant;
import com.qualetor.astragale.BDD.object.Produit;
import com.qualetor.astragale.R;
import com.qualetor.astragale.adapter.BonPlanAdapter;
import com.qualetor.astragale.constante.Constantes;
import com.qualetor.astragale.utils.image.ImageViewWS;

import java.util.List;

/**
 * activity détails d'un commerçant
 * Infos, vidéo, produits et bons plans en cours
 */
public class CommercantActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate and kept because onClick reads its video and name. It is non-null whenever
     * the screen stays open.
     */
    private Commercant commercant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commercant);
        // A missing extra yields 0, which is passed to all three queries like any other nid.
        long idCom = getIntent().getLongExtra("poiNid", 0);

        // Chargement en base du commerçant, de ses produits et de ses bons plans
        BaseDAO dataBaseDAO = new BaseDAO(this);
        // All three reads run before close(). As DAOBase shows, close() only drops this DAO's
        // handle and leaves the shared database open.
        dataBaseDAO.open();
        commercant = dataBaseDAO.selectCommercantById(idCom);
        List<Produit> produits = dataBaseDAO.selectAllProduitsByCommerce(idCom);
        List<BonPlan> bonsPlans = dataBaseDAO.selectAllBonsPlansByCommerce(idCom);
        dataBaseDAO.close();

        // nid inconnu : rien à afficher
        if (commercant == null) {
            // The return stops onCreate before any line below dereferences the null shop.
            finish();
            return;
        }

        findViewById(R.id.btnRetour).setOnClickListener(this);
        ((TextView) findViewById(R.id.main_textview_title)).setText(Html.fromHtml(commercant.getName()));

        afficher(R.id.categorieCommercant, commercant.getCategorieTitle());
        afficher(R.id.descriptionCommercant, commercant.getDescription() == null ? null : Html.fromHtml(commercant.getDescription()));
        afficher(R.id.ouvertureCommercant, commercant.getOuverture() == null ? null : Html.fromHtml(commercant.getOuverture()));
        // The joined text always holds a newline and a space, so afficher hides it only when
        // address, postal code and city are all empty or blank.
        afficher(R.id.adresseCommercant, commercant.getAdresse() + "\n" + commercant.getCodePostal() + " " + commercant.getVille());
        afficher(R.id.phoneCommercant, commercant.getPhone());
        afficher(R.id.courrielCommercant, commercant.getCourriel());
        afficher(R.id.websiteCommercant, commercant.getWebsite());

        ImageViewWS image = findViewById(R.id.imageCommercant);
        chargerImage(image, commercant.getImageUrl(), "image_" + commercant.getNid());

        // bouton vidéo seulement si le commerce en a une
        if (commercant.getVideo() != null && !commercant.getVideo().equals("")) {
            // The listener is set only here, so the video case in onClick can only run when
            // getVideo() is non-empty.
            View btnVideo = findViewById(R.id.btnVideoCommercant);
            btnVideo.setVisibility(View.VISIBLE);
            btnVideo.setOnClickListener(this);
        }

        // produits : photo, titre et prix
        LinearLayout listeProduits = findViewById(R.id.listeProduits);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (Produit produit : produits) {
            // Inflated with attachToRoot false so the parent's layout params apply, then added
            // explicitly by addView.
            View v = inflater.inflate(R.layout.row_produit, listeProduits, false);
            ((TextView) v.findViewById(R.id.titreProduit)).setText(produit.getTitre());
            ((TextView) v.findViewById(R.id.prixProduit)).setText(produit.getPrix());
            chargerImage((ImageViewWS) v.findViewById(R.id.photoProduit), produit.getPhoto(), "produit_" + produit.getNid());
            listeProduits.addView(v);
        }
        if (produits.isEmpty())
            findViewById(R.id.titreProduits).setVisibility(View.GONE);

        // bons plans en cours, avec les lignes de la liste des bons plans
        LinearLayout listeBonsPlans = findViewById(R.id.listeBonsPlans);
        // The adapter only builds the row views. Passing null as convertView gives it nothing to
        // recycle, since each row stays in the list.
        BonPlanAdapter adapter = new BonPlanAdapter(this, 0, bonsPlans);
        for (int i = 0; i < adapter.getCount(); i++)
            listeBonsPlans.addView(adapter.getView(i, null, listeBonsPlans));
        if (bonsPlans.isEmpty())
            findViewById(R.id.titreBonsPlans).setVisibility(View.GONE);
    }

    /**
     * Affiche le texte dans la vue, ou masque la vue quand il est vide
     */
    private void afficher(int id, CharSequence texte) {
        TextView vue = findViewById(id);
        // trim() makes whitespace-only text count as empty, e.g. "  " hides the view. A hidden
        // view keeps whatever text it already had.
        if (texte == null || texte.toString().trim().equals(""))
            vue.setVisibility(View.GONE);
        else
            vue.setText(texte);
    }

    /**
     * Charge l'image depuis le dossier photo (nom du fichier = fin de l'url sans paramètres),
     * sinon depuis l'url
     */
    private void chargerImage(ImageViewWS image, String url, String nom) {
        if (url == null || url.equals("")) {
            image.setVisibility(View.GONE);
            return;
        }
        // Example: img/shop/a.jpg?v=2 splits on / to the last part a.jpg?v=2, then on the escaped
        // ? (split takes a regex) to a.jpg, giving PATH_DIR + photo/a.jpg.
        String[] sp = url.split("/");
        image.loadImageFromDir(Constantes.PATH_DIR(this) + "photo/" + sp[sp.length - 1].split("\\?")[0], 1, url, nom, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVideoCommercant:
                Intent intent = new Intent(this, VideoActivity.class);
                intent.putExtra("url_video", commercant.getVideo());
                // The shop has no subtitle field, so an empty string goes as url_srt.
                intent.putExtra("url_srt", "");
                intent.putExtra("nom", commercant.getName());
                intent.putExtra("dossier", "video");
                intent.putExtra("ecouteur", false);
                startActivity(intent);
                break;

            case R.id.btnRetour:
                onBackPressed();
                break;
        }
    }
}
