/*
 * Shows the result of a quiz for one point of interest on one itinerary: each question, its
 * correct proposition, an icon for the user's answer, and the score. newInstance stores the two
 * ids in the arguments; onCreateView reads them into idIti and idPoi, loads the questions through
 * BaseDAO and fills up to five rows. The score TextView and the icon views are kept in fields so
 * that onQuestionUpdate, the BDDUpdateListener callback, can reload the questions and refresh only
 * the icons and the score. onCreateView passes this fragment to addLoadListener and onDestroyView
 * passes it to removeLoadListener.
 */
package com.qualetor.astragale.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Question;
import com.qualetor.astragale.R;
import com.qualetor.astragale.manager.BDDUpdateListener;

import java.util.List;

/**
 * Fragment pour le resultat du quiz
 *
 */
public class QuizResultatFragment extends Fragment implements BDDUpdateListener{

	/**
	 * L'identifiant de l'élément
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	
	/**
	 * Les cles des ids d'itineraire et de POI
	 */
	private static final String ID_ITI = "question";
	/**
	 * ID_ITI and ID_POI hold long ids; their string values serve only as Bundle keys and just need
	 * to differ from each other and from ARG_SECTION_NUMBER.
	 */
	private static final String ID_POI = "proposition1";
	


	private TextView question1,question2,question3,question4,question5;
	private TextView reponse1,reponse2,reponse3,reponse4,reponse5;
	private TextView points;
	/**
	 * Filled in onCreateView and reused by onQuestionUpdate, which therefore relies on
	 * onCreateView having run first.
	 */
	private ImageView listResultatIV[];
	
	/**
	 * Kept from the arguments so onQuestionUpdate can repeat the same query for the same point and
	 * itinerary.
	 */
	private long idIti, idPoi;
	
	/**
	 * Constructeur du fragment
	 */

	public static QuizResultatFragment newInstance(int pindex, long idIti, long idPoi) {
		QuizResultatFragment fragment = new QuizResultatFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, pindex);
		args.putLong(ID_ITI, idIti);
		args.putLong(ID_POI, idPoi);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.row_reponse, container, false);
		
		idIti = getArguments().getLong(ID_ITI);
		idPoi = getArguments().getLong(ID_POI);
		
		//Recupere les donnees a afficher
		BaseDAO baseDAO = new BaseDAO(getContext());
		// The DAO is opened only for the query and closed right after; the returned list is used
		// once the DAO is closed.
		baseDAO.open();
		List<Question> questions = baseDAO.selectAllQuestionPoi(idPoi,idIti);
		baseDAO.close();
		
		points = (TextView)rootView. findViewById(R.id.nbPoints);
		question1 = (TextView)rootView. findViewById(R.id.question1);
		question2 = (TextView)rootView. findViewById(R.id.question2);
		question3 = (TextView)rootView. findViewById(R.id.question3);
		question4 = (TextView)rootView. findViewById(R.id.question4);
		question5 = (TextView)rootView. findViewById(R.id.question5);
		reponse1 = (TextView)rootView. findViewById(R.id.bonneReponse1);
		reponse2 = (TextView)rootView. findViewById(R.id.bonneReponse2);
		reponse3 = (TextView)rootView. findViewById(R.id.bonneReponse3);
		reponse4 = (TextView)rootView. findViewById(R.id.bonneReponse4);
		reponse5 = (TextView)rootView. findViewById(R.id.bonneReponse5);
		ImageView resultatIV1 = (ImageView)rootView. findViewById(R.id.resultat1);
		ImageView resultatIV2 = (ImageView)rootView. findViewById(R.id.resultat2);
		ImageView resultatIV3 = (ImageView)rootView. findViewById(R.id.resultat3);
		ImageView resultatIV4 = (ImageView)rootView. findViewById(R.id.resultat4);
		ImageView resultatIV5 = (ImageView)rootView. findViewById(R.id.resultat5);		
		
		TextView listQuestionTV[] = {question1,question2,question3,question4,question5};
		TextView listReponseTV[] = {reponse1,reponse2,reponse3,reponse4,reponse5};
		listResultatIV = new ImageView[]{resultatIV1,resultatIV2,resultatIV3,resultatIV4,resultatIV5};
	
		int nbPoints = 0;
		int nbPointsTotal = 0;

		// Only the first five questions are shown, one per row; further entries in the list are
		// ignored.
		for(int i = 0; i < 5; i++){
			
			// Rows without a question are hidden through the grandparent of the question TextView,
			// taken as the row container; INVISIBLE keeps its space in the layout.
			if(questions.size() > i){
				Question question = questions.get(i);
				listQuestionTV[i].setText(Html.fromHtml(question.getQuestion()));
				
				String bonneReponse = "";
				// A real answer of 1 to 4 selects the matching proposition; any other value, 5
				// included, falls through to proposition 5.
				if(question.getAnwserReal() == 1)
					bonneReponse = question.getProposition1();
				else if(question.getAnwserReal() == 2)
					bonneReponse = question.getProposition2();
				else if(question.getAnwserReal() == 3)
					bonneReponse = question.getProposition3();
				else if(question.getAnwserReal() == 4)
					bonneReponse = question.getProposition4();
				else
					bonneReponse = question.getProposition5();
				
				listReponseTV[i].setText(Html.fromHtml(bonneReponse));
				
				
				// A user answer of 0 means no answer and shows the empty icon, a different answer
				// shows the error icon, and a matching one keeps the ok icon.
				int icone = R.drawable.quiz_ok;
				if(question.getAnwserUser() == 0)
					icone = R.drawable.quiz_empty;
				else if(question.getAnwserUser() != question.getAnwserReal())
					icone = R.drawable.quiz_error;
				listResultatIV[i].setImageResource(icone);
				
				// Every shown question adds its value to the total, and a matching answer also
				// adds it to the score: with values 2, 1 and 3 and the first and third answered
				// right, the score reads 5 of 6.
				nbPointsTotal += question.getValue();
				if(question.getAnwserUser() == question.getAnwserReal())
					nbPoints += question.getValue();
			}else{
				((View)listQuestionTV[i].getParent().getParent()).setVisibility(View.INVISIBLE);
			}
		}
		

		points.setText(this.getString(R.string.score_quizz, nbPoints, nbPointsTotal));
		
		// ajout du listener
		baseDAO = new BaseDAO(getContext());
		// A fresh BaseDAO instance is used for registration, and onDestroyView unregisters through
		// another new instance.
		baseDAO.addLoadListener(this);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BaseDAO baseDAO = new BaseDAO(getContext());
		baseDAO.removeLoadListener(this);
		
	}

	@Override
	public void onFavorisUpdate() {}

	@Override
	public void onPhotoUpdate() {}

	/**
	 * Uses the same icon and score rules as onCreateView but leaves the question and answer texts
	 * as they are; rows hidden in onCreateView stay hidden.
	 */
	@Override
	public void onQuestionUpdate() {
		// Recupere la question mis a jour
		BaseDAO baseDAO = new BaseDAO(getContext());
		baseDAO.open();
		List<Question> questions = baseDAO.selectAllQuestionPoi(idPoi,idIti);
		baseDAO.close();
		
		int nbPoints = 0;
		int nbPointsTotal = 0;
		for(int i = 0; i < 5; i++){
			if(questions.size() > i){
				Question question = questions.get(i);
				int icone = R.drawable.quiz_ok;
				if(question.getAnwserUser() == 0)
					icone = R.drawable.quiz_empty;
				else if(question.getAnwserUser() != question.getAnwserReal())
					icone = R.drawable.quiz_error;
				listResultatIV[i].setImageResource(icone);
				
				nbPointsTotal += question.getValue();
				if(question.getAnwserUser() == question.getAnwserReal())
					nbPoints += question.getValue();
			}
		}
		points.setText(this.getString(R.string.score_quizz, nbPoints, nbPointsTotal));
	}
	
}
