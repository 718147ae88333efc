/*
 * Presents one itinerary in a tab: title, description, distance, duration, and buttons to move
 * between tabs and to start the itinerary. newInstance puts every value into the arguments;
 * onCreateView reads them back, fills the layout, and shows the next and previous buttons only
 * when their flags are true. It also formats the distance and the duration into text. The start
 * button carries the itinerary id as its tag, and clickGotoIti reads it back to launch
 * DetailItiActivity with that id.
 */
package com.qualetor.astragale.fragment.sousFragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.R;
import com.qualetor.astragale.activity.DetailItiActivity;
import com.qualetor.astragale.utils.image.ImageViewWS;

/**
 * Fragment pour l'onglet de presentation d'un itineraire
 *
 */
public class TabItiFragment extends Fragment{

	/**
	 * L'identifiant de l'élément
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	
	/**
	 * L'id des données a placer dans le fragment
	 */
	private static final String DESCRIPTION = "description";
	private static final String DURATION = "duration";
	private static final String DISTANCE = "distance";
	private static final String PRECEDENT = "precedent";
	private static final String SUIANT = "suivant";
	private static final String ID = "id";
	private static final String TITRE = "titre";
	private static final String IMAGE_URL = "imageUrl"; 
	private static final String IMAGE_ALT = "imageAlt";

	/**
	 * Constructeur du fragment
	 */

	public static TabItiFragment newInstance(int pindex,String description, String imageUrl,String alt,String titre,double duration,double distance,boolean suivant,boolean precedent,long id) {
		// duration is treated as minutes and distance in the unit that uniteDistance formats, with
		// thousands shown through uniteDistanceKm; suivant and precedent decide whether the next
		// and previous buttons appear.
		TabItiFragment fragment = new TabItiFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, pindex);
		args.putString(DESCRIPTION, description);
		args.putString(IMAGE_URL, imageUrl);
		args.putString(IMAGE_ALT, alt);
		args.putString(TITRE, titre);
		args.putDouble(DURATION, duration);
		args.putDouble(DISTANCE, distance);
		args.putBoolean(SUIANT, suivant);
		args.putBoolean(PRECEDENT, precedent);
		args.putLong(ID, id);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sous_itineraire, container, false);
		
		String description = getArguments().getString(DESCRIPTION);
		String image = getArguments().getString(IMAGE_URL);
		String alt = getArguments().getString(IMAGE_ALT);
		String titre = getArguments().getString(TITRE);
		double duration = getArguments().getDouble(DURATION);
		double distance = getArguments().getDouble(DISTANCE);
		boolean suivant = getArguments().getBoolean(SUIANT);
		boolean precedent = getArguments().getBoolean(PRECEDENT);
		long id = getArguments().getLong(ID);
		
		//Ajout des ui
		TextView descriptionTV = (TextView)rootView.findViewById(R.id.iti_description);
		ImageViewWS imageView = (ImageViewWS)rootView.findViewById(R.id.iti_image);
		TextView temps = (TextView)rootView.findViewById(R.id.iti_temps);
		TextView distanceTV = (TextView)rootView.findViewById(R.id.iti_distance);
		TextView titreTV = (TextView)rootView.findViewById(R.id.iti_name);
		// Applies the shared regular typeface from the AppDelegate singleton to the title.
		titreTV.setTypeface(AppDelegate.instance().getTF_REGULAR());
		Button btnSuivant = (Button)rootView.findViewById(R.id.suivant);
		Button btnPrecedent = (Button)rootView.findViewById(R.id.precedent);
		Button btnCommencer = (Button)rootView.findViewById(R.id.btnCOmmencer);
		
		// GONE rather than INVISIBLE, so a hidden navigation button frees its space in the layout.
		btnSuivant.setVisibility(suivant?View.VISIBLE:View.GONE);
		btnPrecedent.setVisibility(precedent?View.VISIBLE:View.GONE);
		
		// The tag is a boxed Long, matching the cast in clickGotoIti.
		btnCommencer.setTag(id);
		btnCommencer.setOnClickListener(clickGotoIti);
		
		//Initialisation du contenu
		descriptionTV.setText(Html.fromHtml(description));
		titreTV.setText(Html.fromHtml(titre));
		// Above 1000 the value is divided by 1000 for uniteDistanceKm, so 2500 becomes 2.5; at
		// 1000 or below it is truncated to a whole number, so 850.7 shows as 850.
		distanceTV.setText(distance > 1000 ?
				getString(R.string.uniteDistanceKm, distance/1000):
				getString(R.string.uniteDistance, String.valueOf((int)distance)));
		
		// duration is truncated to whole minutes and split into hours and minutes: 135 gives 2 and
		// 15, 125 gives 2 and 05 with a leading zero, and 120 gives 2 with an empty minute part.
		int dureeMinutes = (int)duration;
		int minute = dureeMinutes % 60;
		temps.setText(getString(R.string.uniteTemps, String.valueOf(dureeMinutes/60),(minute == 0)?"":((minute < 10 )?"0"+minute:String.valueOf(minute))));
		// The image view is always hidden, so the image URL and alt text are not displayed.
		imageView.setVisibility(View.GONE);
		return rootView;
	}
	
	View.OnClickListener clickGotoIti = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			// The id read from the start button's tag is passed to DetailItiActivity as a long
			// under the extra key parametreIti.
			long id = (Long)v.getTag();
			
			Intent detailIti = new Intent(getActivity(), DetailItiActivity.class);
			detailIti.putExtra("parametreIti", id);
			startActivity(detailIti);			
		}
	};
	
	
}
