/*
 * Lets the user pick PDF output settings and hands them back to the caller as an activity result.
 * onCreate loads a formats object from the launching intent's extras. It then fills three spinners
 * and a PDF/A checkbox from column 1 of rows 0 to 3 of that object's arr_config table. Each
 * spinner pairs a display array with a parallel command array, so a list position maps straight to
 * the command string stored back. Save copies the current choices into the same rows, lets
 * SaveSets fill a fresh intent tagged "PDF" and finishes with RESULT_OK, while Cancel finishes
 * without setting a result.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivio.ebookconverter.R;

public class pdf extends Activity {
	/**
	 * Label and command arrays share indexes: position n shows array_bpp[n] and stores cmd_bpp[n],
	 * and the compression and multipage pairs work the same way.
	 */
	public String[] array_bpp;
	public String[] cmd_bpp;
	public String[] array_compression;
	public String[] cmd_compression;
	public String[] array_multipage;
	public String[] cmd_multipage;

	Button save;
	Button cancel;
	TextView textQuality;
	CheckBox pdfa;

	formats f=null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Create methods below read f.arr_config to choose their initial selections, so f has
        // to be loaded before they run.
        f = new formats();
        f.LoadSets(getIntent().getExtras());  
        
		setContentView(R.layout.pdf);
        save = (Button)findViewById(R.id.convert);
        cancel = (Button)findViewById(R.id.back);
        CreateBPP();
        CreateCompression();
        CreateMultipage();
        pdfa = (CheckBox)findViewById(R.id.checkBox_PDFA);
        // Only the exact string "yes" checks the box, and any other stored value shows it
        // unchecked.
        if (f.arr_config[3][1].equals("yes")) {
        	pdfa.setChecked(true);
        } else {
        	pdfa.setChecked(false);
        }
        
        cancel.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		pdf.this.finish();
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
		// Indexing cmd_bpp by spinner position relies on CreateBPP filling cmd_bpp in the same
		// order as the adapter's labels.
		f.arr_config[0][1] = cmd_bpp[i];
    	
    	s = (Spinner)findViewById(R.id.spinner_compression);
    	i = s.getSelectedItemPosition();
		f.arr_config[1][1] = cmd_compression[i];
    	
    	s = (Spinner)findViewById(R.id.spinner_multipage);
    	i = s.getSelectedItemPosition();
		f.arr_config[2][1] = cmd_multipage[i];

		if (pdfa.isChecked()) {
			f.arr_config[3][1] = "yes";
		} else {
			f.arr_config[3][1] = "no";
		}
		
		// The result intent starts empty and is filled only by SaveSets.
		Intent intent = new Intent();
		f.SaveSets(intent, "PDF");
		setResult(RESULT_OK, intent);
		finish();
	}
	
    public void CreateBPP() {
    	array_bpp = new String[4];
    	cmd_bpp = new String[4];
    	    	
    	// i and k advance together, so after each pair pos = i-1 is the index just written. For
    	// example, a stored "4" matches at the third pair, where i is 3, so pos = 2. A stored
    	// value that matches no entry leaves pos at 0, which selects "24".
    	int i = 0;
    	int k = 0;
    	int pos = 0;
   		array_bpp[i++] = "24 (True color, YCbCrK)";
   		cmd_bpp[k++] = "24";
    	if (f.arr_config[0][1].equals(cmd_bpp[0])) pos = i-1;
    	
    	array_bpp[i++] = "8 (Indexed)";
   		cmd_bpp[k++] = "8";
    	if (f.arr_config[0][1].equals(cmd_bpp[1])) pos = i-1;
    	
    	array_bpp[i++] = "4 (Indexed)";
   		cmd_bpp[k++] = "4";
    	if (f.arr_config[0][1].equals(cmd_bpp[2])) pos = i-1;
    	
    	array_bpp[i++] = "1 (Mono)";
   		cmd_bpp[k++] = "1";
    	if (f.arr_config[0][1].equals(cmd_bpp[3])) pos = i-1;
    	
        Spinner s = (Spinner)findViewById(R.id.spinner_bpp);
        ArrayAdapter<String> adapter =   new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_bpp);

        s.setAdapter(adapter);
        s.setSelection(pos);
      }

    public void CreateCompression() {
    	array_compression = new String[3];
    	cmd_compression = new String[3];
    	    	
    	int i = 0;
    	int k = 0;
    	int pos = 0;
   		array_compression[i++] = "LZW";
   		cmd_compression[k++] = "LZW";
    	// Labels and commands differ here: "Flat" stores "FLAT" and "Fax" stores "CCITT_Fax". The
    	// stored value is compared against cmd_compression, not against the labels.
    	if (f.arr_config[1][1].equals(cmd_compression[0])) pos = i-1;
    	
    	array_compression[i++] = "Flat";
   		cmd_compression[k++] = "FLAT";
    	if (f.arr_config[1][1].equals(cmd_compression[1])) pos = i-1;
    	
    	array_compression[i++] = "Fax";
   		cmd_compression[k++] = "CCITT_Fax";
    	if (f.arr_config[1][1].equals(cmd_compression[2])) pos = i-1;
    	
        Spinner s = (Spinner)findViewById(R.id.spinner_compression);
        ArrayAdapter<String> adapter =   new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_compression);

        s.setAdapter(adapter);
        s.setSelection(pos);
      }

    public void CreateMultipage() {
    	array_multipage = new String[2];
    	cmd_multipage = new String[2];
    	    	
    	int i = 0;
    	int k = 0;
    	int pos = 0;
   		// The labels come from string resources but the stored values are fixed strings, so a
   		// translated label does not change what is saved.
   		array_multipage[i++] = getString(R.string.save_as_separate_pages);
   		cmd_multipage[k++] = "separate_pages";
    	if (f.arr_config[2][1].equals(cmd_multipage[0])) pos = i-1;
    	
   		array_multipage[i++] = getString(R.string.save_file_as_is_);
   		cmd_multipage[k++] = "as_is";
    	if (f.arr_config[2][1].equals(cmd_multipage[1])) pos = i-1;
    	
        Spinner s = (Spinner)findViewById(R.id.spinner_multipage);
        ArrayAdapter<String> adapter =   new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_multipage);

        s.setAdapter(adapter);
        s.setSelection(pos);
      }
}
