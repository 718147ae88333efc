/*
 * Opens a POI from a link whose path is "/node/<nid>": it parses the nid, looks the POI up in the
 * local database, and marks it visited if it was not already. The detail screen is then started
 * for every POI that is not a parent. In every case, matching link or not, the activity finishes
 * itself at the end of onCreate.
 */
package com.qualetor.astragale.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.R;

public class DetectActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chargement);

        // recuperer l'id du poi
        Intent launchIntent = getIntent();

        Uri data = launchIntent.getData();

       if (data !=null){
            String path = data.getEncodedPath();
            Log.d("WS", "path >> "+path);
            // A length above 6 requires at least one character after the prefix; for "/node/42"
            // the substring from index 6 is "42", giving nid 42.
            if(path != null && path.length()>6 && path.substring(0,6).equals("/node/")) {
                // le nid suit le prefixe "/node/"
                long id = 0;
                try {
                    // A non-numeric nid leaves id at 0, so nothing is opened.
                    id = Long.parseLong(data.getEncodedPath().substring(6));
                } catch (NumberFormatException e) {
                    // a nid that is not a number opens nothing
                }
                if(id>0){

                    BaseDAO dataBaseDAO = new BaseDAO(this);
                    dataBaseDAO.open();
                    PointOfInterest poi = dataBaseDAO.selectPoiByNid(id);
                    dataBaseDAO.close();
                    if(poi!=null){
                        Log.v("WS","poi : "+poi.isVisited());
                        // Parent POIs, shown as locked elsewhere, are neither marked visited nor
                        // opened.
                        if(!poi.isParent()) {
                            if (poi.isVisited()==false) {
                                Log.v("WS","poi : visited up "+poi.isVisited());
                                // The connection closed after the lookup is reopened for this
                                // single write.
                                dataBaseDAO.open();
                                dataBaseDAO.setVisited(poi.getNid(), poi.getNidParent(), poi.isPoi());
                                dataBaseDAO.close();
                            }
                            Intent intent = new Intent(this, DetailPOIActivity.class);
                            intent.putExtra(DetailPOIActivity.POI_NID, id);
                            startActivity(intent);
                        }
                    }

                }
            }
        }

        // Runs on every path, so this activity never stays on screen.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chargement, menu);
        return true;
    }

}
