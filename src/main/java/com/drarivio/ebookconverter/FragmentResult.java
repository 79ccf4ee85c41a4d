/*
 * Lists finished conversion results from app.getList_result(). A tap either starts a
 * DownloadManager download when the entry is flagged with a download error, or offers an open,
 * share or delete dialog for the file. The shown list is a filtered copy, rebuilt on view
 * creation, onStart, onResume, the "fragmentupdater" broadcast and after dialog actions.
 * ActionResult stores the chosen path in dialog_filename, and may show an interstitial ad first in
 * demo mode. showDialog then moves the path into DialogFilename for the button handlers.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentResult extends Fragment {

	private ListView myList;
	private BroadcastReceiver broadCastNewMessage;
	private ConverterApp app;
	ArrayAdapter<Model> adapter = null; 
	private Handler h;
	private String DialogFilename;
    private Activity main = null;
     List<Model> list_result_adapter = new ArrayList<Model>();
   
   /**
    * Copies the app's result list, then checks only the first model with a successful conversion.
    * If its file exists, its download error is cleared. If the file is missing and the model is
    * flagged with a download error, it is kept so a tap can re-download it. Otherwise it is
    * dropped from the shown copy only, not from the app's list. A null list changes nothing, and
    * an empty list clears the adapter.
    */
   public void FileResult2Adapter()
   {
	   if(app != null &&  app.getList_result() != null)
	   {
		   list_result_adapter.clear();
		   list_result_adapter.addAll(app.getList_result());
		   if(list_result_adapter.size() > 0)
		   {
			  // Caches the activity the first time one is available. The adapter is built only
			  // when there is an activity.
			  if(main == null) main = getActivity();
			  if(main != null)
			  {
		          Iterator<Model> iter = list_result_adapter.listIterator();
             	  while(iter.hasNext())
             	  {
             	     Model m = iter.next();
             	     if(m.isSuccessConvert())
             	     {
             	      File f = new File(m.getResult_fullname());
             	      if(f.exists())m.setDownload_error(false);
             	      else if(m.isDownload_error());
             	      else iter.remove();
             	      // Stops after the first successful model, so later entries are not checked.
             	      break;
             	     }
             	  }
				  adapter= new ListResultAdapter(main, list_result_adapter);
	              myList.setAdapter(adapter);
			  }
		   }
		   else myList.setAdapter(null);
	   }
   }
   
	String dialog_filename = "";
	/**
	 * Logs the call and returns this same instance.
	 */
	public FragmentResult newInstance(int sectionNumber)
    {
		Log.e("FragmentResult", "newInstance");
            return this;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		broadCastNewMessage = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				   FileResult2Adapter();
			}
		};
		// Assumes the fragment is attached when created, because the receiver is registered on the
		// activity.
		getActivity().registerReceiver(broadCastNewMessage, new IntentFilter("fragmentupdater"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.e("FragmentResult", "onCreateView");
		app = (ConverterApp)getActivity().getApplicationContext();
		View rootView = inflater.inflate(R.layout.fragment_result, container, false);
		myList = (ListView) rootView.findViewById(android.R.id.list);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The position indexes the shown list, which may have dropped an entry of
				// app.getList_result(). A position beyond its end is ignored.
				if (position < list_result_adapter.size()) {
					Model m = list_result_adapter.get(position);
					if (m.isSuccessConvert()) {
						File f = new File(m.getResult_fullname());
						// An existing file clears the error flag, so the branch below opens it
						// instead of downloading it again.
						if (f.exists()) {
							m.setDownload_error(false);
							m.setSuccessConvert(true);
						}
						if (m.isDownload_error()) {
									 // Points result_fullname at app.getDownloadsDir() plus the
									 // result name before enqueuing, so later existence checks
									 // test the download target. The entry is then marked as an
									 // external download.
									 DownloadManager mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
									 Uri download_uri = Uri.parse(m.getUrl_download());
									 DownloadManager.Request request = new DownloadManager.Request(download_uri);
									 request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
									 m.setResult_fullname(app.getDownloadsDir() + "/" + m.getResult_name());
							         request.setDestinationUri(Uri.parse("file://" +  m.getResult_fullname()));
								 	 mgr.enqueue(request);
								 	 m.setExternal_download(true);
								 ConvertIntentService.ActionStartDownload(app);
						} else if(m.isSuccessConvert())
						 ActionResult(m.getResult_fullname());
					}
				}
			}
		});
		FileResult2Adapter();
		return rootView;

	}

	public void setH(Handler h) {
		this.h = h;
	}

	/**
	 * A missing file only triggers a rebuild, which may drop the entry from view. In demo mode
	 * with an interstitial, closing the ad opens the dialog and requests a new ad if none is
	 * loading or loaded. If no ad is ready, the dialog opens at once. Each call replaces the ad
	 * listener.
	 */
	public void ActionResult(String filename)
	{
		File f = new File(filename);
		if(!f.exists())
		{
			FileResult2Adapter();
		}
		else {
			dialog_filename  = filename;

			if (app.isDemo() && app.getInterstitial() != null) {
				app.getInterstitial().setAdListener(new AdListener() {
					public void onAdClosed() {
						showDialog();
						if (!app.getInterstitial().isLoading() && !app.getInterstitial().isLoaded()) {
							AdRequest adRequest = new AdRequest.Builder().build();
							app.getInterstitial().loadAd(adRequest);
						}
					}
				});
				if (app.getInterstitial().isLoaded())
					app.getInterstitial().show();
				else
					showDialog();
			} else {
				showDialog();
			}
		}
	}

	public void showDialog()
	{
		// Skipped when the activity is gone or finishing. dialog_filename is consumed and reset to
		// an empty string, so the buttons use DialogFilename.
		if(getActivity() != null && !getActivity().isFinishing()) {
			DialogFilename = dialog_filename;
			dialog_filename = "";
			AlertDialog.Builder alert = new AlertDialog.Builder(
					getActivity());

			alert.setMessage(getString(R.string.result_r) + DialogFilename);

			String share = getString(R.string.share);
			String open = getString(R.string.open);
			String delete = getString(R.string.delete);
			alert.setPositiveButton(open,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							File f = new File(DialogFilename);
							if (f.exists()) {
								MimeTypeMap myMime = MimeTypeMap.getSingleton();
								// Takes the text after the last dot and lowercases it for the MIME
								// lookup, e.g. "/d/book.EPUB" gives "epub". A name with no dot
								// uses the whole path.
								String filetype = DialogFilename.substring(
										DialogFilename.lastIndexOf(".") + 1,
										DialogFilename.length()).toLowerCase();
								String mimeType = myMime.getMimeTypeFromExtension(filetype);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri fURI;
								// Below KitKat a plain file Uri is used. Newer versions go through
								// FileProvider with the given authority, and the grant flags let
								// the viewer read the file.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
									fURI = Uri.fromFile(f);
								else
									fURI = FileProvider.getUriForFile(getContext(), "com.drarivio.doctopdfconverterpro.provider", f);
								intent.setDataAndType(fURI, mimeType);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								// Shows a toast when no installed app can view this type.
								if (intent.resolveActivity(getContext().getPackageManager()) != null) {
									startActivity(intent);
								} else {
									Toast.makeText(getActivity(), R.string.no_open_file, Toast.LENGTH_LONG).show();
								}

								// Runs after every open attempt on an existing file, whether or
								// not a viewer was found.
								app.getFb().setView_file();

							} else {
								FileResult2Adapter();
							}
						}

					});


			alert.setNegativeButton(share,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							File f = new File(DialogFilename);
							if (f.exists()) {
								Intent share = new Intent();
								share.setAction(Intent.ACTION_SEND);
								Uri fileUri = Uri.parse("file://" + DialogFilename);
								share.putExtra(Intent.EXTRA_STREAM, fileUri);
								share.setType("*/*");
								try {
									startActivity(Intent.createChooser(share, getString(R.string.send_to)));

								} catch (Exception ignored) {

								}
							} else {
								FileResult2Adapter();
							}
						}
					});

			alert.setNeutralButton(delete,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							File f = new File(DialogFilename);
							if (f.exists())
								f.delete();

							// Removes the first result whose full name matches. The break ends the
							// for-each right after removal, so iteration does not continue over
							// the changed list.
							for (Model m : app.getList_result()) {
								if (m.getResult_fullname() != null && m.getResult_fullname().equals(DialogFilename)) {
									app.getList_result().remove(m);
									break;
								}
							}
							FileResult2Adapter();
						}
					});
			alert.show();
		}
	}

	 public void setApp(ConverterApp app) {
		this.app =app;
	 }
	    
    @Override
    public void onStart() 
    {
    	 Log.e("FragmentResult", "onStart");
        super.onStart();
        FileResult2Adapter();
     }

    @Override
	public void onResume() {
        Log.e("FragmentResult", "onResume");
		super.onResume();
		FileResult2Adapter();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Matches the registration in onCreate and needs the fragment still attached.
		getActivity().unregisterReceiver(broadCastNewMessage);
	}

}
