/*
 * Renders conversion progress per Model, with rows inflated from row_list_result. Each bind sets
 * the source-file label, then switches on the Model's converter state to choose the status text
 * and progress bar mode. The end state maps the Model's converter id to a message. Ids that are
 * null or begin with "android" fall through to the Model's local flags for not found, download
 * error, success and connection.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class ListResultAdapter extends ArrayAdapter<Model> {
    private final Activity context;
    private final List<Model> list;
    public ArrayAdapter<Model> adapter;

    static class ViewHolder {
        protected TextView input;
        protected TextView state;
        protected ProgressBar progress;
    }

    public ListResultAdapter(Activity context, List<Model> list) {
        super(context, R.layout.row_list_convert, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view;
        Model m=null;
        // Guards against a position past the list end; m then stays null and the status block is
        // skipped.
        if(position < list.size())
            m = list.get(position);

        // Only a freshly inflated row needs its holder built; recycled rows already carry one as
        // their tag.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.row_list_result, null);
            ViewHolder vh = new ViewHolder();
            vh.input = (TextView) rowView.findViewById(R.id.input);
            vh.state = (TextView) rowView.findViewById(R.id.output);
            vh.progress = (ProgressBar) rowView.findViewById(R.id.progressBar2);

            rowView.setTag(vh);
	     }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Each view is null-checked because the layout might lack that id, and m may be null from
        // the guard above.
        if(holder.input!=null && m!=null)
	        holder.input.setText(context.getString(R.string.source_file)+m.getName());
        if(holder.state!=null && m!=null) {
        // Each state sets only the views it uses. The add state clears the status text a
        // recycled row may still show.
        switch (m.getState_converter()) {
            case add:
                holder.state.setText("");
                holder.progress.setVisibility(View.INVISIBLE);
            	break;
            case run:
                holder.progress.setVisibility(View.INVISIBLE);
            	holder.state.setText(R.string.in_queue); 
            	break;
            case upload:
                // Uploaded bytes are estimated from the percent. For example, a 2048-byte source
                // at 50 percent gives 1024, which shows "1.0 KB/2.0 KB)" after the upload prefix.
                // Max and visibility are set after the progress value on each bind.
                holder.state.setText(context.getString(R.string.upload_file)+ListFileManagerAdapter_new.formatFileSize(m.getFilesize_source()*m.getUpload_progress()/100)+"/"+ListFileManagerAdapter_new.formatFileSize(m.getFilesize_source())+")");
                holder.progress.setIndeterminate(false);
                holder.progress.setProgress(m.getUpload_progress());
                holder.progress.setMax(100);
            	holder.progress.setVisibility(View.VISIBLE);
            	break;
            case convert:
                holder.state.setText(R.string.converting);
            	holder.progress.setVisibility(View.VISIBLE);
            	// Conversion has no measurable progress, so the bar switches to indeterminate
            	// mode.
            	holder.progress.setIndeterminate(true);
            	break;
            case download:
                // Unlike upload, the downloaded amount comes straight from contentDownload. The
                // bar value still uses the separate percent field.
                holder.state.setText(context.getString(R.string.download_file)+ListFileManagerAdapter_new.formatFileSize(m.getContentDownload())+"/"+ListFileManagerAdapter_new.formatFileSize(m.getFilesize_result())+")");
                holder.progress.setIndeterminate(false);
            	holder.progress.setProgress(m.getDownload_progress());
                holder.progress.setMax(100);
            	holder.progress.setVisibility(View.VISIBLE);
            	break;
            case file_not_read:
            	holder.state.setText(R.string.file_not_read);            	
            	holder.progress.setVisibility(View.INVISIBLE);            	
            	break;
            case end:
            	holder.progress.setVisibility(View.INVISIBLE);
                // Read again from the list at this position; it is the same object as m.
                String id = list.get(position).getId_converter();

                // server-side error codes are shown as messages; ids starting with "android" are local
                if(id!=null && !id.startsWith("android")) {
					String error = context.getString(R.string.error_converting_please_contact);
					// Known server strings get specific messages; any other id keeps the generic
					// "please contact" text.
					if(id.equals("not support")){
						error = context.getString(R.string.not_support);
					}else if(id.equals("not file e-book in archive")){
						error = context.getString(R.string.not_ebook_inside);					
					}else if(id.equals("DRMError")){
						error = context.getString(R.string.protected_drm);
					}else if(id.equals("try")){
						error = context.getString(R.string.server_broken);
					}else if(id.equals("error;Terminated")){
						error = context.getString(R.string.terminated);
					}else if(id.equals("error;filecorrupt")){
						error = context.getString(R.string.filecorrupt);
					}else if(id.equals("server error")){
						error = context.getString(R.string.server_error);
					}

					holder.state.setText(error);
				}else{
					 // Checked in priority order: missing source, download failure, success, then
					 // connection. The first match wins.
					 if(m.isFile_not_found()){
						 holder.state.setText(R.string.file_not_found);
					 }else if(m.isDownload_error()){
						 // A download error on an external download shows the downloading message
						 // rather than the failure text.
						 if(m.isExternal_download()) {
							 holder.state.setText(R.string.file_downloading);
						 }else
							 holder.state.setText(R.string.file_not_download);
					 }else if(list.get(position).isSuccessConvert()) {
						 holder.state.setText(context.getString(R.string.result_r) + m.getResult_fullname());
					 }else{
						 // A failure with no recorded connection loss shows the generic conversion
						 // error.
						 if(!m.isState_connect())
							 holder.state.setText(R.string.no_internet_conn);
						 else
							 holder.state.setText(R.string.error_converting_please_contact);
					 }
				}
            	break;
            default:
            	break;
        	}
        }

        return rowView;
    }

}
