/*
 * Decides when to ask the user to rate the app, and handles that dialog's buttons. The constructor
 * reads counters stored as strings in the "settings" preferences. It then increments and saves the
 * launch count, and arms the prompt on every third launch once more than 10 good conversions are
 * stored and no feedback answer is recorded. IncGoodConverter and setView_file supply per-session
 * state, and isShow combines it with the armed flag. DialogFeedback builds the dialog and disarms
 * it; rating or declining stores "1", so later launches never arm it again.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public class feedback {

	private int good_converter;
	private boolean show;
	private int curr_success_convert;
	private int view_file;
	private SharedPreferences mSettings;
	Context context;	
	private String app_id;

	private final String APP_PREFERENCES_CONVERT_GOOD_COUNT = "Good";
	private final String APP_PREFERENCES_FEEDBACK = "feedback";

	feedback(String in_app_id, Context in_context)
	{
		good_converter = 0;
		show = false;
		curr_success_convert = 0;
		view_file = 0;
		
		app_id = in_app_id;
		context = in_context;
		
		String APP_PREFERENCES = "settings";	
		mSettings = context.getSharedPreferences (APP_PREFERENCES, Context.MODE_PRIVATE);		
		
		String APP_PREFERENCES_START_COUNT = "Start";
		int start_count = 0;
		int val_feedback = 0;
		
		if(mSettings.contains (APP_PREFERENCES_START_COUNT))
		{
			// All counters are stored as decimal strings, so parseInt needs the stored text to be
			// numeric or it throws NumberFormatException.
			start_count = Integer.parseInt(mSettings.getString (APP_PREFERENCES_START_COUNT, "0"));
		}
		
		if(mSettings.contains (APP_PREFERENCES_CONVERT_GOOD_COUNT))
		{
			good_converter = Integer.parseInt(mSettings.getString (APP_PREFERENCES_CONVERT_GOOD_COUNT, "0"));
		}
		
		if(mSettings.contains (APP_PREFERENCES_FEEDBACK))
		{
			val_feedback = Integer.parseInt(mSettings.getString (APP_PREFERENCES_FEEDBACK, "0"));
		}
		
		start_count++;
		
		SharedPreferences.Editor editor = mSettings.edit ();
		editor.putString (APP_PREFERENCES_START_COUNT, Integer.toString(start_count));
		editor.apply ();
		
		// Example: the 6th launch with 11 good conversions and no answer arms the prompt. With
		// exactly 10 conversions, or on the 7th launch, it is not armed.
		if((start_count % 3 == 0)
				&& good_converter > 10
				&& val_feedback == 0 )
		{
			show = true;
		}
	}

	
	
	
	void RatingApp()
	{		
		SharedPreferences.Editor editor = mSettings.edit ();
		// Storing "1" makes val_feedback non-zero on later launches, which keeps the constructor
		// from arming the prompt.
		editor.putString (APP_PREFERENCES_FEEDBACK, "1");
		editor.apply ();
		
		Intent intent = new Intent (Intent.ACTION_VIEW);
		
		intent.setData (Uri.parse ("market://details?id=" + app_id));
		// NEW_TASK is needed because the stored Context may not be an Activity.
		intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity (intent);
	}
	
	void WriteUs (String title_app)
	{
		Intent emailIntent = new Intent (Intent.ACTION_SENDTO);
		emailIntent.setData (Uri.parse ("mailto:")); // only email apps should handle this
		emailIntent.putExtra (Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
		emailIntent.putExtra (Intent.EXTRA_SUBJECT, title_app);
		emailIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		// Starting only when some app resolves the mailto intent avoids ActivityNotFoundException
		// on devices with no email client.
		if (emailIntent.resolveActivity (context.getPackageManager ()) != null) {
			context.startActivity (emailIntent);
		}
		
	}
	
	AlertDialog  DialogFeedback (final Activity activity)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder (activity);
		
		alert.setMessage (activity.getString (R.string.feedback));
		
        alert.setPositiveButton (activity.getString (R.string.ok), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {  
        		RatingApp ();
        	}  
        });  
        
        alert.setNeutralButton (activity.getString (R.string.no), new DialogInterface.OnClickListener() {  
        	// Declining stores the same flag as rating, so the prompt is not armed again, but no
        	// store page is opened.
        	public void onClick(DialogInterface dialog, int whichButton) {
        		SharedPreferences.Editor editor = mSettings.edit ();
        		editor.putString (APP_PREFERENCES_FEEDBACK, "1");
        		editor.apply ();
	        }  
        });
        
        alert.setNegativeButton (activity.getString (R.string.write_us), new DialogInterface.OnClickListener() {  
        	// Unlike the other buttons, this one leaves the feedback flag unset, so a later
        	// qualifying launch can prompt again.
        	public void onClick(DialogInterface dialog, int whichButton) {
        		WriteUs (activity.getString (R.string.app_name));
	        }  
        });
        // Clearing show here makes isShow return false for the rest of this instance, so the
        // dialog is offered once per session.
        show = false;
        return alert.create (); 
	}
	
	void IncGoodConverter ()
	{
		// good_converter is persisted and counts across launches, while curr_success_convert lives
		// only in this instance.
		good_converter++;
		
		SharedPreferences.Editor editor = mSettings.edit ();
		editor.putString (APP_PREFERENCES_CONVERT_GOOD_COUNT, Integer.toString(good_converter));
		editor.apply ();
		
		curr_success_convert++;
	}
	
	boolean isShow ()
	{
		// Needs at least two good conversions this session, a viewed file, and the flag armed by
		// the constructor.
		if(curr_success_convert >= 2 
				&&view_file != 0 && show == true )
			return true;
		else
			return false;
	}
	
	void setView_file ()
	{
		view_file = 1;
	}
	
}
