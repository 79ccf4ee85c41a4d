/*
 * Activity that shows the pdfview layout. It locks orientation to landscape on large devices and
 * to portrait otherwise, then reads a file path from the "PDF" extra and builds a file Uri from
 * it.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class pdfview extends Activity {
	
	private ConverterApp app;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
    	if(MainActivity.isLargeDevice (getBaseContext ()))
    	{
    		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    	else
    		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	app = ((ConverterApp)getApplicationContext());

    	setContentView (R.layout.pdfview);
    	
    	Bundle extras = getIntent ().getExtras ();
	    // Without extras, no path is read and only the layout is shown.
	    if (extras != null) {
	    	String fname = extras.getString ("PDF");
	    	File f = new File (fname);
	    	Uri.fromFile (f);
	    }
    }
}
