package com.qualetor.astragale.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualetor.astragale.BDD.object.BonPlan;
import com.qualetor.astragale.R;

import java.util.List;

/**
 * Adapter pour la liste des bons plans
 */
public class BonPlanAdapter extends ArrayAdapter<BonPlan> {
	Context context;
	List<BonPlan> bonsPlans;
	LayoutInflater inflater;

	/**
	 * Constructeur
	 * @param context context
	 * @param resourceId la ressource
	 * @param bonsPlans la liste des bons plans
	 */
	public BonPlanAdapter(Context context, int resourceId,
						  List<BonPlan> bonsPlans) {
		// The same list is handed to ArrayAdapter and kept here, so remove() below and the
		// superclass both work on one list.
		super(context, resourceId, bonsPlans);
		this.context = context;
		this.bonsPlans = bonsPlans;
		inflater = LayoutInflater.from(context);

	}

	/**
	 * Pour construire la Vue de l'item
	 * @param position position de la vue dans la liste
	 * @param convertView view
	 * @param parent le groupe
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A recycled row already carries its holder in its tag, so child views are looked up only
		// when a row is newly inflated.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.row_bonsplans, null);
			// Titre
			holder.titre = (TextView) convertView
					.findViewById(R.id.nom_bonplan);
			//promo
            holder.promo = (TextView) convertView
                    .findViewById(R.id.promo_bonplan);
			//description
            holder.descriptif = (TextView) convertView
                    .findViewById(R.id.descriptif_bon_plan);
            //icone
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.icon_bonplan);

            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon drawable is found by name: "icon_" followed by the shop category. getIdentifier
		// returns 0 when no drawable has that name.
		int resId = this.context.getResources().getIdentifier("icon_" + bonsPlans.get(position).getCatCommerce(), "drawable", this.context.getPackageName());
		holder.titre.setText(bonsPlans.get(position).getNomCommerce());
        holder.promo.setText(bonsPlans.get(position).getTexteCourt());
        holder.descriptif.setText(bonsPlans.get(position).getDescriptif());
        // Falls back to icon_defaut when the category has no matching drawable.
        holder.icon.setImageResource((resId == 0) ?  R.drawable.icon_defaut: resId);


		return convertView;
	}

	/**
	 * Classe permettant d'éviter l'appel obligatoire de findViewById
	 */
	private class ViewHolder {
		TextView titre;
        TextView promo;
        TextView descriptif;
        ImageView icon;
		}

	@Override
	public void remove(BonPlan object) {
		bonsPlans.remove(object);
		notifyDataSetChanged();
	}

	public List<BonPlan> getBonsPlans() {
		return bonsPlans;
	}

	// Selection de la vue
	private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

	/**
	 * Changement de valeur
	 **/
	public void toggleSelection(int position) {
		// Selection is keyed by list position. A missing key reads as false, so the first toggle
		// on a row selects it.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	/**
	 * Changement de sélection
	 **/
	public void removeSelection() {
		// The map is replaced rather than cleared, so a map fetched earlier from getSelectedIds()
		// keeps its old entries.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	/**
	 * Changement de sélection sur la vue
	 **/
	public void selectView(int position, boolean value) {
		// Unselected positions are deleted instead of being stored as false, so getSelectedCount()
		// always equals the number of selected rows.
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	/**
	 * Retourne le nombre d'éléments sélectionnés
	 **/
	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	/**
	 * Retourne les ids des éléments sélectionnés
	 **/
	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

}
