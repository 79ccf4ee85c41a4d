/*
 * Shows the shared list of input files in a ListView. The app object, taken from the activity's
 * application context, holds the file lists and the current adapter. FileList2Adapter builds a new
 * ListFilesAdapter over a copy of app.getList(), stores it in the app and attaches it to the list.
 * The list is rebuilt when the view is created, in onStart and onResume, and whenever the
 * "fragmentfiles" broadcast arrives.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentFiles extends Fragment
{
    private ListView myList;
    private BroadcastReceiver broadCastNewMessage;
    private ConverterApp app;
    public FragmentFiles newInstance()
    {
        return this;

    }

	public void setH(Handler h) {
   }

    /**
     * Does nothing unless app, both app lists and the activity are present. The emptiness test
     * uses app.getListFiles(), but the rows come from app.getList(), which is copied so the
     * adapter keeps its own list. When there are no files, the ListView's adapter is cleared to
     * null.
     */
    public void FileList2Adapter()
    {
        if(app != null && app.getListFiles() != null && app.getList() != null && getActivity() != null)
        {
            if(app.getListFiles().size() > 0)
            {
                List<Model> list = new ArrayList<>();
                list.addAll(app.getList());
                app.setAdapter(new ListFilesAdapter(getActivity(), list));
                myList.setAdapter(app.getAdapter());
                app.notifyDataSetChanged();
            }
            else myList.setAdapter(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fetches the app only when setApp has not already supplied one.
        if(app == null && getActivity() != null)
            app = (ConverterApp)getActivity().getApplicationContext();
        // Listens for the "fragmentfiles" broadcast and rebuilds the list, since the adapter holds a
        // copy. It is unregistered in onDestroy.
        broadCastNewMessage = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
               FileList2Adapter();
            }
        };
		if(getActivity() != null)
			getActivity().registerReceiver(broadCastNewMessage, new IntentFilter("fragmentfiles"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Always re-reads the app from the activity, replacing any value passed to setApp.
        if(getActivity() != null)
            app = (ConverterApp)getActivity().getApplicationContext();
        View rootView = inflater.inflate(R.layout.fragment_files, container, false);
        myList = (ListView) rootView.findViewById(android.R.id.list);
        FileList2Adapter();
        return rootView;
    }

	public void setApp(ConverterApp app) {
		this.app =app;
	}

    @Override
    public void onStart() 
    {
        super.onStart();
        FileList2Adapter();
        // Once the list is rebuilt, the adapter kept in the app is told to redraw.
        if(app.getAdapter() != null)
            app.getAdapter().notifyDataSetChanged();
    }
    
    @Override
	public void onResume() {
		super.onResume();
		FileList2Adapter();
		if(app.getAdapter() != null)
			app.notifyDataSetChanged();
	}

	@Override
	public void onDestroy(){
        super.onDestroy();
		Activity a = getActivity();
		// Unregisters only while still attached, because the receiver was registered on the
		// activity.
		if(a != null)a.unregisterReceiver(broadCastNewMessage);
	}

}
