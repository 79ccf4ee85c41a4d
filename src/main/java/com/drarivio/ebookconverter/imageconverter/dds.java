/*
 * Activity that edits DDS output options. Column 1 of row 0 holds the surface format code, and
 * column 1 of row 1 holds mipmap generation as "yes" or "no". onCreate caches the widgets, loads
 * settings from the intent extras into a formats table, fills the surface spinner and sets the
 * checkbox. Save writes the widget values back into the table and returns them to the caller, with
 * format "DDS".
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

import com.drarivio.ebookconverter.R;

public class dds extends Activity {
	
	formats formatSettings = null;
	
    public String[] array_surface;
    public String[] cmd_surface;
    
    Button save;
    Button cancel;
    Spinner surface;
    CheckBox mipmap;
    
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView (R.layout.dds);
        
    	save = ((Button)findViewById (R.id.convert));
	    cancel = ((Button)findViewById (R.id.back));
	    // This is the same view that CreateSurface looks up again and fills, so Save reads the
	    // position the user chose there.
	    surface = (Spinner) findViewById (R.id.spinner_surface);
	    mipmap = (CheckBox) findViewById (R.id.checkBox_mipmap);
	    
	    formatSettings = new formats();    

        Bundle extras = getIntent ().getExtras ();
        // CreateSurface and the mipmap check below read arr_config, so loading must come first.
        formatSettings.LoadSets (extras);
        
        CreateSurface ();
        // Only the exact string "yes" checks the mipmap box.
        if(formatSettings.arr_config [1][1].equals ("yes"))
        {
        	mipmap.setChecked (true);
        }
        else
        {
        	mipmap.setChecked (false);
        }
        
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
    }
    
    @Override
    public void onStart() {
       super.onStart();
    }

    @Override
    public void onStop() {
      super.onStop();
    }
    
    public void CreateSurface()
    {    	
		int counter = 0;
		int select_item = 0;
    	// Fifteen entries follow, matching the array size.
    	this.array_surface = new String[15];
    	this.cmd_surface = new String[15];
    	
    	// cmd_surface holds the code stored in the config, and array_surface holds the label shown
    	// at the same index.
    	this.cmd_surface [counter] = "R8G8B8";
    	this.array_surface [counter] = "R8G8B8: (24 bits per pixel, R:8, G:8, B:8)";
    	counter++;

    	this.cmd_surface [counter] = "R5G6B5";
    	this.array_surface [counter] = "R5G6B5: (16 bits per pixel, R:5, G:6, B:5)";
    	counter++;
    	
    	this.cmd_surface [counter] = "A8R8G8B8";
    	this.array_surface [counter] = "A8R8G8B8: (32 bits per pixel, A:8, R:8, G:8, B:8)";
    	counter++;

    	this.cmd_surface [counter] = "A8B8G8R8";
    	this.array_surface [counter] = "A8B8G8R8: (32 bits per pixel, A:8, B:8, G:8, R:8)";
    	counter++;

    	this.cmd_surface [counter] = "X8R8G8B8";
    	this.array_surface [counter] = "X8R8G8B8: (32 bits per pixel, A:x, R:8, G:8, B:8)";
    	counter++;

    	this.cmd_surface [counter] = "X8B8G8R8";
    	this.array_surface [counter] = "X8B8G8R8: (32 bits per pixel, A:x, B:8, G:8, R:8)";
    	counter++;

    	this.cmd_surface [counter] = "A1R5G5B5";
    	this.array_surface [counter] = "A1R5G5B5: (16 bits per pixel, A:1, R:5, G:5, B:5)";
    	counter++;

    	this.cmd_surface [counter] = "X1R5G5B5";
    	this.array_surface [counter] = "X1R5G5B5: (16 bits per pixel, A:x, R:5, G:5, B:5)";
    	counter++;

    	this.cmd_surface [counter] = "L8";
    	this.array_surface [counter] = "L8: (8 bits per pixel, luminance:8)";
    	counter++;

    	this.cmd_surface [counter] = "A8L8";
    	this.array_surface [counter] = "A8L8: (16 bits per pixel, A:8, L:8)";
    	counter++;

    	this.cmd_surface [counter] = "DXT1";
    	this.array_surface [counter] = "DXT1: (compressed, 1-bit alpha)";
    	counter++;

    	this.cmd_surface [counter] = "DXT2";
    	this.array_surface [counter] = "DXT2: (compressed, 4-bit premultiplied alpha)";
    	counter++;

    	this.cmd_surface [counter] = "DXT3";
    	this.array_surface [counter] = "DXT3: (compressed, 4-bit nonpremultiplied alpha)";
    	counter++;

    	this.cmd_surface [counter] = "DXT4";
    	this.array_surface [counter] = "DXT4: (compressed, interpolated premultiplied alpha)";
    	counter++;

    	this.cmd_surface [counter] = "DXT5";
    	this.array_surface [counter] = "DXT5: (compressed, interpolated nonpremultiplied alpha)";
    	counter++;
    	
    	// Only filled slots are scanned, and the first exact match wins. With no match,
    	// select_item stays 0, so R8G8B8 is shown.
    	for(int i=0; i<counter; i++)
    	{
    		if(formatSettings.arr_config [0][1].equals (this.cmd_surface [i]))
    		{
    			select_item = i;
    			break;
    		}
    	}

    	Spinner spinner = (Spinner) findViewById (R.id.spinner_surface);
    			
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
        	android.R.layout.simple_spinner_item, this.array_surface);
    	
    	// Применяем адаптер к элементу spinner
    	spinner.setAdapter (adapter);  
    	
    	spinner.setSelection (select_item);
    }
    
    
    public void Save()
    {    	
    	int select_item = surface.getSelectedItemPosition ();    	
    	// The position indexes cmd_surface directly, which relies on the adapter using
    	// array_surface in the same order.
    	formatSettings.arr_config [0][1] = cmd_surface [select_item];
    	
    	if(mipmap.isChecked ())
    	{
    		formatSettings.arr_config [1][1] = "yes";
    	}
    	else
    	{
    		formatSettings.arr_config [1][1] = "no";
    	}

        Intent intent = new Intent();
        
        // Only column 1 values are returned, keyed by row index, along with "DDS" and the count.
        formatSettings.SaveSets (intent, "DDS");
        
        setResult (RESULT_OK, intent);
        finish ();
    }

}
