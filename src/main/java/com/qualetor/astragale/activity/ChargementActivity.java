/*
 * Decides at startup whether the data needs refreshing and, if so, lets the user download it
 * before moving on to MainActivity. chargement reads the last update time from the stored
 * Configuration: if that time is less than a week old, the activity goes straight to MainActivity;
 * otherwise it enables the download and skip buttons. The download button chooses a full or light
 * load according to the connection type. The ZipChargementListener callbacks then drive the
 * progress bar, show a retry state on error and move on to MainActivity on success.
 */
package com.qualetor.astragale.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Configuration;
import com.qualetor.astragale.R;
import com.qualetor.astragale.manager.ChargementZipManager;
import com.qualetor.astragale.manager.ZipChargementListener;
import com.qualetor.developpermode.MSFunctions;

import java.util.Date;

public class ChargementActivity extends AppCompatActivity implements ZipChargementListener, View.OnClickListener{

	private ProgressBar progress;
	private ChargementActivity _this;

	/**
	 * One week in milliseconds: 1000*60*60*24*7 = 604800000, which still fits in an int before it
	 * is widened to long.
	 */
	private final long TEMPS_UPDATE = 1000*60*60*24*7;
	/**
	 * Stays true until chargement finds a stored update time above 0; while it is true, the skip
	 * button stays hidden and the mobile-connection dialog offers a light download instead of
	 * "update later".
	 */
	private boolean first = true;
	private boolean choixFull = false;

	private Button btnTelecharger, btnPasser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chargement);

		progress = findViewById(R.id.progress);
		btnTelecharger = findViewById(R.id.btnTelecharger);
		btnPasser = findViewById(R.id.btnPasser);

		// mutate gives this bar its own drawable, so the color filter does not tint other views
		// that share the same drawable state.
		Drawable mDrawable = progress.getProgressDrawable().mutate();
		int color;

		// The color comes from a string resource: "yellow" gives yellow, "blue" gives cyan, and
		// any other value gives white.
		if(getString(R.string.color_chargement).equals("yellow")){
			color = Color.YELLOW;
		} else if(getString(R.string.color_chargement).equals("blue")){
			color = Color.CYAN;
		} else{
			color = Color.WHITE;
		}

		mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		progress.setProgressDrawable(mDrawable);

		// chargement may already start MainActivity and finish this one; the listener is still
		// registered afterwards and is removed again in onDestroy.
		checkPermissionAndStart();

		ChargementZipManager.getInstance().addLoadListener(this);

		_this = this;
	}

	private void chargement() {
		AppDelegate.instance().creerDossiersMultimedia();

		BaseDAO baseDAO = new BaseDAO(this);
		baseDAO.open();
		Configuration conf = baseDAO.selectUniqueConfiguration();
		baseDAO.close();

		// For example, if the stored time is 8 days ago, adding 604800000 ms still lands one day
		// before now, so the buttons are enabled; if it is 3 days ago, the sum lies in the future
		// and MainActivity opens at once.
		if(conf.getLastUpdateZip().getTime()+TEMPS_UPDATE<new Date().getTime()) {

			btnTelecharger.setOnClickListener(this);
			btnPasser.setOnClickListener(this);
			Log.d("WS", "first >> "+conf.getLastUpdateZip());
			// Only a positive stored time clears first and shows the skip button; at 0 the user
			// can only download.
			if(conf.getLastUpdateZip().getTime()>0){
				first = false;
				btnPasser.setVisibility(View.VISIBLE);
			}


		} else{
			Intent intent = new Intent(ChargementActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	public void checkPermissionAndStart() {
		chargement();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// If request is cancelled, the result arrays are empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (100 == requestCode) {
				chargement();
			}

		} else {
			Snackbar.make(findViewById(R.id.viewA), getString(R.string.autoriserStockage), Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_chargement, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPreExecuteZip() {

	}

	@Override
	public void onPostExcecuteZip() {

	}

	@Override
	public void updateMax(int max) {
		// updateMax and updateDownload pass the manager's values directly to the bar's maximum and
		// progress.
		progress.setMax(max);
	}

	@Override
	public void updateDownload(int value) {
		progress.setProgress(value);
	}

	@Override
	public void errorZip() {
		// Replaces the progress bar with a retry button, and also shows the skip button when first
		// is false.
		progress.setVisibility(View.GONE);
		btnTelecharger.setText(getString(R.string.retry));
		btnTelecharger.setVisibility(View.VISIBLE);
		if(!first){
			btnPasser.setVisibility(View.VISIBLE);
		}
		TextView text = findViewById(R.id.textChargement);
		text.setText(getString(R.string.error_load));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChargementZipManager.getInstance().removeLoadListener(this);
	}

	@Override
	public void successZip() {
		Intent intent = new Intent(ChargementActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(final View v) {
		if(v.getId()==R.id.btnTelecharger){
			TextView textChargement = findViewById(R.id.textChargement);
			textChargement.setText(getString(R.string.explication_download));
			// On Wi-Fi the full download starts without asking, and both buttons are hidden so
			// neither can be pressed again during the load.
			if(MSFunctions.isConnectionAvailable(this)==MSFunctions.CONNECTION_WIFI){
				ChargementZipManager.getInstance().chargerDonnees(_this, true);
				progress.setVisibility(View.VISIBLE);
				v.setVisibility(View.INVISIBLE);
				btnPasser.setVisibility(View.INVISIBLE);
				choixFull = true;

			} else if(MSFunctions.isConnectionAvailable(this)==MSFunctions.CONNECTION_3G){
				// On a mobile connection with no earlier update, the user chooses between a full
				// download, a light download or cancel; once an earlier update exists, the
				// alternative to a full download is to continue to MainActivity without updating.
				if(first) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.connexion3g))
							.setPositiveButton(R.string.full_download, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									ChargementZipManager.getInstance().chargerDonnees(_this, true);
									progress.setVisibility(View.VISIBLE);
									v.setVisibility(View.INVISIBLE);
									btnPasser.setVisibility(View.INVISIBLE);
									choixFull = true;
								}
							})
							.setNegativeButton(getString(R.string.light_download), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Passing false here requests the light variant, instead of
									// the true passed in every other call.
									ChargementZipManager.getInstance().chargerDonnees(_this, false);
									progress.setVisibility(View.VISIBLE);
									v.setVisibility(View.INVISIBLE);
									btnPasser.setVisibility(View.INVISIBLE);
									choixFull = false;
								}
							})
							.setNeutralButton(R.string.cancel, null);
					// Create the AlertDialog object and show it
					AlertDialog dialog = builder.create();
					dialog.show();
				} else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.connexion3g))
							.setPositiveButton(R.string.full_download, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									ChargementZipManager.getInstance().chargerDonnees(_this, true);
									progress.setVisibility(View.VISIBLE);
									v.setVisibility(View.INVISIBLE);
									btnPasser.setVisibility(View.INVISIBLE);
									choixFull = true;
								}
							})
							.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(ChargementActivity.this, MainActivity.class);
									startActivity(intent);
									finish();
								}
							});

					// Create the AlertDialog object and show it
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			} else{
				// With neither Wi-Fi nor a mobile connection, nothing starts and a snackbar
				// reports the network error.
				Snackbar.make(findViewById(R.id.viewA), getString(R.string.error_connection_network), Snackbar.LENGTH_LONG).show();
			}

		} else if(v.getId()==R.id.btnPasser){
				// finish removes this screen, so pressing back from MainActivity does not return
				// here.
				Intent intent = new Intent(ChargementActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
		}
	}
}
