/*
 * Lets the user edit GIF conversion settings held in f.arr_config. Row 0 is the color count and
 * row 1 a level from 0 to 8 that the spinner lists in reverse order. Rows 2 and 3 are the
 * dithering and interlace switches, stored as the text "on" or "off". onCreate has f.LoadSets read
 * the launching intent's extras, then fills the seek bar, spinner and check boxes from arr_config.
 * Save reads the widgets back into the same rows and passes them with the tag "GIF" to f.SaveSets
 * on a new Intent, returned as RESULT_OK; the back button finishes with no result.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivio.ebookconverter.R;

/**
 * This activity handles the user interface to the GIF imageconverter settings.
 */
public class gif extends Activity implements SeekBar.OnSeekBarChangeListener {
	Button save;
	SeekBar color;
	TextView	textColor;
	Button cancel;
	public String[] array_quant,array_gif;
	public String[] cmd_gif;
	/**
	 * Settings shared by onCreate, the Create methods and Save; it is created in onCreate before
	 * any of them run.
	 */
	formats f = null;
	
	/** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        // Initialize activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif);
        
        // Load preferences from previous screen
        f = new formats();
        f.LoadSets(getIntent().getExtras());
        
        // Prepare the user interface
        save	= (Button)findViewById(R.id.convert);       
        cancel	= (Button)findViewById(R.id.back);  
        color	= (SeekBar)findViewById(R.id.barColor);
        textColor	= (TextView)findViewById(R.id.textColor);
    
        // The bar runs from 0 to 253 and every reader adds 2, so the color count spans 2 to 255; a
        // stored "64" becomes progress 62.
        color.setMax(253);
        color.setOnSeekBarChangeListener(this); 
        // The listener is attached first, so this call already updates textColor. arr_config[0][1]
        // must parse as an integer or onCreate throws.
        color.setProgress(Integer.parseInt(f.arr_config[0][1]) - 2);
        textColor.setText(f.arr_config[0][1]);
    
        // Create colormap drop-box
        CreateQuant();
       
        // Create dithering option
        CreateDither();
        
        CreateInterlaced();

        // Attach action handlers
        cancel.setOnClickListener(new View.OnClickListener() {
            // Finishing without setResult hands the caller RESULT_CANCELED, so any edits are
            // dropped.
            public void onClick(View v) { finish(); } });
        	
        save.setOnClickListener(new View.OnClickListener () {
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

	  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		  // Uses the same +2 offset that Save applies, so the label always matches the stored
		  // count.
		  textColor.setText(String.valueOf(seekBar.getProgress() + 2));
	  }
	  
	  public void onStartTrackingTouch(SeekBar seekBar) {
	    textColor.setText(String.valueOf(seekBar.getProgress() + 2));
	  }

	  public void onStopTrackingTouch(SeekBar seekBar) {
		    textColor.setText(String.valueOf(seekBar.getProgress() + 2));
	  }
    
    /** Get the data from inputs and save them to the interface */
    public void Save() {
    	// Get the number of colors
    	f.arr_config[0][1] = String.valueOf(color.getProgress() + 2);
    	
    	// Get the color level
    	int i;
    	Spinner s = (Spinner) findViewById(R.id.spinner_quant);
    	i = s.getSelectedItemPosition();
    	
    	// 0 = 8, 1 = 7, 2 = 6 ...
    	i = 8 - i;
    	// The value can not be negative
    	if (i < 0) i = 0;
    	f.arr_config[1][1] = Integer.toString(i);
    	
    	// Get dithering ON/OFF
    	CheckBox box = (CheckBox) findViewById(R.id.checkBox_dithering);
    	if (box.isChecked() == true) { 
    		f.arr_config[2][1] = "on";
    	} else {
    		f.arr_config[2][1] = "off";
    	}
    	
    	// Get interlaced ON/OFF
    	CheckBox box1 = (CheckBox) findViewById(R.id.CheckBoxInterlaced);
    	if (box1.isChecked() == true) { 
    		f.arr_config[3][1] = "on";
    	} else {
    		f.arr_config[3][1] = "off";
    	}
    	
    	// Return preferences to main screen
    	Intent intent = new Intent();
    	f.SaveSets(intent, "GIF");
    	setResult(RESULT_OK, intent);
		finish();
    }
    
    /** Create a params for the spinner */
    public void CreateQuant() {
    	array_quant = new String[9];
    	array_quant[0] = "8";
    	array_quant[1] = "7";
    	array_quant[2] = "6";
    	array_quant[3] = "5";
    	array_quant[4] = "4";
    	array_quant[5] = "3";
    	array_quant[6] = "2";
    	array_quant[7] = "1";
    	array_quant[8] = "0";
    	// Inverts the stored level back to a spinner position: "3" gives 8 - 3 = 5, and
    	// array_quant[5] shows "3". The value must parse as an integer.
    	int i = Integer.parseInt(f.arr_config[1][1]);
    	i = 8 - i;
    	Spinner s = (Spinner)findViewById(R.id.spinner_quant);
    	ArrayAdapter<String> adapter =
          new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item, array_quant);
    	s.setAdapter(adapter);
    	s.setSelection(i);
    }
    
    public void CreateDither() {
    	CheckBox box = (CheckBox) findViewById(R.id.checkBox_dithering);
        
    	// Any value other than "on", including "off", leaves the box unchecked.
    	if (f.arr_config[2][1].equals("on")) {
    		box.setChecked(true);
    	} else {
    		box.setChecked(false);
    	}
        	
    }
    
    public void CreateInterlaced() {
    	CheckBox box = (CheckBox) findViewById(R.id.CheckBoxInterlaced);
        
    	if (f.arr_config[3][1].equals("on")) {
    		box.setChecked(true);
    	} else {
    		box.setChecked(false);
    	}
        	
    }
}
