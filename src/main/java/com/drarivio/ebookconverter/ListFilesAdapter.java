/*
 * Shows the names of the Models queued in a list, one row_list_convert row each. Every bind stores
 * the row's Model as the delete button's tag, so a click handler attached elsewhere can tell which
 * item to act on. A position beyond the list size leaves the Model null, and the row is returned
 * without a new name or tag.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class ListFilesAdapter extends ArrayAdapter<Model> {
    private final Activity context;
    private final List<Model> list;

    static class ViewHolder {
        protected TextView text;
        protected ImageButton delete_button;
    }


    public ListFilesAdapter(Activity context, List<Model> list) {
        super(context, R.layout.row_list_convert, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view;
        // Stays null when position is past the end of the list, which can happen if the list
        // shrank before the view refreshed.
        Model m=null;
        if(position < list.size())
            m = list.get(position);

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.row_list_convert, null);
            ViewHolder vh = new ViewHolder();
            vh.text = (TextView) rowView.findViewById(R.id.filename);
            vh.delete_button = (ImageButton) rowView.findViewById(R.id.btn_delete);

            rowView.setTag(vh);
            // The tag is refreshed on both the fresh and the recycled path, so the button always
            // refers to the item currently shown.
            if(m!=null)
                vh.delete_button.setTag(m);
	     } else {
			 ViewHolder vh = (ViewHolder) rowView.getTag();
	         if(m!=null)
	            vh.delete_button.setTag(m);
	     }
	        ViewHolder holder = (ViewHolder) rowView.getTag();
            if(m!=null)
		        holder.text.setText(m.getName());

        return rowView;
    }

}
