/*
 * Shows the itineraries linked to a point of interest and tells the hosting activity which one was
 * tapped. newInstance stores the list in the arguments; onCreateView reads it back and binds it to
 * the ListView of the button_poi_fragment layout through ItineraireLieeAdapter. When there are no
 * itineraries, the empty panel is shown with its message. A tap passes the itinerary's nid to
 * gotoItiMasque on the activity, which onAttach requires to implement OnItiPoiFragmentListener.
 */
package com.qualetor.astragale.fragment.sousFragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualetor.astragale.BDD.object.Itinary;
import com.qualetor.astragale.R;
import com.qualetor.astragale.adapter.ItineraireLieeAdapter;

import java.util.ArrayList;

/**
 * Fragment pour la liste des itineraires associés a un point d'itineraire
 *
 */
public class ItiPoiFragment extends Fragment implements View.OnClickListener{

	/**
	 * L'identifiant de l'élément
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	
	/**
	 * L'id des données a placer dans le fragment
	 */
	private static final String LISTE = "liste_iti";
	
	
	/**
	 * Le listener de l'activity qui nous appelle
	 */
	private OnItiPoiFragmentListener accueilListener;

	public static ItiPoiFragment newInstance(int pindex,ArrayList<Itinary> liste) {
		ItiPoiFragment fragment = new ItiPoiFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, pindex);
		args.putSerializable(LISTE, liste);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.button_poi_fragment, container, false);
		
		// The list comes back from the Serializable argument and must be non-null, as size() is
		// called on it below.
		ArrayList<Itinary> liste = (ArrayList<Itinary>) getArguments().getSerializable(LISTE);		

		//Creation de la list des iti
		ListView listeButton = (ListView)rootView.findViewById(R.id.listeButton);
		listeButton.setAdapter(new ItineraireLieeAdapter(getActivity(), 0, liste));
		
		//On récupère l'itineraire sur lequel on a cliqué
		listeButton.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Itinary iti = (Itinary)parent.getAdapter().getItem(position);
				// The activity receives the nid of the adapter item at the tapped position.
				accueilListener.gotoItiMasque(iti.getNid());
			}
		});

		// Same empty-state handling as the button list: the panel's second child is taken as the
		// TextView for the message.
		if(liste.size() == 0){
			LinearLayout empty = (LinearLayout)rootView.findViewById(R.id.empty);
			empty.setVisibility(View.VISIBLE);
			((TextView)empty.getChildAt(1)).setText((getString(R.string.iti_poi_empty)));
		}
		
		return rootView;
	}
	
	/**
	 * Left empty; taps on items go through the list's own item click listener.
	 */
	@Override
	public void onClick(View arg0) {}

	
	@Override
	public void onDetach() {
		super.onDetach();
		accueilListener = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement OnItiPoiFragmentListener the cast throws, and the
			// exception is rethrown with the activity's name in its message.
			accueilListener = (OnItiPoiFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}
	
	/**
	 * Liste des elements a implementer pour interragir avec le fragment
	 */
	public interface OnItiPoiFragmentListener {
		/**
		 * Called with the id of the tapped itinerary.
		 */
		public void gotoItiMasque(long id);
	}
}
