/*
 * Activity that edits BMP output options and hands them back to its caller. Settings arrive as
 * intent extras loaded into a formats table, where column 1 of rows 0 to 3 holds bit depth, row
 * order, quantization and dithering. The Create methods fill the widgets and preselect whatever
 * matches the stored values. Save reads the widgets back into the same rows and returns them as
 * the result, with format "BMP". Back finishes without setting a result.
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

import com.drarivio.ebookconverter.ConverterApp;
import com.drarivio.ebookconverter.R;
import com.google.android.gms.ads.AdView;

public class bmp extends Activity {

	formats formatSettings = null;
	
	ConverterApp app;
	
    /**
     * Label and command arrays are parallel: a spinner position indexes both, so their order must
     * match.
     */
    public String[] array_bpp;
    public String[] cmd_bpp;
    
    /**
     * Quantization has no command array; its stored value is computed from the spinner position.
     */
    public String[] array_quant;

    public String[] array_rows;
    public String[] cmd_rows;

    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = ((ConverterApp)getApplicationContext());

        setContentView (R.layout.bmp);
        
    	save = ((Button)findViewById (R.id.convert));
	    cancel = ((Button)findViewById (R.id.back));
	    
	    formatSettings = new formats();    

        Bundle extras = getIntent ().getExtras ();
        // The Create methods read arr_config, so LoadSets must run before them.
        formatSettings.LoadSets (extras);
        
        CreateBPP ();
        CreateRows ();
        CreateQuant ();
        CreateDither ();
        
	    // обработчик для нопки назад
        cancel.setOnClickListener (new View.OnClickListener() {
	    	public void onClick(View v) {
	    		finish ();
	    	}
	    });
	    
	    // обработчик для нопки сохранить
        save.setOnClickListener (new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Save ();
	    	}
	    });
        
	    // The banner ad is loaded only in demo mode.
	    if(app.isDemo ())
	    {	    	
		    AdView mAdView = (AdView) findViewById (R.id.ad_view);
			mAdView.loadAd (app.getAdRequest ());
	    }
    }

    @Override
    public void onStart() {
       super.onStart();
    }

    @Override
    public void onStop() {
      super.onStop();
    }
    
    public void Save()
    {
    	// 0 bpp
    	Spinner tmp= (Spinner)findViewById(R.id.spinner_bpp);
    	int select_item = tmp.getSelectedItemPosition ();    	
    	// The position indexes cmd_bpp directly, which relies on the adapter being built from
    	// array_bpp in the same order.
    	formatSettings.arr_config [0][1] = cmd_bpp [select_item];
    	
    	// 1 rows
    	tmp= (Spinner)findViewById(R.id.spinner_rows);
    	select_item = tmp.getSelectedItemPosition ();    	
    	formatSettings.arr_config [1][1] = cmd_rows [select_item];
    	
    	// 2 quant
    	tmp= (Spinner)findViewById(R.id.spinner_quant);
    	select_item = tmp.getSelectedItemPosition ();
    	// Position 0 shows "8" and stores 8; position 3 shows "5" and stores 5. With nine entries,
    	// positions 0 to 8 give 8 down to 0, so the clamp only guards negatives.
    	select_item = 8-select_item;
    	if(select_item < 0) 
    		select_item = 0;
    	formatSettings.arr_config [2][1] = Integer.toString(select_item);
    	
    	// 3 dithering
    	CheckBox chkbox = (CheckBox) findViewById(R.id.checkBox_dithering);
    	if(chkbox.isChecked ())
    	{
    		// These exact strings are what CreateDither compares against when the screen is
    		// reopened.
    		formatSettings.arr_config [3][1] = "yes";
    	}
    	else
    	{
    		formatSettings.arr_config [3][1] = "no";
    	}

        Intent intent = new Intent();
        
        // SaveSets writes back only column 1 of each row, together with the format name and count.
        formatSettings.SaveSets (intent, "BMP");
        
        setResult (RESULT_OK, intent);
        finish ();
    }
    
    public void CreateBPP()
    {
		int counter = 0;
		int select_item = 0;
    	// Exactly ten entries follow, matching the array size.
    	this.array_bpp = new String[10];
    	this.cmd_bpp = new String[10];
    	
    	this.array_bpp [counter] = "32 (True color, RGBA)";
    	// Codes such as "320" and "32" tell the RGBA and RGB variants apart. equals is exact, so
    	// "32" never matches "320".
    	this.cmd_bpp [counter] = "320";
    	// If no code matches the stored value, select_item stays 0 and the first entry is shown.
    	if(formatSettings.arr_config [0][1].equals (this.cmd_bpp [counter]))
    		select_item = counter;
    	counter++;
    	
    	this.array_bpp [counter] = "32 (True color, RGB)";
    	this.cmd_bpp [counter] = "32";
    	if(formatSettings.arr_config [0][1].equals (this.cmd_bpp [counter]))
    		select_item = counter;
    	counter++;
    	
    	this.array_bpp [counter] = "24 (True color)";
    	this.cmd_bpp [counter] = "24";
    	if(formatSettings.arr_config [0][1].equals (this.cmd_bpp [counter]))
    		select_item = counter;
    	counter++;
    	
    	this.array_bpp [counter] = "16 (5:5:5:1, RGBA Hi color)";
    	this.cmd_bpp [counter] = "160";
    	if(formatSettings.arr_config [0][1].equals (this.cmd_bpp [counter]))
    		select_item = counter;
    	counter++;
    	
    	this.array_bpp [counter] = "16 (5:5:5:1, RGB Hi color)";
    	this.cmd_bpp [counter] = "16";
    	if(formatSettings.arr_config [0][1].equals (this.cmd_bpp [counter]))
    		select_item = counter;
    	counter++;
    	
    	this.array_bpp [counter] = "16 (5:6:5, RGB Hi color)";
    	this.cmd_bpp [counter] = "16565";
    	if(formatSettings.arr_config [0][1].equals (this.cmd_bpp [counter]))
    		select_item = counter;
    	counter++;
    	
    	this.array_bpp [counter] = "8 (Indexed)";
    	this.cmd_bpp [counter] = "8";
    	if(formatSettings.arr_config [0][1].equals (this.cmd_bpp [counter]))
    		select_item = counter;
    	counter++;
    	
    	this.array_bpp [counter] = "4 (Indexed)";
    	this.cmd_bpp [counter] = "4";
    	if(formatSettings.arr_config [0][1].equals (this.cmd_bpp [counter]))
    		select_item = counter;
    	counter++;
    	
    	this.array_bpp [counter] = "1 (Indexed)";
    	this.cmd_bpp [counter] = "1i";
    	if(formatSettings.arr_config [0][1].equals (this.cmd_bpp [counter]))
    		select_item = counter;
    	counter++;
    	
    	this.array_bpp [counter] = "1 (Mono)";
    	this.cmd_bpp [counter] = "1";
    	if(formatSettings.arr_config [0][1].equals (this.cmd_bpp [counter]))
    		select_item = counter;
    	counter++;

    	Spinner spinner = (Spinner) findViewById (R.id.spinner_bpp);
    			
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
        	android.R.layout.simple_spinner_item, this.array_bpp);
    	
    	// Применяем адаптер к элементу spinner
    	spinner.setAdapter (adapter);  
    	
    	spinner.setSelection (select_item);
    }
    
    public void CreateRows()
    {
    	int select_item = 0;
		int counter = 0;
    	this.array_rows = new String[2];
    	this.cmd_rows = new String[2];

    	this.array_rows [counter] = "Bottom - Top (default)";
    	// The first entry is not compared because select_item already defaults to 0. Any stored
    	// value other than "top_bottom" shows the default.
    	this.cmd_rows [counter] = "bottom_top";
    	counter++;
    	
    	this.array_rows [counter] = "Top - Bottom";
    	this.cmd_rows [counter] = "top_bottom";
    	if(formatSettings.arr_config [1][1].equals (this.cmd_rows [1]))
    		select_item = counter;
    	counter++;

    	Spinner spinner = (Spinner) findViewById (R.id.spinner_rows);
    			
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
        	android.R.layout.simple_spinner_item, this.array_rows);
    	
    	// Применяем адаптер к элементу spinner
    	spinner.setAdapter (adapter);  
    	
    	spinner.setSelection (select_item);
    }
    
    public void CreateQuant()
    {    
		int counter = 0;
		int select_item = 1;
    	// Labels run from 8 down to 0, so each label equals 8 minus its position.
    	this.array_quant = new String[9];
    	
    	this.array_quant [counter] = "8";
    	counter++;
    	
    	this.array_quant [counter] = "7";
    	counter++;
    	
    	this.array_quant [counter] = "6";
    	counter++;
    	
    	this.array_quant [counter] = "5";
    	counter++;
    	
    	this.array_quant [counter] = "4";
    	counter++;
    	
    	this.array_quant [counter] = "3";
    	counter++;
    	
    	this.array_quant [counter] = "2";
    	counter++;
    	
    	this.array_quant [counter] = "1";
    	counter++;
    	
    	this.array_quant [counter] = "0";
    	counter++;

    	// Inverts the mapping Save uses. A stored "5" gives position 3, which is labelled "5". A
    	// non-numeric stored value makes parseInt throw.
    	select_item = Integer.parseInt (formatSettings.arr_config [2][1]);
    	select_item = 8-select_item;

    	Spinner spinner = (Spinner) findViewById (R.id.spinner_quant);
    			
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
        	android.R.layout.simple_spinner_item, this.array_quant);
    	
    	// Применяем адаптер к элементу spinner
    	spinner.setAdapter (adapter);  
    	
    	spinner.setSelection (select_item);
    }

    public void CreateDither()
    {
    	// 3 dithering
    	CheckBox chkbox = (CheckBox) findViewById(R.id.checkBox_dithering);
    	// Only the exact string "yes" checks the box; any other value clears it.
    	if(formatSettings.arr_config [3][1].equals ("yes"))
    	{
    		chkbox.setChecked (true);
    	}
    	else
    	{
    		chkbox.setChecked (false);
    	}
    }
    
    Button save;
    Button cancel;
}
