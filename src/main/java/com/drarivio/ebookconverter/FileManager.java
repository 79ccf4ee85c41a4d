/*
 * A list screen for browsing device storage, opened for a result in one of two modes set by the
 * "Type" extra. With Type 0 only directories are shown and the button returns the current path as
 * "dir"; otherwise files are shown too, checked ones are collected, and the button returns them as
 * "list_files". Each directory change refills the list through fill, which first copies checkbox
 * state from the shown Models into selectedFiles. browseTo pushes the previous directory on a
 * history stack that back and upOneLevel pop; a null entry leads back to the storage root list.
 */
package com.drarivio.ebookconverter;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class FileManager extends ListActivity {

    private ArrayAdapter<Model> adapter;
    /**
     * directoryEntries mirrors list with paths, ".." or entries left out, but nothing in this
     * class reads it.
     */
    private List<String> directoryEntries = new ArrayList<>();
    /**
     * Full paths of checked files; this list outlives each refill, while the Model flags are
     * rebuilt on every fill.
     */
    private List<String> selectedFiles = new ArrayList<>();
    List<Model> list = new ArrayList<>();
    /**
     * Directory to return to on the next browseTo push; null means the storage root list.
     */
    private File currentDir;
    private Button seldir;
    /**
     * Directory whose contents are shown now; fill compares it with external storage to decide
     * whether going up is allowed.
     */
    private File currentDirectory = new File("/");
    /**
     * 0 selects directory mode, any other value file selection mode.
     */
    public int all_files = 0;
	private ConverterApp app;
	
    /**
     * Called when the activity is first created.
     */    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        app = (ConverterApp) getApplicationContext();

        setContentView(R.layout.file_manager);
        
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            all_files = extras.getInt("Type");
            selectedFiles.clear();
            // Previously chosen files arrive here, so reopening the screen keeps their checkboxes
            // ticked.
            ArrayList<String> ar = extras.getStringArrayList("list_files");
            if (ar != null) selectedFiles.addAll(ar);
        }
        seldir = (Button) findViewById(R.id.button_seldir);
        // The button adds files in file mode and confirms the shown directory in directory mode.
        if (all_files != 0){
        	seldir.setText(R.string.add);
            }
        else{
        	seldir.setText(R.string.select_directory);
        }
        listRoots();

        seldir.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if(app.isDemo()) {
                    // In demo mode the result is sent only after the interstitial closes, and a
                    // new ad is requested then unless one is already loading or loaded.
                    app.getInterstitial().setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            CloseManager();
                            if (!app.getInterstitial().isLoading() && !app.getInterstitial().isLoaded()) {
                                AdRequest adRequest = new AdRequest.Builder().build();
                                app.getInterstitial().loadAd(adRequest);
                            }
                        }
                    });
                    // If no ad is ready the screen closes at once, so a missing ad never blocks
                    // the user.
                    if (app.getInterstitial().isLoaded())
                        app.getInterstitial().show();
                    else
                        CloseManager();
                }else CloseManager();        	
        	}
        });
        
        if(app.isDemo()){            
            AdView adView = (AdView) findViewById(R.id.ad_view);
            adView.loadAd(app.getAdRequest());
            }
        else {
            // Outside demo mode the banner is kept in the layout but given zero height.
            AdView adView = (AdView) findViewById(R.id.ad_view);
            ViewGroup.LayoutParams params = adView.getLayoutParams();
            params.height = 0;
            adView.setLayoutParams(params);
        }

    }
    
    private void CloseManager(){        
    	Intent intent = new Intent();
    	if (all_files != 0){
    		// Checkbox state is synced first so that boxes ticked in the shown directory are in
    		// the returned list.
    		SyncSelectedFiles();
    		intent.putStringArrayListExtra("list_files", (ArrayList<String>)selectedFiles);
		}
    	else{
  		 	// The title shows the current absolute path whenever the button is enabled, so its
  		 	// text is the chosen directory.
  		 	intent.putExtra("dir", ((TextView)findViewById(R.id.titleManager)).getText());
    		}
    setResult(RESULT_OK, intent);
    finish();
    }
    
    /**
     * Wraps a path, or "..", in a Model for the list adapter.
     */
    public static  Model get(String s) {
        return new Model(s);
    	
    }    
    
    /**
     * Pops one history entry; a null entry, or an empty stack, shows the storage root list.
     */
    public void upOneLevel() {    
    	if (history.size() > 0){
    	HistoryEntry he = history.remove(history.size() - 1); 
            if (he.dir != null) {
            	TextView titleManager = (TextView)findViewById(R.id.titleManager);
            	titleManager.setText(he.dir.getAbsolutePath());
            	currentDirectory = he.dir;
            	fill(he.dir.listFiles());
            	currentDir = he.dir;
            	}
            else{
            	listRoots();            	
            	}
    	}
    	else{
    		listRoots();
    		}    
    }
    
    /**
     * Non-directories are ignored. The directory shown before this call is pushed, so going back
     * returns to it; from the root list that is null.
     */
    public void browseTo(final File aDirectory) {    
    if (aDirectory.isDirectory()) {
    currentDirectory = aDirectory;
    TextView titleManager = (TextView)findViewById(R.id.titleManager);
    titleManager.setText(aDirectory.getAbsolutePath());
    
    fill(aDirectory.listFiles());
    HistoryEntry he = new HistoryEntry();
    he.dir = currentDir;
    history.add(he);
    currentDir = aDirectory;    
    }
    }
    
    /**
     * Adds paths that are checked and removes unchecked ones, but only for the Models now shown,
     * so selections made in other directories stay as they are.
     */
    private void SyncSelectedFiles(){
    	for (Model m_: list){
    		if (selectedFiles.contains(m_.getFullName()) && !m_.isSelected())
    			selectedFiles.remove(m_.getFullName());
    		
    		if (m_.isSelected() && !selectedFiles.contains(m_.getFullName()))
    			selectedFiles.add(m_.getFullName());    		
    	}
    }
    
    /**
     * Rebuilds the list from files, keeping selections by looking up each path in selectedFiles.
     */
    private void fill(File[] files) {
    	SyncSelectedFiles();
        directoryEntries.clear();
        list.clear();
        boolean disable_up = false;

        String d = Environment.getExternalStorageDirectory().getAbsolutePath();
        // In directory mode external storage is the top level: no ".." entry is added and the
        // button is disabled there.
        if (all_files == 0 && currentDirectory.getAbsolutePath().equals(d)){
        		disable_up = true;
        		seldir.setEnabled(false);
        }
        else{ seldir.setEnabled(true);}            
                      
        if (currentDirectory.getParent() != null && !disable_up) {
            directoryEntries.add("..");
            list.add(FileManager.get(".."));
        }

    	if (files !=null){    		
        // sort array
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Directories go first
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }

                // Order by name (ignore case)
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
        for(File file : files) {
        	Model m = FileManager.get(file.getAbsolutePath());
        	if (selectedFiles.contains(m.getFullName()))
        		m.setSelected(true);        	
        	// Hidden directories are skipped, but hidden files still appear in file mode.
        	if (m.getName().startsWith(".") && file.isDirectory())
        		continue;
        	if (file.isDirectory()){        		
        		list.add(m);
        		directoryEntries.add(file.getAbsolutePath());
        		}
        	else
        	{
        		// In directory mode plain files are left out of the list.
        		if (all_files != 0){
        			list.add(m);
        			directoryEntries.add(file.getAbsolutePath());
        		}
        	}           	            		            		            
    		}
    	}
		adapter = new ListFileManagerAdapter_new(FileManager.this, list,FileManager.this);		             
		setListAdapter(adapter);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Always call the superclass so it can restore the view hierarchy
    	super.onRestoreInstanceState(savedInstanceState);
		Log.d("my", "onRestoreInstanceState");

    	// Restore state members from saved instance
    	selectedFiles = savedInstanceState.getStringArrayList("selected");
    	String srestore = savedInstanceState.getString("currentDirectory"); 
    	if (srestore != null){
    		// browseTo pushes the current entry, null after onCreate's root listing, so back after
    		// a restore returns to the roots.
    		browseTo(new File(srestore));
    		}
    	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

		Log.d("my", "onSaveInstanceState");
    	
    	// The selection is synced before saving so ticks in the shown directory are not lost.
    	outState.putString("currentDirectory", currentDirectory.getAbsolutePath());
       	SyncSelectedFiles();
    	outState.putStringArrayList("selected", new ArrayList<String> (selectedFiles));
    	}

    
    /**
     * Directory mode opens external storage itself; file mode instead lists storage volumes as
     * entries with a title and path.
     */
    private void listRoots() {
    	TextView titleManager = (TextView)findViewById(R.id.titleManager);
        
        titleManager.setText(R.string.file_browser);
        

        if (all_files == 0){
            currentDirectory = Environment.getExternalStorageDirectory();
            fill(currentDirectory.listFiles());
                               
            // Null marks the root level, so the next browseTo pushes an entry that leads back
            // here.
            currentDir = null;
            seldir.setEnabled(false);
        	}
        else{

                    currentDir = null;
                    list.clear();
                    
                    // Paths already listed, used to skip mount points that name the same storage
                    // twice.
                    HashSet<String> paths = new HashSet<String>();
                    Model ext;
                    String defaultPath = Environment.getExternalStorageDirectory().getPath();
                    String defaultPathState = Environment.getExternalStorageState();
                    // Primary storage is listed only when mounted, read-only included, and is
                    // labelled SD card if removable or internal storage otherwise.
                    if (defaultPathState.equals(Environment.MEDIA_MOUNTED)
                            || defaultPathState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
              		  ext = new Model();
                	  if (Environment.isExternalStorageRemovable()){
                		  ext.title=getString(R.string.sdcard_);
                	  }else{
                		  ext.title=getString(R.string.internal_storage);
                          }
                  	  ext.subtitle=defaultPath;
               		  ext.file=Environment.getExternalStorageDirectory();
               		  list.add(ext);
                	  paths.add(defaultPath);
                    }
                    
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        BufferedReader bufferedReader = null;
                        try {
                            bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
                            String line;
                            while ((line = bufferedReader.readLine())!= null) {
                                // Only lines that mention vfat or /mnt are examined; the second
                                // space-separated token is the mount point.
                                if (line.contains("vfat") || line.contains("/mnt")) {
                                    StringTokenizer tokens = new StringTokenizer(line, " ");

                                    tokens.nextToken(); //device
                                    String path = tokens.nextToken();

                                    if (paths.contains(path)) {
                                        continue;
                                    } else {
                                        Log.e("sd", line);
                                        // Only vold block devices are considered, and secure,
                                        // asec, obb, device-mapper and tmpfs mounts are excluded.
                                        if (line.contains("/dev/block/vold")) {
                                            if (!line.contains("/mnt/secure")
                                                    && !line.contains("/mnt/asec")
                                                    && !line.contains("/mnt/obb")
                                                    && !line.contains("/dev/mapper")
                                                    && !line.contains("tmpfs")) {
                                            
                                            	// A mount point that is not a readable directory is
                                            	// mapped to /storage plus its last segment, e.g.
                                            	// "/mnt/media_rw/1234-ABCD" becomes
                                            	// "/storage/1234-ABCD", and is used only if that
                                            	// exists and is new.
                                            	if (!new File(path).isDirectory()){                                            	
                                            		int index = path.lastIndexOf('/');
                                            		if (index!=-1){
                                                        String newPath = "/storage/" + path.substring(index+1);
                                                    	if (new File(newPath).isDirectory() && !paths.contains(newPath)) {
                                                    		path = newPath;
                                                    		
                 									  		ext = new Model();
                 										  	// A path containing "sd" in any case is labelled SD
                 										  	// card; any other gets the external storage label.
                 										  	if (path.toLowerCase().contains("sd")){
                 								                		  ext.title=getString(R.string.sdcard_);                 
                 								                	  }else{
                 								                		  ext.title=getString(R.string.external_storage);
                										     }                                                        
                 										  ext.subtitle=path;
                              	                          ext.file= new File(newPath);

                              	                               	                          
                 										  list.add(ext);
                                                          paths.add(path);
                                                    	}
                                                  	}
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e){
                            // Could not read
                        }finally {
                            if (bufferedReader != null) {
                                try {
                                    bufferedReader.close();
                                } catch (Exception e) {
                                }
                            }
                        }

                    }
                    else {
                    	// Before Lollipop, subdirectories of /mnt whose path contains
                    	// "/mnt/sdcard" but is not exactly it are listed as extra volumes.
                    	try {
                            File f = new File("/mnt");
                            if (f.isDirectory()) {
                            	for (File fd : f.listFiles()){
                                if (fd.isDirectory() && fd.toString().contains("/mnt/sdcard") && !fd.toString().equals("/mnt/sdcard") ) { 
                                    String path = fd.toString();                                    
									  try {                                    		
										  ext = new Model();
									  	if (path.toLowerCase().contains("sd")){
							                		  ext.title=getString(R.string.sdcard_);                 
							                	  }else{
							                		  ext.title=getString(R.string.external_storage);
									     }                                                        
									  	ext.subtitle=path;
									  	ext.file= new File(path);
									  	
 							          list.add(ext);                            		                	
									  } catch (Exception e) {};                                            
                                }
                            	}
                            }
                        } catch (Exception e) {}
                    }

					// The root list is shown without fill, so no ".." entry is added and
					// selectedFiles is left unchanged.
					adapter = new ListFileManagerAdapter_new(FileManager.this, list,FileManager.this);		             
					setListAdapter(adapter);                 

        	}
    }
    
    /**
     * One level of navigation history; a null dir stands for the storage root list.
     */
    private class HistoryEntry {
           File dir;
    }
    
    private    ArrayList<HistoryEntry> history = new ArrayList<HistoryEntry>();
    
      
    @Override
    public void onBackPressed()
    {

    	// Back walks the same history as upOneLevel, and the activity closes only when the history
    	// is empty.
    	if (history.size() > 0){
        	HistoryEntry he = history.remove(history.size() - 1); 
                if (he.dir != null) {
        	    	TextView titleManager = (TextView)findViewById(R.id.titleManager);
                	titleManager.setText(he.dir.toString());
                	currentDirectory = he.dir;
                	fill(he.dir.listFiles());
                	currentDir = he.dir;
                	}
                else{
                	listRoots();
                	}
        	}
        	else{
        		super.onBackPressed();
        		}    	
    }

 
}
