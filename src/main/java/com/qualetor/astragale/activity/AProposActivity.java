/*
 * Shows the about screen. It wires each entry to one click handler, displays the app version and
 * the last data update date read from the stored Configuration, and offers share, store and
 * external links, a bug-report mail and a developer-mode button. The update entry asks
 * ChargementZipManager to reload the data. Because the activity registers itself as a load
 * listener in bindActivity and unregisters in onDestroy, the listener callbacks below show a
 * blocking progress dialog during the load. They then show a snackbar and refresh the date on
 * success, or show an error snackbar on failure.
 */
package com.qualetor.astragale.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Configuration;
import com.qualetor.astragale.R;
import com.qualetor.astragale.manager.ChargementZipManager;
import com.qualetor.astragale.manager.ZipChargementListener;
import com.qualetor.developpermode.MSFunctions;
import com.qualetor.developpermode.QualetorDevelopper;

import java.text.SimpleDateFormat;

public class AProposActivity extends AppCompatActivity implements View.OnClickListener, ZipChargementListener{

	/**
	 * Keeps a reference to this activity so that helper calls and dialog builders can pass it as
	 * the Context.
	 */
	private AProposActivity _this;
	private ProgressDialog dialog;
	private TextView version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_a_propos);

		bindActivity();
	}

	/**
	 * Must run after setContentView, because every findViewById here relies on the inflated
	 * layout.
	 */
	private void bindActivity() {
		_this = this;

		version = findViewById(R.id.versionApp);

		findViewById(R.id.infoLegales).setOnClickListener(this);
		findViewById(R.id.recommanderGoogle).setOnClickListener(this);
		findViewById(R.id.partager).setOnClickListener(this);
		findViewById(R.id.signalerBug).setOnClickListener(this);
		findViewById(R.id.agenceQualetor).setOnClickListener(this);
		findViewById(R.id.agenceAstragale).setOnClickListener(this);
		findViewById(R.id.update).setOnClickListener(this);
		
		// The database is opened only for this single read and closed right away; successZip
		// repeats the same open, read and close sequence.
		BaseDAO baseDAO = new BaseDAO(this);
		baseDAO.open();
		Configuration conf = baseDAO.selectUniqueConfiguration();
		baseDAO.close();

		TextView updateDate = findViewById(R.id.updateDate);
		// Formats the last update as day/month/year followed by 24-hour time inside the updateDate
		// string resource.
		updateDate.setText(getString(R.string.updateDate, new SimpleDateFormat("dd/MM/yyyy HH:mm").format(conf.getLastUpdateZip())));

		// The dialog is not cancelable, so the user cannot dismiss it while the load runs;
		// onPreExecuteZip shows it and onPostExcecuteZip hides it.
		dialog = new ProgressDialog(_this);
		dialog.setMessage(getString(R.string.loading));
		dialog.setCancelable(false);

		version.setText(getString(R.string.app_version, AppDelegate.getAppVersion()));
		// From this point the manager can call the ZipChargementListener methods below; the
		// matching removal is in onDestroy.
		ChargementZipManager.getInstance().addLoadListener(this);

		LinearLayout layBtnDev = findViewById(R.id.devenirDev);
		ImageView ivDev = findViewById(R.id.devicon);
		layBtnDev.setOnClickListener(this);

		QualetorDevelopper.getInstance().initBtn(this, ivDev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing the dialog before dropping the reference avoids leaking a window that is
		// still attached to this activity.
		dialog.dismiss();
		dialog = null;
		ChargementZipManager.getInstance().removeLoadListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.recommanderGoogle:
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.urlGooglePlay)));
			startActivity(intent);
			break;
		case R.id.partager:
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Subject and body both come from string resources formatted with the app name, and
			// the body also receives the short link resource.
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.partageObject, getString(R.string.app_name)));
			intent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.partageBody, getString(R.string.app_name), getString(R.string.bitly)));
			startActivity(intent);
			break;
		case R.id.signalerBug:
			// The last three arguments report, as booleans, whether the fine location, Bluetooth
			// scan and Bluetooth connect permissions are currently granted.
			MSFunctions.mailForBug(_this,
					AppDelegate.getAppVersion(),
					getString(R.string.app_name),
					AppDelegate.instance().getAmazonSNSEndpoint(),
					AppDelegate.instance().getFCMToken(),
					ActivityCompat.checkSelfPermission(_this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED,
					ActivityCompat.checkSelfPermission(_this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED,
					ActivityCompat.checkSelfPermission(_this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);
			break;
		case R.id.infoLegales:
			intent = new Intent(_this, MentionsLegalesActivity.class);
			startActivity(intent);
			break;
			case R.id.agenceQualetor :
				// The external page opens only after the user confirms; the cancel button has no
				// listener, so it just closes the dialog.
				AlertDialog.Builder redirectionQualetorBuilder = new AlertDialog.Builder(_this);
				redirectionQualetorBuilder.setMessage(getString(R.string.redirection_agence))
						.setNegativeButton(getString(R.string.cancel), null)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("https://agency.example"));
								startActivity(intent);
							}
						});
				AlertDialog redirectionQualetorDial = redirectionQualetorBuilder.create();
				redirectionQualetorDial.show();
				break;
			case R.id.agenceAstragale :
				AlertDialog.Builder redirectionAstragaleBuilder = new AlertDialog.Builder(_this);
				redirectionAstragaleBuilder.setMessage(getString(R.string.redirection_astragale))
						.setNegativeButton(getString(R.string.cancel), null)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("https://partner.example"));
								startActivity(intent);
							}
						});
				AlertDialog redirectionAstragaleDial = redirectionAstragaleBuilder.create();
				redirectionAstragaleDial.show();
				break;
			case R.id.update :
				checkPermissionAndStart();
				break;
			case R.id.devenirDev :
				QualetorDevelopper.getInstance().becomeDevelopper(this);
				break;
		}
	}

	/**
	 * Starts the load directly; no permission check happens in this method.
	 */
	private void checkPermissionAndStart() {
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

	private void chargement() {
		ChargementZipManager.getInstance().chargerDonnees(this, true);
	}

	@Override
	public void onPreExecuteZip() {
		Log.v("dialog", "preexecute >> " + dialog);
		dialog.show();
	}

	@Override
	public void onPostExcecuteZip() {
		Log.v("dialog", "postexecutedia >> " + dialog);
		dialog.dismiss();
	}

	/**
	 * Progress values are ignored here, because this screen shows only the spinner dialog.
	 */
	@Override
	public void updateMax(int max) {

	}

	@Override
	public void updateDownload(int value) {

	}

	@Override
	public void errorZip() {
		Snackbar.make(findViewById(R.id.viewA), getString(R.string.error), Snackbar.LENGTH_SHORT).show();
	}

	@Override
	public void successZip() {
		// Re-reads the Configuration so that the displayed date matches the stored value after the
		// load.
		Snackbar.make(findViewById(R.id.viewA), getString(R.string.success), Snackbar.LENGTH_SHORT).show();
		BaseDAO baseDAO = new BaseDAO(this);
		baseDAO.open();
		Configuration conf = baseDAO.selectUniqueConfiguration();
		baseDAO.close();

		TextView updateDate = findViewById(R.id.updateDate);
		updateDate.setText(getString(R.string.updateDate, new SimpleDateFormat("dd/MM/yyyy HH:mm").format(conf.getLastUpdateZip())));
	}
}
