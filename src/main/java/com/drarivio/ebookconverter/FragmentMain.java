/*
 * Builds the conversion settings screen and hands its option widgets to the shared ConverterApp,
 * so other code can read and toggle them. The output-format spinner is filled according to the
 * static converter type: "ebook", "vector", "image", or any other. For the first three, picking an
 * item writes that format into the app. For any other type, the format is fixed from the type and
 * the spinner is hidden. The Convert button is enabled only while the app's file list is
 * non-empty. This rule and the destination label are reapplied in onStart and onResume.
 */
package com.drarivio.ebookconverter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class FragmentMain extends Fragment
{

	private Button convert;
	private Button configureImage;
	private Button resizeButton;
	private String []array_spinner ;
	private CheckBox en_resize;
	private CheckBox en_pagerange;
	private int closeAd = 0;
	public TextView destDir ;
	private View rootView;
	private ConverterApp app;

	/**
	 * Always stores the directory in the app. The label is updated only when the fragment is added
	 * and its view exists, so a call made earlier is shown later by onStart or onResume.
	 */
	public void SetDestDir(String SdestDir)
	{
           app.setSdestDir(SdestDir);
           if(isAdded() && rootView != null)
           {
             TextView destDir = (TextView) rootView.findViewById(R.id.destDir);
			 destDir.setText(getString(R.string.save_to) + SdestDir);
           }
   }

    /**
     * Ignores sectionNumber and returns this same instance.
     */
    public FragmentMain newInstance(int sectionNumber)
    {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState)
  {       
		// Needs an attached activity, since getActivity() is dereferenced directly.
		this.app = (ConverterApp)getActivity().getApplicationContext();
         rootView = inflater.inflate(
            R.layout.fragment_main, container, false);

    	 TextView destDir = (TextView) rootView.findViewById(R.id.destDir);
		 configureImage = (Button)rootView.findViewById(R.id.configureImage);
		 resizeButton = (Button)rootView.findViewById(R.id.configureResize);
		 en_resize = (CheckBox)rootView.findViewById(R.id.en_rz);
		 en_pagerange = (CheckBox)rootView.findViewById(R.id.CheckPageRange);
		// Enables the page-range field only if the checkbox is already checked when the layout is
		// inflated. Otherwise the field keeps its layout state.
		if(en_pagerange.isChecked())
		{
			EditText ed = (EditText) rootView.findViewById(R.id.TextPageRange);
			ed.setEnabled(true);
		}
		 convert = (Button)rootView.findViewById(R.id.convert);
    	 // Enabled exactly when at least one input file is listed, e.g. an empty list leaves
    	 // Convert disabled.
    	 if(this.app.getListFiles().size() > 0)convert.setEnabled(true);
    	 else convert.setEnabled(false);
    	 destDir.setText(getString(R.string.save_to) + this.app.getSdestDir());
    	 Spinner s = (Spinner) rootView.findViewById(R.id.spinner_format);
		 // Passes the app the same widget instances the fragment finds above, so both hold
		 // references to one set of views.
		 this.app.setConfigureImage((Button)rootView.findViewById(R.id.configureImage));
		 this.app.setResizeButton((Button)rootView.findViewById(R.id.configureResize));
		 this.app.setEn_resize((CheckBox)rootView.findViewById(R.id.en_rz));
		 this.app.setEn_pagerange((CheckBox)rootView.findViewById(R.id.CheckPageRange));
		 this.app.setTextPageRange((EditText)rootView.findViewById(R.id.TextPageRange));
		 this.app.setLayoutPageRange((LinearLayout)rootView.findViewById(R.id.LayoutPageRange));
		 this.app.setLayoutResize((LinearLayout)rootView.findViewById(R.id.LayoutResize));
		 this.app.setLayoutEbookAuthor((LinearLayout)rootView.findViewById(R.id.LayoutEbookAuthor));
		 this.app.setLayoutEbookTitle((LinearLayout)rootView.findViewById(R.id.LayoutEbookTitle));
		 this.app.setLayoutCover((LinearLayout)rootView.findViewById(R.id.LayoutCover));
		 this.app.setTextEbookAuthor((EditText)rootView.findViewById(R.id.TextEbookAuthor));
		 this.app.setTextEbookTitle((EditText)rootView.findViewById(R.id.TextEbookTitle));
		 this.app.setEbookEnCover((CheckBox)rootView.findViewById(R.id.en_cover));
    	
    	 s.setVisibility(View.VISIBLE);
		// Ebook mode offers 13 formats with no saved format restored, so the spinner starts at
		// "MOBI". The buy view is shown only when the pro_mode integer resource is 0.
		if(ConverterApp.getType_converter() != null && ConverterApp.getType_converter().equals("ebook"))
		{
			array_spinner=new String[]{"MOBI", "PDF", "EPUB", "FB2","DOCX",
					"AZW3","TXT","LRF","SNB", "RB", "PDB", "OEB", "LIT"};
			ArrayAdapter<String> adapter = new ArrayAdapter<>(rootView.getContext(),
          			android.R.layout.simple_spinner_item, array_spinner);
			s.setAdapter(adapter);
			this.app.ViewImageUI(true);
			if(getResources().getInteger(R.integer.pro_mode) == 0)
			rootView.findViewById(R.id.buy).setVisibility(View.VISIBLE);
		}
		else if(ConverterApp.getType_converter() != null && ConverterApp.getType_converter().equals("vector"))
		{
			array_spinner=new String[]{"AI", "SVG", "CGM", "WMF", "SK","SK1","PDF","PS", "PLT"};
			ArrayAdapter<String> adapter = new ArrayAdapter<>(rootView.getContext(),android.R.layout.simple_spinner_item, array_spinner);
			s.setAdapter(adapter);
			if(this.app.getOutput_format() != null)
			{
				// getPosition returns -1 for a format not in this list, and the current selection
				// is then kept. For example, a saved "PDF" selects index 6.
				int spinnerPosition = adapter.getPosition(this.app.getOutput_format());
				if(spinnerPosition >= 0)
				   s.setSelection(spinnerPosition);
			}
			this.app.ViewImageUI(true);
		}
   	    else if(ConverterApp.getType_converter() != null && ConverterApp.getType_converter().equals("image"))
		{
			// The image formats come from the app's image helper. This is the only branch that
			// calls ViewImageUI(false).
			array_spinner = this.app.getImg().getFormats();
    		ArrayAdapter<String> adapter = new ArrayAdapter<>(rootView.getContext(),
         		android.R.layout.simple_spinner_item, array_spinner);
       		s.setAdapter(adapter);
    		if(this.app.getOutput_format() != null)
    		{
    			   int spinnerPosition = adapter.getPosition(this.app.getOutput_format());
    			   if(spinnerPosition >= 0)
    				   s.setSelection(spinnerPosition);
    		}
			this.app.ViewImageUI(false);
			if(getResources().getInteger(R.integer.pro_mode) == 0)
				rootView.findViewById(R.id.buy).setVisibility(View.VISIBLE);
		}
		else {
			// "txt", "rtf" and "doc" map to the same format string, and any other type falls back
			// to "pdf" and shows the buy view. With a null type the output format is left
			// unchanged, but the spinner is still hidden.
			if(ConverterApp.getType_converter() != null)switch(ConverterApp.getType_converter())
			{
				case "txt":
					this.app.setOutput_format("txt");
					break;
				case "rtf":
					this.app.setOutput_format("rtf");
					break;
				case "doc":
					this.app.setOutput_format("doc");
					break;
				default:
					this.app.setOutput_format("pdf");
					if(getResources().getInteger(R.integer.pro_mode) == 0)
						rootView.findViewById(R.id.buy).setVisibility(View.VISIBLE);
					break;
			}

			this.app.ViewImageUI(true);
			// The format is already fixed, so the spinner and its label are hidden.
			s.setVisibility(View.GONE);
			TextView lab = (TextView) rootView.findViewById(R.id.textView1);
			lab.setVisibility(View.GONE);
		}
    	 
 		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
		    // The position indexes the same array the adapter was built from, so it maps straight
		    // to the shown label, e.g. position 2 in ebook mode gives "EPUB".
		    app.setOutput_format(array_spinner[position]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
 		 });  
    	return rootView;
   }
 
 /**
  * Does nothing until onCreateView has found the button.
  */
 public void enableConvert(boolean en)
 {
	 if(convert != null) convert.setEnabled(en);
 }

	public void setApp(ConverterApp app) {
		this.app =app;
	}
	 
	/**
	 * Returns null until onCreateView has run.
	 */
	public Button getResizeButton() {
		return resizeButton;
	}

    @Override
    public void onStart() 
    {
        super.onStart();
       	// Reapplies the enable rule so files added while the screen was hidden are reflected.
       	if(app.getListFiles().size() > 0)convert.setEnabled(true);
    	   else convert.setEnabled(false);
       	if(rootView != null && app != null)
       	{
            TextView destDir = (TextView) rootView.findViewById(R.id.destDir);
			destDir.setText(getString(R.string.save_to) + app.getSdestDir());
       	}
     }

    @Override
	public void onResume() {
		super.onResume();
		 	// Same enable and label refresh as onStart.
		 	if(app.getListFiles().size() > 0)convert.setEnabled(true);
	    	   else convert.setEnabled(false);
		 	if(rootView != null && app != null)
		 	{
	              TextView destDir = (TextView) rootView.findViewById(R.id.destDir);
				  destDir.setText(getString(R.string.save_to) + app.getSdestDir());
		 	}
		 
		}



}
