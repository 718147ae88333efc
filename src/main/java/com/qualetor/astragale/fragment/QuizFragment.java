/*
 * Shows one quiz question with up to five proposition buttons and reports which one the user taps.
 * newInstance packs the question, the five propositions and the expected answer into the arguments
 * Bundle. onCreateView reads them back, renders each text as HTML, and hides propositions 3 to 5
 * when they are empty. Each button carries its position 1 to 5 as its tag, and the shared click
 * listener passes that number to the hosting activity. onAttach requires that activity to
 * implement OnQuizFragmentListener, and the listener receives only the tapped position.
 */
package com.qualetor.astragale.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualetor.astragale.R;

/**
 * Fragment pour une question du quiz
 *
 */
public class QuizFragment extends Fragment{

	/**
	 * L'identifiant de l'élément
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	
	/**
	 * L'id des données a placer dans le fragment
	 */
	private static final String QUESTION = "question";
	private static final String PROPO1 = "proposition1";
	private static final String PROPO2 = "proposition2";
	private static final String PROPO3 = "proposition3";
	private static final String PROPO4 = "proposition4";
	private static final String PROPO5 = "proposition5";
	private static final String REPONSE = "reponse";

	
	
	/**
	 * Le listener de l'activity qui nous appelle
	 */
	OnQuizFragmentListener accueilListener;

	/**
	 * Values go into the arguments Bundle rather than into fields, so they survive the framework
	 * recreating the fragment; reponse is stored as an int under REPONSE and pindex under
	 * ARG_SECTION_NUMBER.
	 */
	public static QuizFragment newInstance(int pindex,String question,String proposition1,String proposition2,String proposition3, String proposition4, String proposition5, int reponse) {
		QuizFragment fragment = new QuizFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, pindex);
		args.putString(QUESTION, question);
		args.putString(PROPO1, proposition1);
		args.putString(PROPO2, proposition2);
		args.putString(PROPO3, proposition3);
		args.putString(PROPO4, proposition4);
		args.putString(PROPO5, proposition5);
		args.putInt(REPONSE, reponse);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.row_quizz, container, false);
		
		String question = getArguments().getString(QUESTION);
		String proposition1 = getArguments().getString(PROPO1);
		String proposition2 = getArguments().getString(PROPO2);
		String proposition3 = getArguments().getString(PROPO3);
		String proposition4 = getArguments().getString(PROPO4);
		String proposition5 = getArguments().getString(PROPO5);
		int reponse = getArguments().getInt(REPONSE);
		
		//Gestion de l'ui
		TextView questionTxt = (TextView)rootView. findViewById(R.id.question);
		Button btnPropo1 = (Button)rootView.findViewById(R.id.reponse1);
		Button btnPropo2 = (Button)rootView.findViewById(R.id.reponse2);
		Button btnPropo3 = (Button)rootView.findViewById(R.id.reponse3);
		Button btnPropo4 = (Button)rootView.findViewById(R.id.reponse4);
		Button btnPropo5 = (Button)rootView.findViewById(R.id.reponse5);
		

		// Html.fromHtml turns markup in the question and proposition strings into styled text
		// before display.
		questionTxt.setText(Html.fromHtml(question));
		btnPropo1.setText(Html.fromHtml(proposition1));
		btnPropo2.setText(Html.fromHtml(proposition2));
		btnPropo3.setText(Html.fromHtml(proposition3));
		btnPropo4.setText(Html.fromHtml(proposition4));
		btnPropo5.setText(Html.fromHtml(proposition5));
		

		// INVISIBLE rather than GONE keeps the empty button's space, so the other buttons stay in
		// place; proposition3 to proposition5 must be non-null because equals is called on them,
		// while propositions 1 and 2 are always shown.
		if(proposition5.equals("")){
			btnPropo5.setVisibility(View.INVISIBLE);
		}
		if(proposition4.equals("")){
			btnPropo4.setVisibility(View.INVISIBLE);
		}
		if(proposition3.equals("")){
			btnPropo3.setVisibility(View.INVISIBLE);
		}
		
		// These tags are the 1-based positions that onclickBtn reads back, so a tap on the third
		// button reports 3.
		btnPropo1.setTag(1);
		btnPropo2.setTag(2);
		btnPropo3.setTag(3);
		btnPropo4.setTag(4);
		btnPropo5.setTag(5);

		btnPropo1.setOnClickListener(onclickBtn);
		btnPropo2.setOnClickListener(onclickBtn);
		btnPropo3.setOnClickListener(onclickBtn);
		btnPropo4.setOnClickListener(onclickBtn);
		btnPropo5.setOnClickListener(onclickBtn);
		
		return rootView;
	}


	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach so the fragment keeps no reference to the activity; onAttach sets it
		// again on the next attach.
		accueilListener = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement OnQuizFragmentListener the cast throws, and the
			// exception is rethrown with the activity's name in its message.
			accueilListener = (OnQuizFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}
	
	
	public interface OnQuizFragmentListener {
		public void newReponse(int position);
	}
	
	/**
	 * Gere l'appui sur une proposition
	 */
	private View.OnClickListener onclickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the boxed Integer set in onCreateView, so this cast matches and yields
			// the position 1 to 5.
			int position = (Integer) v.getTag();
			accueilListener.newReponse(position);
		}
	};
}
