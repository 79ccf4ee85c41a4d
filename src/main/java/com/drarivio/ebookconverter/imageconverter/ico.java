/*
 * Lets the user edit ICO conversion settings in f.arr_config. Row 0 is the color depth, "32" or
 * "8", and rows 1 to 6 flag the 16, 32, 48, 64, 128 and 256 pixel sizes with "1" or "0". onCreate
 * has f.LoadSets read the launching intent's extras and sets the radio buttons and check boxes
 * from those rows. Save reads the same widgets back into the same rows and returns them through
 * f.SaveSets with the tag "ICO". The back button finishes with no result.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarivio.ebookconverter.R;

/** This activity handles the user interface to the ICO imageconverter settings */
public class ico extends Activity {
	
	Button convertICO;
	Button backICO;
	formats f = null;
	/**
	 * Reused as a scratch reference for whichever size box is being read or set; it holds no state
	 * between calls.
	 */
	public CheckBox box;
	
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
        // Initialize activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ico);
        
        // Load preferences from previous screen
        f = new formats();
        f.LoadSets(getIntent().getExtras());
        
        // Prepare the user interface
        convertICO	= (Button)findViewById(R.id.convertICO);
        backICO	= (Button)findViewById(R.id.backICO);
               
        // Set currently saved preferences to the interface
        if (f.arr_config[0][1].equals("32") == true) {
        	RadioButton r = (RadioButton) findViewById(R.id.colorICO32);
        	r.setChecked(true);
        } else {
        	RadioButton r = (RadioButton) findViewById(R.id.colorICO8);
        	r.setChecked(true);
        }
        
        // Only "1" checks a box. For any other value the box keeps the state it has from the
        // layout and is not cleared.
        if (f.arr_config[1][1].equals("1")) { box = (CheckBox) findViewById(R.id.sizeICO16); box.setChecked(true); } 
        if (f.arr_config[2][1].equals("1")) { box = (CheckBox) findViewById(R.id.sizeICO32); box.setChecked(true); } 
        if (f.arr_config[3][1].equals("1")) { box = (CheckBox) findViewById(R.id.sizeICO48); box.setChecked(true); } 
        if (f.arr_config[4][1].equals("1")) { box = (CheckBox) findViewById(R.id.sizeICO64); box.setChecked(true); } 
        if (f.arr_config[5][1].equals("1")) { box = (CheckBox) findViewById(R.id.sizeICO128); box.setChecked(true); } 
        if (f.arr_config[6][1].equals("1")) { box = (CheckBox) findViewById(R.id.sizeICO256); box.setChecked(true); } 
        
        backICO.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            } });
        	
        convertICO.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
            	Save();
            } });
    }

	public void onStart() {
        super.onStart();
      
	}

	public void onStop() {
	    super.onStop();
	    
	}
	
	public void Save() {
		// Get color depth
		RadioGroup radioColorDepth = (RadioGroup) findViewById(R.id.radioColorDepth);
	    int selected =  radioColorDepth.getCheckedRadioButtonId();
	    RadioButton r = (RadioButton) findViewById(selected);
	    // Depth is taken from the checked button's label, not its id: a label containing "32"
	    // stores "32", and any other label stores "8".
	    if (r.getText().toString().contains("32") == true) { f.arr_config[0][1] = "32"; } else { f.arr_config[0][1] = "8"; };

        // Get size selection
        box = (CheckBox) findViewById(R.id.sizeICO16); if (box.isChecked() == true) { f.arr_config[1][1] = "1"; } else { f.arr_config[1][1] = "0";}
        // Each box writes "1" or "0" to its row, so all six size rows are overwritten on every
        // save.
        box = (CheckBox) findViewById(R.id.sizeICO32); if (box.isChecked() == true) { f.arr_config[2][1] = "1"; } else { f.arr_config[2][1] = "0";}
	    box = (CheckBox) findViewById(R.id.sizeICO48); if (box.isChecked() == true) { f.arr_config[3][1] = "1"; } else { f.arr_config[3][1] = "0";}
	    box = (CheckBox) findViewById(R.id.sizeICO64); if (box.isChecked() == true) { f.arr_config[4][1] = "1"; } else { f.arr_config[4][1] = "0";}
	    box = (CheckBox) findViewById(R.id.sizeICO128); if (box.isChecked() == true) { f.arr_config[5][1] = "1"; } else { f.arr_config[5][1] = "0";}
	    box = (CheckBox) findViewById(R.id.sizeICO256); if (box.isChecked() == true) { f.arr_config[6][1] = "1"; } else { f.arr_config[6][1] = "0";} 
	    
    	// Return preferences to main screen
    	Intent intent = new Intent();
    	// Finishing without setResult, as the back button does, leaves the caller RESULT_CANCELED;
    	// only this path returns the edited rows.
    	f.SaveSets(intent, "ICO");
    	setResult(RESULT_OK, intent);
		finish();
	}
}
