package com.qualetor.astragale.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualetor.astragale.BDD.object.POIButton;
import com.qualetor.astragale.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe pour l'adapter des boutons d'un POI
 */
public class ButtonAdapter extends ArrayAdapter<POIButton> {

	private List<?> boutons;
	Context c;
	private LayoutInflater layoutInflater;
	Typeface tf;

	/**
	 * Constructeur
	 * @param context context
	 * @param articleRow xml
	 * @param liste la liste des boutons
	 */
	public ButtonAdapter(Context context, int articleRow, ArrayList<POIButton> liste) {
		super(context, articleRow, liste);
		this.boutons = liste;
		this.c = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Nombre d'element
	 */
	@Override
	public int getCount() {
		// The count comes from the list given at construction, which is the same list passed to
		// ArrayAdapter.
		return boutons.size();
	}

	/**
	 * Retourne la liste des articles-button
	 * @return List<?>
	 */
	public List<?> getArticles() {
		return boutons;
	}

	/**
	 * Retourne la vue d'un article
	 * @param position position de la vue dans la liste
	 * @param convertView view
	 * @param parent le groupe
	 * @return View
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A recycled row reuses the holder stored in its tag. Only a new row is inflated and
		// looked up.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.row_button, null);
			holder = new ViewHolder();
			holder.nom = (TextView) convertView.findViewById(R.id.libelleBtn);
			holder.background  = (LinearLayout) convertView.findViewById(R.id.backgroundBouton);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		POIButton poiButton = (POIButton) boutons.get(position);
		// Button titles may contain HTML markup, which Html.fromHtml renders.
		holder.nom.setText(Html.fromHtml(poiButton.getTitle()));
			// Rows alternate colours: even positions are white and odd ones use color_background.
			// Both branches set a colour because a recycled row keeps its previous one.
			if (position % 2 == 0) {
				holder.background.setBackgroundColor(Color.WHITE);
			} else {
				holder.background.setBackgroundColor(c.getResources().getColor(R.color.color_background));
			}


		return convertView;
	}



	static class ViewHolder {
		/**
		 * libellé du bouton
		 */
		TextView nom;

		LinearLayout background;


	}



}
