/*
 * Activity whose onCreate only runs the base setup and reads its launching intent, setting no
 * layout.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

public class ReceiveActivity extends Activity {
	TextView name, deal, valid, address;
	JSONObject json;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent();
	
	}

}
