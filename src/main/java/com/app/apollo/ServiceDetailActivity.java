/*
 * Shows the detail screen for the service named in the "servicename" intent extra, used as both
 * title and heading. onCreate starts ServiceDetailTask with a "Loading..." dialog. It also maps
 * the service name to an HTML page name, which the Read More button appends to the site's base URL
 * and opens in a browser. The up button and back key both close the screen with the same slide
 * animation. showFetchingError shows a long toast for loading failures.
 */
package com.app.apollo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi") 
public class ServiceDetailActivity extends SherlockActivity {

	String serviceurl;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.servicedetail);

		String servicename = getIntent().getStringExtra("servicename");
		setTitle(servicename);
		TextView service_name = (TextView) findViewById(R.id.service_name);
		service_name.setText(servicename);
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		new ServiceDetailTask(this, progressDialog).execute();

		// Keys must match the servicename extra exactly; an unlisted or missing name leaves
		// serviceurl null.
		Map<String, String> map = new HashMap<String, String>();
		map.put("Dental Implants", "medicalService_dentalImplant.html");
		map.put("Root Canal", "medicalService_rootCanal.html");
		map.put("Cosmetic Dentistry", "medicalService_cosmeticDentistry.html");
		map.put("Laser Dentistry", "medicalService_laserDentistry.html");
		map.put("Aesthetic Dentistry", "medicalService_aestheticdentistry.html");
		map.put("Microscopic Dentistry", "medicalService_microscopicdentistry.html");
		map.put("Oral Surgery", "medicalService_oralSurgery.html");
		map.put("Dentures", "medicalService_dentures.html");
		map.put("Smile Makeover", "medicalService_smilemakeover.html");
		map.put("Periodontal Treatment", "medicalService_periodontaltreatment.html");
		serviceurl = map.get(servicename);

		Button btn = (Button) findViewById(R.id.btnReadMore);
		// The listener reads the serviceurl field when clicked, not when it is created.
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent WebLink = new Intent(Intent.ACTION_VIEW);
				WebLink.setData(Uri.parse("http://www.brightsmile.example/"
						+ serviceurl));
				startActivity(WebLink);
				// Called straight after startActivity so the new screen slides in from the right.
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
	  @Override
      public boolean onCreateOptionsMenu(Menu menu) {
              // Inflates ab_menu into the action bar and returns the superclass result.
              getSupportMenuInflater().inflate(R.menu.ab_menu, menu);
              return super.onCreateOptionsMenu(menu);
      }
      @Override
      public boolean onOptionsItemSelected(MenuItem item) {
    	  boolean result = false;
    	  switch(item.getItemId()){
    	  // The action-bar up arrow closes this screen like back; returning true marks the item as
    	  // handled.
    	  case android.R.id.home:
    		  finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			result = true;
			break;
		default:
			result =super.onOptionsItemSelected(item);
			break;
    	}
      	
		return result;  
      }
      
      @Override
      public void onBackPressed() {
      	// super is not called; finishing here lets the same left-right slide as the up button
      	// apply.
      	finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

      }
	/**
	 * Uses the application context and LENGTH_LONG.
	 */
	public void showFetchingError() {
		Toast.makeText(getApplicationContext(), "Loading Error",
				Toast.LENGTH_LONG).show();
	}

}
