/*
 * Carries one format's settings between activities as a row count plus strings keyed "[h_0]" and
 * "[h_1]". LoadSets builds a count-by-2 table from the extras. SaveSets writes the column-1 values
 * back, together with the format name and count.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.content.Intent;
import android.os.Bundle;

public class formats {
	public int count = 0;
    public String[][] arr_config;
    
    public void LoadSets(Bundle extras)
    {
        if (extras != null) {
        	count = extras.getInt ("Count");
        	// Keys missing from the extras leave their cells null. Null extras leave arr_config
        	// unassigned.
        	arr_config = new String [count][2];
        	
        	for(int h=0; h<count; h++)
        	{
                if(extras.containsKey ("[" + h + "_0]"))
                {
                	arr_config [h][0] = extras.getString ("[" + h + "_0]");
                }

                if(extras.containsKey ("[" + h + "_1]"))
                {
                	arr_config [h][1] = extras.getString ("[" + h + "_1]");
                }
        	}    
        }
    }
    
    public void SaveSets(Intent intent, String type_format)
    {
    	// The format and Count extras are re-put on every pass. With count 0, nothing at all is
    	// written, not even the format.
    	for(int i=0; i<count; i++)
    	{
    		intent.putExtra ("format", type_format);
    		intent.putExtra ("Count", count);
    		intent.putExtra ("[" + i + "_1]", arr_config [i][1]);
    	}
    }
}
