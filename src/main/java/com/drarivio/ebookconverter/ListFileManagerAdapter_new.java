/*
 * Renders the file-browser list, one row per Model, and turns taps into navigation or selection
 * through the shared FileManager. getView inflates a row only when the list supplies no recycled
 * view, then wires its click and check listeners once per inflated view. Each later bind stores
 * the current Model in the checkbox tag, and every listener reads the item from that tag. Rows
 * with a title show plain text. Other rows derive an icon and description from the file type, plus
 * a formatted size for non-directories.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivio.ebookconverter.utils.FileTypeUtils;

import java.io.File;
import java.util.List;

public class ListFileManagerAdapter_new extends ArrayAdapter<Model> {

	/**
	 * Caches the row's child views so recycled rows skip findViewById; stored as the row's tag.
	 */
	static class ViewHolder {
		protected ImageView img;
		protected TextView text;
		protected TextView descr;
		protected CheckBox checkbox;
		protected RelativeLayout layout;
	}

    private final Activity context;
    private final List<Model> list;


    public final FileManager fm;

    public ListFileManagerAdapter_new(Activity context, List<Model> list, FileManager fileManager) {
        super(context, R.layout.row_new, list);
        this.context = context;
        this.list = list;
        fm = fileManager;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view;
        
        // Listeners are attached only here, on a fresh inflate, so they must not capture position;
        // they look up the item through the checkbox tag instead.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.row_new, null);
            
            ViewHolder vh = new ViewHolder();
            vh.layout = (RelativeLayout) rowView.findViewById(R.id.row_new_layout);
            vh.img = (ImageView) rowView.findViewById(R.id.item_file_image);
            vh.descr = (TextView) rowView.findViewById(R.id.item_file_subtitle);
            vh.text = (TextView) rowView.findViewById(R.id.filename);
            vh.checkbox = (CheckBox) rowView.findViewById(R.id.check);
            
            vh.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tag is refreshed on every bind, so this reaches the Model now shown in
                    // this row even after recycling.
                    Model element = (Model)vh.checkbox.getTag();
                    element.setSelected(buttonView.isChecked());
                }
            });
            
            rowView.setTag(vh);
            // Also set on the recycled path below; without it, a reused row would toggle the item
            // it showed earlier.
            vh.checkbox.setTag(list.get(position));
            
            View.OnClickListener rowClick = new View.OnClickListener() {
				public void onClick(View v) {
			        Model element = (Model) vh.checkbox.getTag();
			        // A ".." entry moves the browser up a level instead of selecting anything.
			        if(element.getFullName().equals("..")){
			        	fm.upOneLevel();
			        }else{
				        File f;
		
						// An empty full name falls back to the Model's File field; otherwise a
						// File is built from the path.
						if(element.getFullName().length()==0){
							f = element.file;
						}else{
							f = new File(element.getFullName());
						}

						if (f != null) {
							if (f.isDirectory()) {
								fm.browseTo(f);								
							} else {
								// Tapping a file row flips the checkbox. setChecked also fires the
								// listener above, which writes the same value again.
								boolean ch = vh.checkbox.isChecked();
								element.setSelected(!ch);
								vh.checkbox.setChecked(!ch);
							}
						}
					}
				}
			};
			vh.descr.setOnClickListener(rowClick);
            vh.img.setOnClickListener(rowClick);
			vh.text.setOnClickListener(rowClick);
			vh.layout.setOnClickListener(rowClick);
	     } else {
			 ViewHolder vh = (ViewHolder) rowView.getTag();
	         vh.checkbox.setTag(list.get(position));
	     }
	        ViewHolder holder = (ViewHolder) rowView.getTag();
	        // A non-empty title marks a text-only row: the subtitle becomes the description, the
	        // icon is cleared and the checkbox is hidden.
	        if(list.get(position).title!=null && list.get(position).title.length()>0){
	        	holder.text.setText(list.get(position).title);
	        	holder.descr.setText(list.get(position).subtitle);
	        	holder.img.setImageDrawable(null);
		    	holder.checkbox.setVisibility(View.INVISIBLE);	        	
	        }else{
		        File currentFile = new File(list.get(position).getFullName());
		        FileTypeUtils.FileType fileType = FileTypeUtils.getFileType(currentFile);
		    	
		        holder.text.setText(list.get(position).getName());
		    	holder.checkbox.setChecked(list.get(position).isSelected());
		    	holder.img.setImageResource(fileType.getIcon());
		    	
		        String s = context.getString(fileType.getDescription());
		        // Directories show only the type description; files get a size appended, e.g.
		        // "<description>, 1.5 KB".
		        if(fileType!=FileTypeUtils.FileType.DIRECTORY){
		        	s += ", "+ListFileManagerAdapter_new.formatFileSize(list.get(position).getFilesize_source());
		        }
		    	holder.descr.setText(s);
		    	
		    	// Disabled items stay listed but show no checkbox. Visibility is set both ways
		    	// because recycled rows keep their old state.
		    	if(list.get(position).isDisabled())
		    		holder.checkbox.setVisibility(View.INVISIBLE);
		    	else
		    		holder.checkbox.setVisibility(View.VISIBLE);
	        }

        return rowView;
    }
    
    /**
     * Picks the largest unit the size reaches, using 1024 steps. For example, 500 gives "500 B",
     * 1536 gives "1.5 KB" and 3145728 gives "3.0 MB". Sizes from 1024^3 upward are always shown in
     * GB.
     */
    public static String formatFileSize( long filesize ){
    	
    	if( filesize < 1024l )
    	{
    		return String.format( "%d B", filesize );
    	}
    	else if( filesize < 1024l * 1024 )
    	{
    		return String.format( "%.1f KB", (float)filesize/1024 );
    	}			
    	else if( filesize < 1024l * 1024 * 1024 )
    	{	  
    		return String.format( "%.1f MB", (float)filesize/1024/1024 );
    	}
    	else
    	{
    		return String.format( "%.1f GB", (float)filesize/1024/1024/1024 );
    	}	
    }

}
