/*
 * Edits the resize width, height, DPI and keep-proportion flag passed in the launching intent's
 * extras and returns the edited values as an activity result. onCreate copies the extras into
 * private fields and from there into three text fields and a checkbox. Save reads the controls
 * back and puts them into a new intent under the same keys "Width", "Heigth", "DPI" and
 * "Proportion", then finishes with RESULT_OK. Cancel finishes without setting a result.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drarivio.ebookconverter.R;

public class resize extends Activity {
	private int i = -1;
	
	Button save;
	Button cancel;
	
	EditText width;
	EditText heigth;
	EditText dpi;
	CheckBox proportion;
	
	private String resizeWidth;
	private String resizeHeigth;
	private String resizeDPI;
	private boolean resizeProportion;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        
        // With no extras the fields stay null and false, so the edit boxes show empty text and the
        // checkbox is unchecked. When extras exist, all three text keys must be present, because
        // toString is called on whatever get returns.
        if (extras!=null) {
        	this.resizeWidth = extras.get("Width").toString();
        	this.resizeHeigth = extras.get("Heigth").toString();
        	this.resizeDPI = extras.get("DPI").toString();
        	this.resizeProportion = extras.getBoolean("Proportion");
        }

		setContentView(R.layout.resize);

        save = (Button)findViewById(R.id.convert);
        cancel = (Button)findViewById(R.id.back);
        width = (EditText)findViewById(R.id.resizeWidth);
        heigth = (EditText)findViewById(R.id.resizeHeight);
        dpi = (EditText)findViewById(R.id.resizeDPI);
        proportion = (CheckBox)findViewById(R.id.checkBox_proportion);
                
        
        width.setText(resizeWidth);
        heigth.setText(resizeHeigth);
        dpi.setText(resizeDPI);
        proportion.setChecked(resizeProportion);
        
        cancel.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		resize.this.finish();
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
    	// The values go back as the typed strings with no numeric check, even if the caller
    	// originally passed numbers, so the caller receives text.
    	resizeWidth = width.getText().toString();
    	resizeHeigth = heigth.getText().toString();
    	resizeDPI = dpi.getText().toString();
    	resizeProportion = proportion.isChecked();
    	
		Intent intent = new Intent();
		// The key "Heigth" is spelled the same way as in onCreate, and the caller must use this
		// exact spelling to read it back.
		intent.putExtra("Width", resizeWidth);
		intent.putExtra("Heigth", resizeHeigth);
		intent.putExtra("DPI", resizeDPI);
		intent.putExtra("Proportion", resizeProportion);
		setResult(RESULT_OK, intent);
		finish();
	}
}
