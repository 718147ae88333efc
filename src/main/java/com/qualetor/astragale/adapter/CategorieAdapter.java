package com.qualetor.astragale.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.qualetor.astragale.BDD.object.Photo;
import com.qualetor.astragale.R;
import com.qualetor.astragale.constante.Constantes;
import com.qualetor.astragale.utils.image.ImageViewWS;

import java.util.List;

/**
 * Adapter pour la grille des photos prises par l'utilisateur
 */
public class CategorieAdapter extends ArrayAdapter<Photo> {
	Context context;
	List<Photo> photos;
	LayoutInflater inflater;

	/**
	 * Constructeur
	 * @param context context
	 * @param resourceId la ressource (non utilisée, la case est row_photo)
	 * @param photos la liste des photos
	 */
	public CategorieAdapter(Context context, int resourceId, List<Photo> photos) {
		// La même liste est donnée à ArrayAdapter et gardée ici, pour que remove() agisse sur les deux
		super(context, resourceId, photos);
		this.context = context;
		this.photos = photos;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Pour construire la Vue de la case
	 * @param position position de la vue dans la grille
	 * @param convertView view
	 * @param parent le groupe
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_photo, parent, false);
			// photo
			holder.image = (ImageViewWS) convertView.findViewById(R.id.imagePhoto);
			// nom du POI
			holder.nom = (TextView) convertView.findViewById(R.id.nomPhoto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Photo photo = photos.get(position);
		holder.nom.setText(photo.getNamePOI());
		// fichier de la photo, réduit au quart pour la grille
		holder.image.loadImageFromDir(Constantes.PATH_DIR(context) + photo.getPath(), 4, "", "", false);

		return convertView;
	}

	/**
	 * Classe permettant d'éviter l'appel obligatoire de findViewById
	 */
	private class ViewHolder {
		ImageViewWS image;
		TextView nom;
	}

	@Override
	public void remove(Photo object) {
		photos.remove(object);
		notifyDataSetChanged();
	}

	// Selection de la vue
	private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

	/**
	 * Changement de valeur
	 **/
	public void toggleSelection(int position) {
		selectView(position, !mSelectedItemsIds.get(position));
	}

	/**
	 * Changement de sélection
	 **/
	public void removeSelection() {
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	/**
	 * Changement de sélection sur la vue
	 **/
	public void selectView(int position, boolean value) {
		// les positions désélectionnées sont retirées plutôt que mises à false
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	/**
	 * Retourne les ids des éléments sélectionnés
	 **/
	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

}
