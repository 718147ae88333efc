/*
 * Fills a list view with one row per itinerary, showing its name, description, distance and
 * duration, with row backgrounds alternating between two colours. getView inflates row_itineraire
 * only when no recycled row is passed in, caches the row's child views in a ViewHolder stored as
 * the row's tag, and then rebinds every field for the requested position. Distance switches to the
 * uniteDistanceKm string above 1000. Duration is split into hours and zero-padded minutes before
 * it is formatted through the uniteTemps string.
 */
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

import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.BDD.object.Itinary;
import com.qualetor.astragale.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe pour l'adapter de liste d'itinéraire
 */
public class ItineraireLieeAdapter extends ArrayAdapter<Itinary> {

	/**
	 * Same list as the one handed to the superclass; getCount reads its size and getView casts
	 * each element to Itinary.
	 */
	private List<?> itineraires;
	Context c;
	private LayoutInflater layoutInflater;
	Typeface tf;

	/**
	 * Constructeur
	 * @param context context
	 * @param articleRow xml
	 * @param liste la liste des itineraires
	 */
	public ItineraireLieeAdapter(Context context, int articleRow, ArrayList<Itinary> liste) {
		super(context, articleRow, liste);
		this.itineraires = liste;
		this.c = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Nombre d'element
	 */
	@Override
	public int getCount() {
		// Count comes from this adapter's own list reference, so rows follow whatever that list
		// holds.
		return itineraires.size();
	}

	/**
	 * Retourne la liste des articles-itineraires
	 * @return List<?>
	 */
	public List<?> getArticles() {
		return itineraires;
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
		// A new row is inflated and its child views looked up only once; recycled rows get their
		// holder back from the tag instead.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.row_itineraire, null);
			holder = new ViewHolder();
			// Nom de l'itineraire
			holder.nom = (TextView) convertView.findViewById(R.id.iti_name);
			// Temps de parcour
			holder.duree = (TextView) convertView.findViewById(R.id.iti_temps);

			// distance
			holder.dostance = (TextView) convertView
					.findViewById(R.id.iti_distance);

			// description
			holder.description = (TextView) convertView
					.findViewById(R.id.iti_description);

			holder.background  = (LinearLayout) convertView.findViewById(R.id.backgroundIti);

			// The typeface is set only when the row is created, because a recycled row keeps it.
			holder.nom.setTypeface(AppDelegate.instance().getTF_REGULAR());

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Elements must be Itinary instances, because the list is typed List<?> and is cast here.
		Itinary itinary = (Itinary) itineraires.get(position);

		// Title and description are parsed as HTML, so markup renders as styled text rather than
		// raw tags.
		holder.nom.setText(Html.fromHtml(itinary.getTitle()));
		holder.description.setText(Html.fromHtml(itinary.getDescription()));

		String distance = "";

		// The test is strictly greater than 1000, so a distance of exactly 1000 takes the else
		// branch and is shown as "1000" through uniteDistance, while 2500 goes through
		// uniteDistanceKm as 2500 / 1000.
		if (itinary.getDistance() > 1000) {
			distance = c.getString(R.string.uniteDistanceKm, itinary.getDistance() / 1000);
		} else {
			distance = String.valueOf((int) itinary.getDistance());
			distance = c.getString(R.string.uniteDistance, distance);

		}
		holder.dostance.setText(distance);


		// Duration is truncated to an int and then split by 60. For example, 135 gives hour 2 and
		// minute 15.
		long hour = ((int) itinary.getDuration()) / 60;
		long minute = ((int) itinary.getDuration()) % 60;

		String heures = "";
		String minutes = "";
		String temps_total = "";

		// Whole hours leave the minutes string empty (120 gives "2" and ""), and single digits are
		// padded (125 gives "2" and "05").
		if (minute == 0) {
			minutes = "";

		} else {
			if (minute < 10) {
				minutes = "0" + minute;
			} else {
				minutes = String.valueOf(minute);
			}
		}

		heures = String.valueOf(hour);
		temps_total = c.getString(R.string.uniteTemps, heures, minutes);
		holder.duree.setText(temps_total);

			// Both colours are set on every call, because a recycled row may still carry the other
			// parity's background.
			if (position % 2 == 0) {
				holder.background.setBackgroundColor(Color.WHITE);
			} else {
				holder.background.setBackgroundColor(c.getResources().getColor(R.color.color_background));
			}


		return convertView;
	}

	static class ViewHolder {
		/**
		 * nom de l'itineraire
		 */
		TextView nom;
		/**
		 * distance
		 */
		TextView dostance;
		/**
		 * description
		 */
		TextView description;
		/**
		 * temps de parcour
		 */
		TextView duree;
		/**
		 * Row container whose background colour alternates by position.
		 */
		LinearLayout background;


	}

}
