package com.qualetor.astragale.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.R;

import java.util.List;

/**
 * Adapter pour la liste des POI en rapport avec les favoris
 */
public class ListViewAdapter extends ArrayAdapter<PointOfInterest> {
	Context context;
	List<PointOfInterest> pois;
	LayoutInflater inflater;

	/**
	 * Constructeur
	 * @param context context
	 * @param resourceId la ressource
	 * @param pois la liste des POI
	 */
	public ListViewAdapter(Context context, int resourceId,
			List<PointOfInterest> pois) {
		// The same list is given to ArrayAdapter and kept here, so remove() changes what the
		// superclass sees.
		super(context, resourceId, pois);
		this.context = context;
		this.pois = pois;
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
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.row_favoris, null);
			// Titre
			holder.titre = (TextView) convertView
					.findViewById(R.id.libelleFavori);
			//distance
            holder.distance = (TextView) convertView
                    .findViewById(R.id.distanceFavori);


			holder.background  = (LinearLayout) convertView.findViewById(R.id.backgroundBouton);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titre.setText(pois.get(position).getName());

			// Rows alternate selector backgrounds: the white one for even positions and the
			// coloured one for odd. It is set on every call because rows are recycled.
			if (position % 2 == 0) {
				holder.background.setBackgroundResource(R.drawable.selector_button_blanc);
			} else {
				holder.background.setBackgroundResource(R.drawable.selector_button_color);
			}


		return convertView;
	}

	/**
	 * Classe permettant d'éviter l'appel obligatoire de findViewById
	 */
	private class ViewHolder {
		LinearLayout background;
		TextView titre;
		TextView distance;
		}

	@Override
	public void remove(PointOfInterest object) {
		// The item is removed from the shared list, then the notify call makes the list view
		// redraw without it.
		pois.remove(object);
		notifyDataSetChanged();
	}

	public List<PointOfInterest> getPois() {
		return pois;
	}

	// Selection de la vue
	private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

	/**
	 * Changement de valeur
	 **/
	public void toggleSelection(int position) {
		// Selection is keyed by list position. A missing key reads as false, so the first toggle
		// selects the row.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	/**
	 * Changement de sélection
	 **/
	public void removeSelection() {
		// The map is replaced rather than cleared, so a map returned earlier by getSelectedIds()
		// keeps its old entries.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	/**
	 * Changement de sélection sur la vue
	 **/
	public void selectView(int position, boolean value) {
		// Unselected positions are deleted instead of being stored as false, so size() stays equal
		// to the selected count.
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
