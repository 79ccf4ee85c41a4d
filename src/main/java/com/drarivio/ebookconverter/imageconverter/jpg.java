/*
 * Lets the user edit JPEG conversion settings in f.arr_config: row 0 is the bits-per-pixel code,
 * row 1 the quality percent and row 2 the compression mode name. onCreate has f.LoadSets read the
 * launching intent's extras, sets the quality bar and builds the compression spinner. The
 * bits-per-pixel spinner is filled only from the compression spinner's selection listener, which
 * sets mode and calls CreateBPP, so the bit depths offered follow the chosen compression. Save
 * reads both spinners through the cmd_ arrays and reads the bar. It then returns arr_config with
 * the tag "JPG" via f.SaveSets as RESULT_OK.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivio.ebookconverter.R;

/** This activity handles the user interface to the JPEG imageconverter settings */
public class jpg extends Activity implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Holds the compression spinner position and is set by its listener; 3 is sequential, and
	 * CreateBPP treats 1 and 3 alike.
	 */
	int mode = 0;	//	0 = baseline; 1=progressive; 2=lossless
	Button save;
	SeekBar quality;
	TextView	textQuality;
	Button cancel;
	public String[] array_bpp,array_comp;
	/**
	 * Command values parallel to array_bpp and array_comp: the spinner shows the array_ text and
	 * Save stores the cmd_ entry at the same position.
	 */
	public String[] cmd_bpp,cmd_comp;
	private int ad_state = -1;
	formats f = null;
	
    /** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        // Initialize activity
    	f = new formats();
    	f.LoadSets(getIntent().getExtras());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jpg);
        
        // Prepare user interface
        save	= (Button)findViewById(R.id.convert);       
        cancel	= (Button)findViewById(R.id.back);  
        quality	= (SeekBar)findViewById(R.id.barQuality);
        textQuality	= (TextView)findViewById(R.id.textQuality);
        
        // The bar runs from 0 to 75 and every reader adds 25, giving a quality of 25 to 100; a
        // stored "90" becomes progress 65.
        quality.setMax(75);
        // Set before the listener is attached, so no callback runs here. The label is set by hand
        // below, as the bare number without the % sign the listener adds.
        quality.setProgress(Integer.parseInt(f.arr_config[1][1]) - 25);

        quality.setOnSeekBarChangeListener(this); 
        
        CreateCompression();
        textQuality.setText(f.arr_config[1][1]);
        
        // Attach action handlers
        cancel.setOnClickListener(new View.OnClickListener() {
        	// Finishing without setResult leaves the caller RESULT_CANCELED.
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
		  textQuality.setText(String.valueOf(seekBar.getProgress() + 25) + "%"); 
	  }
	  
	  public void onStartTrackingTouch(SeekBar seekBar) {	  
	    textQuality.setText(String.valueOf(seekBar.getProgress() + 25) + "%");
	  }

	  public void onStopTrackingTouch(SeekBar seekBar) {
		    textQuality.setText(String.valueOf(seekBar.getProgress() + 25) + "%");
	  }

    public void Save() {
    	// Save the BPP value
    	Spinner s = (Spinner) findViewById(R.id.spinner_bpp);
    	int i = s.getSelectedItemPosition();
    	// cmd_bpp must be the list CreateBPP built for the current mode, because position i
    	// indexes into it.
    	f.arr_config[0][1] = cmd_bpp[i];
    	
    	// Get the quality value
    	f.arr_config[1][1] = String.valueOf(quality.getProgress() + 25);
    	
    	// Get the compression mode
    	s = (Spinner) findViewById(R.id.Spinner_compression);
    	i = s.getSelectedItemPosition();
    	f.arr_config[2][1] = cmd_comp[i];
     	
     	Intent intent = new Intent();
     	f.SaveSets(intent, "JPG");
	 	setResult(RESULT_OK, intent);
		finish();
    }
    
    public void CreateBPP() {
    	int i = 0;
    	int default_val=0;
    	// Each mode branch builds its own display and command arrays and a fallback position; i
    	// ends as the entry count and bounds the search below.
    	if (mode == 2) {
    		// Lossless
	    	array_bpp = new String[8];
	    	cmd_bpp = new String[8];
	        
	    	i = 0;
	    	array_bpp[i] = "64 (True color, RGBA)"; cmd_bpp[i] = "64"; i=i+1;
	    	array_bpp[i] = "32 (True color, RGBA)"; cmd_bpp[i] = "32"; i=i+1;
	    	array_bpp[i] = "48 (True color, RGB)"; cmd_bpp[i] = "48"; i=i+1;
	    	array_bpp[i] = "36 (True color, RGB)"; cmd_bpp[i] = "36"; i=i+1;
	    	array_bpp[i] = "24 (True color, RGB)"; cmd_bpp[i] = "24"; i=i+1;
	    	array_bpp[i] = "16 (Grayscale)"; cmd_bpp[i] = "16"; i=i+1;
	    	array_bpp[i] = "12 (Grayscale)"; cmd_bpp[i] = "12"; i=i+1;
	    	array_bpp[i] = "8 (Grayscale)"; cmd_bpp[i] = "8"; i=i+1;
	    	
	    	default_val = 4;
    	}
    	
    	if (mode == 1 | mode == 3) {
    		// Progressive or sequential
    		i = 0;
	    	array_bpp = new String[9];
	    	cmd_bpp = new String[9];
	        	
	    	array_bpp[i] = "48 (True color, YCbCrK)"; cmd_bpp[i] = "48"; i=i+1;
	    	array_bpp[i] = "32 (True color, YCbCrK)"; cmd_bpp[i] = "32"; i=i+1;
	    	array_bpp[i] = "36 (True color, YCbCr)"; cmd_bpp[i] = "36"; i=i+1;
	    	array_bpp[i] = "24 (True color, YCbCr)"; cmd_bpp[i] = "24"; i=i+1;
	    	array_bpp[i] = "32 (True color, CMYK)"; cmd_bpp[i] = "32CMYK"; i=i+1;
	    	array_bpp[i] = "36 (True color, RGB)"; cmd_bpp[i] = "36RGB"; i=i+1;
	    	array_bpp[i] = "24 (True color, RGB)"; cmd_bpp[i] = "24RGB"; i=i+1;
	    	array_bpp[i] = "12 (Grayscale)"; cmd_bpp[i] = "12"; i=i+1;
	    	array_bpp[i] = "8 (Grayscale)"; cmd_bpp[i] = "8"; i=i+1;
	    	
	    	default_val = 3;
    	}
    	
    	if (mode == 0) {
    		// Baseline
    		i = 0;
	    	array_bpp = new String[3];
	    	cmd_bpp = new String[3];

	    	array_bpp[i] = "32 (True color, YCbCrK)"; cmd_bpp[i] = "32"; i=i+1;
	    	array_bpp[i] = "24 (True color, YCbCr)"; cmd_bpp[i] = "24"; i=i+1;
	    	array_bpp[i] = "8 (Grayscale)"; cmd_bpp[i] = "8"; i=i+1;
	    	
	    	default_val = 2;
    	}
    	
    	Spinner s;
    	// Preselects the entry whose command equals the stored arr_config[0][1], and the first
    	// match wins. With no match the mode's fallback stays: a stored "24RGB" under baseline
    	// finds nothing and selects position 2, "8".
    	for (int b=0; b<i; b=b+1) {
    		if (f.arr_config[0][1].equals(cmd_bpp[b])) { default_val = b; break; }
    	}
    	
    	s = (Spinner)findViewById(R.id.spinner_bpp);
    	ArrayAdapter<String> adapter_bpp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_bpp);
    	s.setAdapter(adapter_bpp);
    	
    	s.setSelection(default_val);
    }
    
    /** Create params for compression spinner */
    public void CreateCompression() {
    	int i;
    	array_comp = new String[4];
    	cmd_comp = new String[4];    	
    	int default_val = 0;
    	i = 0;

    	array_comp[i] = "baseline"; 	cmd_comp[i] = "baseline"; 	i=i+1;
    	array_comp[i] = "progressive"; 	cmd_comp[i] = "progressive"; 	i=i+1;
    	array_comp[i] = "lossless"; 		cmd_comp[i] = "lossless"; 	i=i+1;
    	array_comp[i] = "sequential"; 			cmd_comp[i] = "sequential"; 	i=i+1;
    	    	
    	Spinner s;
    	// There is no break, but the four names differ, so at most one matches; an unknown name
    	// keeps position 0, baseline.
    	for (int b=0; b<=3; b=b+1) {
    		if (f.arr_config[2][1].equals(cmd_comp[b])) { default_val = b; }
    	}
    
    	s = (Spinner)findViewById(R.id.Spinner_compression);
    	ArrayAdapter<String> adapter_comp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_comp); 
    	s.setAdapter(adapter_comp);
    	
    	s.setSelection(default_val);
    	
    	// Add an event to the compression dropbox
    	s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
 	    	public void onItemSelected (AdapterView<?> arg0, View arg1, int arg2, long arg3) {
 	    		// The position doubles as the mode because the list order is baseline,
 	    		// progressive, lossless, sequential. CreateBPP then rebuilds the bpp spinner and
 	    		// reselects from the stored value, not from the user's last bpp pick.
 	    		mode = arg2;
 	    		CreateBPP();	    		  
 	    	} 
 	      public void onNothingSelected(AdapterView<?> arg0) {
 	    	 
 	      }
 	    });

    }
}
