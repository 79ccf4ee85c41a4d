/*
 * Holds one list entry's source file, conversion options and conversion progress; the adapters
 * read it to draw rows. The path constructor accepts either a filesystem path or a "content" URI
 * string. For a URI it opens a descriptor to read the size and display name; for a path it uses
 * File. A zero size starts the entry in file_not_read. The static context must be set before any
 * content URI is opened. Content covers and sources are copied into "converter" temp files in the
 * app cache.
 */
package com.drarivio.ebookconverter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Model {
	public String subtitle;
	public String title;	
	public File file;
	/**
	 * Lifecycle states the result adapter switches on; add is the initial state, and file_not_read
	 * marks an empty or unreadable source.
	 */
	enum STATE{
		add,
		run,
		upload,		convert,		download,		end,
		file_not_read
	};
	/**
	 * Shared by every instance; needed before the path constructor handles a content URI and
	 * before getFileCover, getFileName or getTempFile run.
	 */
	public static Context context = null;

    private FileDescriptor fileDescriptor;
    private Uri uri = null;
	private long filesize_source, filesize_result;
	private int upload_progress, download_progress, contentDownload;
	private String id_converter, result_fullname, fullname, name, step_converter, output_format, url_download, log;

	private boolean file_not_found = false;
	private String PageRange = "", EbookAuthor = "", EbookTitle = "";
	private boolean en_PageRange = false;
	private boolean en_cover = false;
	private String cover = "";
	private boolean download_error = false, external_download = false;
	
	public Uri getUri() {
		return uri;
	}
	public FileDescriptor getFileDescriptor() {
		return fileDescriptor;
	}
	public String getLog() {
		return log;
	}
	public void setLog(String log) {
		this.log = log;
	}

	public boolean isEn_cover() {
		return en_cover;
	}
	public void setEn_cover(boolean en_cover) {
		this.en_cover = en_cover;
	}
	/**
	 * Returns null when no cover is set, when the content cover's size reads as 0, or when a path
	 * cover is a directory or empty. A content cover is copied to a cache file first, because
	 * callers get a File.
	 */
	public File getFileCover() {
		File f_cover = null;
		if(cover.length()>0){
			if(cover.startsWith("content")){
				Uri uri_cover = Uri.parse(cover);
				try {
					ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri_cover, "r");
					FileDescriptor fd_cover = parcelFileDescriptor.getFileDescriptor();

					if (!fd_cover.valid()) {
						Log.e("Model", "Not valid fd cover");
					}else {
						long fs_cover = getSize(fd_cover);
						if (fs_cover != 0) {
							// Content covers are copied into a cache file. With clean false, earlier
							// "converter" cache files are kept.
							f_cover = getTempFile(cover, fd_cover, false);
						}
					}
					parcelFileDescriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				f_cover = new File(cover);
				if(f_cover.isDirectory())
					return null;
				else {
					long fs_cover = f_cover.length();
					if(fs_cover==0)
						f_cover=null;
				}
			}
		}
		return f_cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

    /**
     * Package-visible counter, reset to 0 by both constructors.
     */
    int cnt_try = 0;
	private STATE state_converter = STATE.add;
	private boolean disabled, converter_success = false, selected = false, state_connect = true;

	/**
	 * An entry built without a path starts disabled, so the browser shows no checkbox for it.
	 */
	public Model (){
		fullname = "";
		cnt_try = 0;
		state_converter = STATE.add;
		disabled = true;
		converter_success = false;
		selected = false;
		state_connect = true;
	}
	public Model (String path){
		fullname = path;
		cnt_try = 0;
		state_converter = STATE.add;
		// Content URIs have no usable File, so size and name come from the content resolver. The
		// disabled flag keeps its field default of false here.
		if(path.startsWith("content")) {
			uri = Uri.parse(path);
			ParcelFileDescriptor parcelFileDescriptor = null;
			try {
				parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
				fileDescriptor = parcelFileDescriptor.getFileDescriptor();
				if (!fileDescriptor.valid()) {
					Log.e("Model", "Not valid fd");
				}
				filesize_source = getSize(fileDescriptor);
				// getSize returns 0 on error as well, so both empty and unreadable sources end up
				// as file_not_read.
				if (filesize_source == 0)
					state_converter = STATE.file_not_read;
				name = getFileName(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			File f = new File(path);
			// Directories are disabled and keep a size of 0. Only regular files are selectable and
			// carry a length.
			if(f.isDirectory()){
				disabled = true;
			}else{
				disabled = false;
				filesize_source = f.length();
				if (filesize_source == 0)
					state_converter = STATE.file_not_read;
			}
			name = f.getName();
		}
		converter_success = false;
		selected = false;
		state_connect = true;
	}
	/**
	 * Prefers the provider's DISPLAY_NAME column; the cursor is closed in finally even if reading
	 * fails.
	 */
	public String getFileName(Uri contentUri) {
		String result = null;
		if (contentUri.getScheme().equals("content")) {
			Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					cursor.moveToFirst();
					result = cursor.getString(columnIndex);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		// Falls back to the last path segment, e.g. a path of "/docs/book.epub" yields
		// "book.epub".
		if (result == null) {
			result = contentUri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}
	/**
	 * Reads the size through the descriptor's channel. Any IOException yields 0, which callers
	 * treat as unreadable.
	 */
	public long getSize(FileDescriptor fd) {
		long ret = 0;
		FileInputStream FIS = new FileInputStream(fd);
		try {
			ret = FIS.getChannel().size();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
		
	String getFullName(){return fullname;}
	public String getName(){return name;}
    public void setName(String name) {this.name = name;}
	boolean isSelected(){return selected;}
	boolean isDisabled(){return disabled;}
	void setSelected(boolean sel){selected = sel;}

	String getResult_fullname(){return result_fullname;}
	/**
	 * Takes the text after the last slash; with no slash, lastIndexOf gives -1, so the whole name
	 * is returned.
	 */
	String getResult_name(){return result_fullname.substring(result_fullname.lastIndexOf("/")+1);}
	void setResult_fullname(String result_fullname){this.result_fullname = result_fullname;}

	boolean isSuccessConvert() {return converter_success;}
	void setSuccessConvert(boolean ccv) {this.converter_success = ccv;}
	STATE getState_converter() {return state_converter;}
	void setState_converter(STATE state_converter) {this.state_converter = state_converter;}
	String getOutput_format() {return output_format;}
	void setOutput_format(String output_format) {this.output_format = output_format;}
	
	long getFilesize_source() {return filesize_source;}
	long getFilesize_result() {return filesize_result;}
	void setFilesize_result(long filesize_result) {this.filesize_result = filesize_result;}
	
	boolean isState_connect() {return state_connect;}
	/**
	 * Only ever clears the flag. Nothing shown sets it back to true, so a lost connection stays
	 * recorded for this entry.
	 */
	void setState_connect() {this.state_connect = false;}
	
	String getId_converter() {return id_converter;}
	void setId_converter(String id_converter) {this.id_converter = id_converter;}
	String getStep_converter() {return step_converter;}
	void setStep_converter(String step_converter) {this.step_converter = step_converter;}
	
	String getPageRange() {	return PageRange;	}
	void setPageRange(String pageRange) {	PageRange = pageRange;	}
	boolean isEn_PageRange() {return en_PageRange;}
	void setEn_PageRange(boolean en) {this.en_PageRange = en;	}
	String getEbookAuthor() {	return EbookAuthor;	}
	void setEbookAuthor(String ebookAuthor) {EbookAuthor = ebookAuthor;	}
	String getEbookTitle() {	return EbookTitle;	}
	void setEbookTitle(String ebookTitle) {EbookTitle = ebookTitle;	}
	
	int getUpload_progress() {return upload_progress;}
	void setUpload_progress(int upload_progress) {this.upload_progress = upload_progress;}
	
	int getContentDownload() {return contentDownload;}
	void setContentDownload(int contentDownload) {this.contentDownload = contentDownload;}
	int getDownload_progress() {return download_progress;}
	void setDownload_progress(int download_progress) {this.download_progress = download_progress;}
	boolean isDownload_error() {return download_error;}
	void setDownload_error(boolean download_error) {this.download_error = download_error;}
	String getUrl_download() {return url_download;}
	void setUrl_download(String url_download) {this.url_download = url_download;}
	boolean isExternal_download() {return external_download;}
	void setExternal_download(boolean external_download) {this.external_download = external_download;}
	
	boolean isFile_not_found() {return file_not_found;}
	void setFile_not_found() {this.file_not_found = true;}

    /**
     * Copies the content at the filename URI into a new cache file prefixed "converter" and
     * returns it. It returns null if creating the file fails.
     */
    public static File getTempFile(String filename, FileDescriptor fd, boolean clean) {
        File file=null;
        String outputName="converter";
        File c = context.getCacheDir();
        try {
            // With clean true, every earlier "converter" file in the cache is deleted before the
            // copy.
            if(clean) {
                for (File f : c.listFiles()) {
                    Log.e("Model", "cache "+f.getName());
                    if (f.getName().startsWith(outputName)) {
                        f.delete();
                    }
                }
            }
            InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(filename));

            DataInputStream reader = new DataInputStream(inputStream);
            try {
                file = File.createTempFile(outputName, null, context.getCacheDir());
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream out = new FileOutputStream(file);

            // Copies in 1024-byte chunks until read returns -1. flen totals the bytes only for the
            // log line that compares it with the file length.
            byte[] buf = new byte[1024];
            int len, flen = 0;
            try {
                while ((len = reader.read(buf)) > 0) {
                    out.write(buf, 0, len);
                    flen += len;
                }
                out.flush();
                Log.e("Model", "Length write file:"+Integer.toString(flen)+", filesize = "+Long.toString(file.length()));
            } catch (IOException e) {
                Log.e("Model", "Error while creating file "+e.getMessage());
            }
            out.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
