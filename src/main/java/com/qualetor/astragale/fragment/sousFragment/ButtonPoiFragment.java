/*
 * Lists the buttons attached to a point of interest and opens the link of a tapped button.
 * newInstance stores the serializable list in the arguments; onCreateView reads it back and binds
 * it to the ListView through a ButtonAdapter. When the list has no entries, the empty panel is
 * shown with its message. A tap opens the button's URL with an ACTION_VIEW intent only when its
 * type is 10; taps on other types do nothing.
 */
package com.qualetor.astragale.fragment.sousFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualetor.astragale.BDD.object.POIButton;
import com.qualetor.astragale.R;
import com.qualetor.astragale.adapter.ButtonAdapter;

import java.util.ArrayList;

public class ButtonPoiFragment extends Fragment{
	
	private static final String ARG_SECTION_NUMBER = "section_number";
	
	private final static String LISTE_BUTTON = "liste_buttons";
	private final static String BANDEAU_URL = "bandeauUrl";
	private final static String BANDEAU_ALT = "bandeauAlt";
	private final static String IMAGE_URL = "imageUrl"; 
	private final static String IMAGE_ALT = "imageAlt";

	
	/**
	 * The list must be non-null, since onCreateView calls size() on it after reading it back from
	 * the arguments.
	 */
	public static ButtonPoiFragment newInstance(int sectionNumber,ArrayList<POIButton> liste) {
		ButtonPoiFragment fragment = new ButtonPoiFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putSerializable(LISTE_BUTTON, liste);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.button_poi_fragment, container, false);
		

		//Creation de la list des buttons
		ArrayList<POIButton> listButton = (ArrayList<POIButton>)getArguments().getSerializable(LISTE_BUTTON);
		ListView listeButton = (ListView)view.findViewById(R.id.listeButton);
		listeButton.setAdapter(new ButtonAdapter(getActivity(), 0, listButton));
		if(listButton.size() == 0){
			// The empty panel's second child is taken as the TextView that shows the message.
			LinearLayout empty = (LinearLayout)view.findViewById(R.id.empty);
			empty.setVisibility(View.VISIBLE);
			((TextView)empty.getChildAt(1)).setText((getString(R.string.btn_poi_empty)));
		}
		
		//On récupère le bouton sur lequel on a cliqué
		listeButton.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				POIButton buton = (POIButton)parent.getAdapter().getItem(position);
				// Only type 10 leads to navigation: its URL is parsed as-is and handed to
				// whichever app handles ACTION_VIEW for it.
				if(buton.getType() == 10){
					Intent lienBouton = new Intent();
					lienBouton.setAction(Intent.ACTION_VIEW);
					lienBouton.setData(Uri.parse(buton.getUrl()));
					startActivity(lienBouton);
				}
			}
		});
		
		return view;
	}
}
