/*
 * Lets the user pick PNG output settings and hands them back as an activity result: bit depth, a
 * compression level from 0 to 9, quantization, dithering and alpha. onCreate loads a formats
 * object from the launching intent's extras. Each Create method then reads column 1 of one row of
 * its arr_config table, rows 0 to 4, to set the matching control. Save reads every control back
 * into the same rows, passes a fresh intent to SaveSets with the "PNG" tag and finishes with
 * RESULT_OK. Choosing a bit depth enables the quantization, dithering and alpha controls only for
 * the 8, 4 and 1 entries.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivio.ebookconverter.R;

public class png extends Activity {
    public String[] array_bpp;
    public String[] cmd_bpp;
    public String[] array_compression;
    public String[] cmd_compression;
    /**
     * array_quant has no command array, because Save and CreateQuant convert between position and
     * value as 8 minus the number.
     */
    public String[] array_quant;
    public String[] array_multipage;
    public String[] cmd_multipage;

    Button save;
    Button cancel;
    TextView textQuality;

    formats f=null;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f = new formats();
        f.LoadSets(getIntent().getExtras());  
        
		setContentView(R.layout.png);
        save = (Button)findViewById(R.id.convert);
        cancel = (Button)findViewById(R.id.back);
        CreateBPP();
        CreateCompression();
        CreateQuant();
        CreateDither();
        CreateAlpha();
        
        cancel.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		png.this.finish();
        	} 
       	});

        save.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
        		Save();
    		}
   		});
    }
    
    public void onStart() {
        super.onStart();

    }
    
    public void onStop() {
        super.onStop();
    }

	public void Save() {
    	Spinner s = (Spinner)findViewById(R.id.spinner_bpp);
    	int i = s.getSelectedItemPosition();
		f.arr_config[0][1] = cmd_bpp[i];
    	
    	s = (Spinner)findViewById(R.id.spinner_compression);
    	i = s.getSelectedItemPosition();
		f.arr_config[1][1] = cmd_compression[i];
    	
    	// the quantization spinner lists values from 8 down to 0
    	s = (Spinner)findViewById(R.id.spinner_quant);
    	i = s.getSelectedItemPosition();
    	// Position 0 shows "8", so the value is 8 minus the position: position 3, labelled "5",
    	// stores "5".
    	i = 8 - i;
    	// Positions 0 to 8 already give 8 down to 0, and this clamp keeps the stored value from
    	// going below 0.
    	if ( i < 0 ) i = 0;
		f.arr_config[2][1] = Integer.toString(i);
		
    	CheckBox ch = (CheckBox)findViewById(R.id.checkBox_dithering);
    	// Dithering and alpha are stored as "yes" or "no" in rows 3 and 4, the same strings
    	// CreateDither and CreateAlpha test for.
    	if (ch.isChecked()) { 
    		f.arr_config[3][1] = "yes";
    	} else {
    		f.arr_config[3][1] = "no";
    	}
		
    	ch = (CheckBox)findViewById(R.id.CheckBox_alpha);
    	if (ch.isChecked()) { 
    		f.arr_config[4][1] = "yes";
    	} else {
    		f.arr_config[4][1] = "no";
    	}
		
		Intent intent = new Intent();
		f.SaveSets(intent,"PNG");
		setResult(RESULT_OK, intent);
		finish();
	}
	
    public void CreateBPP() {
    	array_bpp = new String[7];
    	cmd_bpp = new String[7];
    	    	
    	int i = 0;
    	int k = 0;
    	// pos ends as the index whose command equals the stored row-0 value. A stored "8" matches
    	// at the fifth pair, giving pos = 4, and a value that matches nothing leaves pos at 0,
    	// which selects "64".
    	int pos = 0;
    	
   		array_bpp[i++] = "64 (True color, RGBA)";
   		cmd_bpp[k++] = "64";
    	if (f.arr_config[0][1].equals(cmd_bpp[0])) pos = i-1;
    	
   		array_bpp[i++] = "48 (True color, RGB)";
   		cmd_bpp[k++] = "48";
    	if (f.arr_config[0][1].equals(cmd_bpp[1])) pos = i-1;
    	
   		array_bpp[i++] = "32 (True color, RGBA, transparent)";
   		cmd_bpp[k++] = "32";
    	if (f.arr_config[0][1].equals(cmd_bpp[2])) pos = i-1;
    	
    	array_bpp[i++] = "24 (True color, RGB)";
   		cmd_bpp[k++] = "24";
    	if (f.arr_config[0][1].equals(cmd_bpp[3])) pos = i-1;
    	
    	array_bpp[i++] = "8 (Indexed)";
   		cmd_bpp[k++] = "8";
    	if (f.arr_config[0][1].equals(cmd_bpp[4])) pos = i-1;
    	
    	array_bpp[i++] = "4 (Indexed)";
   		cmd_bpp[k++] = "4";
    	if (f.arr_config[0][1].equals(cmd_bpp[5])) pos = i-1;
    	
    	array_bpp[i++] = "1 (Mono)";
   		cmd_bpp[k++] = "1";
    	if (f.arr_config[0][1].equals(cmd_bpp[6])) pos = i-1;
    	
        Spinner s = (Spinner)findViewById(R.id.spinner_bpp);
        ArrayAdapter<String> adapter =   new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_bpp);

        s.setAdapter(adapter);
        s.setSelection(pos);
        
        // The listener is attached after setSelection and looks the other controls up by id on
        // each call. It enables the quantization spinner and both checkboxes for the 8, 4 and 1
        // entries and disables them for 64, 48, 32 and 24.
        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	  @Override
        	  public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) { 
              	Spinner sq = (Spinner)findViewById(R.id.spinner_quant);
              	CheckBox ch = (CheckBox)findViewById(R.id.checkBox_dithering);
              	CheckBox cha = (CheckBox)findViewById(R.id.CheckBox_alpha);
        		boolean en = (array_bpp[position] == "8 (Indexed)" || array_bpp[position] == "4 (Indexed)" || array_bpp[position] == "1 (Mono)");
        		sq.setEnabled(en);
        		ch.setEnabled(en);
        		cha.setEnabled(en);
        	  }

        	  @Override
        	  public void onNothingSelected(AdapterView<?> parentView) {

        	  }

        	});

      }

    public void CreateCompression() {
    	array_compression = new String[10];
    	cmd_compression = new String[10];
    	    	
    	int i = 0;
    	int k = 0;
    	int pos = 0;
    	
		// Labels and commands are both the digits 0 to 9, so a stored "6" selects position 6, and
		// any other stored value leaves position 0.
		for (int j = 0; j < 10; j++ ) {
			array_compression[i++] = Integer.toString(j);
    		cmd_compression[k++] = Integer.toString(j);
    		if (f.arr_config[1][1].equals(cmd_compression[i-1])) pos = i-1;
		}
    	
    	
        Spinner s = (Spinner)findViewById(R.id.spinner_compression);
        ArrayAdapter<String> adapter =   new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_compression);

        s.setAdapter(adapter);
        s.setSelection(pos);
      }


    public void CreateQuant() {
    	array_quant = new String[9];
    	    	
    	int i = 0;
    	array_quant[i++] = "8";
    	array_quant[i++] = "7";
    	array_quant[i++] = "6";
    	array_quant[i++] = "5";
    	array_quant[i++] = "4";
    	array_quant[i++] = "3";
    	array_quant[i++] = "2";
    	array_quant[i++] = "1";
    	array_quant[i++] = "0";
    	
    	// arr_config[2][1] must hold a decimal integer here, or parseInt throws
    	// NumberFormatException. The value q is shown at position 8 - q, mirroring Save, so a
    	// stored "2" selects position 6, whose label is "2".
    	int q = Integer.parseInt(f.arr_config[2][1]);
   		q = 8 - q;
   		 
      
        Spinner s = (Spinner)findViewById(R.id.spinner_quant);
        ArrayAdapter<String> adapter =   new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_quant);

        s.setAdapter(adapter);
        s.setSelection(q);
      }

    public void CreateDither() {
    	CheckBox ch = (CheckBox)findViewById(R.id.checkBox_dithering);
    	// Any stored value other than "yes" leaves the box unchecked.
    	if (f.arr_config[3][1].equals("yes")) { 
    		ch.setChecked(true);
    	} else {
    		ch.setChecked(false);
    	}
    }

    public void CreateAlpha() {
    	CheckBox ch = (CheckBox)findViewById(R.id.CheckBox_alpha);
    	if (f.arr_config[4][1].equals("yes")) { 
    		ch.setChecked(true);
    	} else {
    		ch.setChecked(false);
    	}
    }

}
