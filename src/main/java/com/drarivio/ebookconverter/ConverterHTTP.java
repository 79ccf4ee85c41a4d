/*
 * Sends a document to a remote conversion server over HTTPS and saves the converted result in a
 * local directory. The constructor probes two hosts and keeps the first that answers. uploadFile
 * then posts the file and its options as a multipart form, reads back a text token, and passes
 * that token to downloadFile, which streams the result to a free file name chosen by CheckFile.
 * Progress, step text and result paths are written into the Model as they happen, and the service
 * is told to rebroadcast after each update. setService must therefore be called before uploadFile.
 */
package com.drarivio.ebookconverter;

import android.util.Log;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

class ConverterHTTP {
	/**
	 * Host chosen by TestServer; every upload and download URL is built from it, so it must be set
	 * before uploadFile runs.
	 */
	private   String IP = "";	
	private ConvertIntentService service;
	private   String https = "https://";
	private boolean connected = false;
	/**
	 * download_error is set only when downloadFile throws; process_download is cleared only after
	 * a complete write, so it stays true during a download and after any download that did not
	 * finish.
	 */
	private boolean download_error = false;
	private boolean process_download = false;
	private String destDir;
	// The two hosts are settings (system properties); the defaults are the production hosts.
	private String www2 = System.getProperty("converter.www2", "www2.ebook-backend.example");
	private String www1 = System.getProperty("converter.www1", "www1.ebook-backend.example");
	
	/**
	 * Static, so every constructor call replaces the upload path for all instances.
	 */
	private static  String url;
	
	/**
	 * The server probe runs synchronously here, so constructing the object blocks the calling
	 * thread on up to two HTTP requests.
	 */
	ConverterHTTP(String destDir,String url) {
		this.destDir = destDir;
		IP = www2;
		ConverterHTTP.url = url;
        TestServer();
	}
		
	/**
	 * Probes www2 first and switches IP to www1 only when www2 fails and www1 answers. If both
	 * fail, IP keeps its previous value and connected is false.
	 */
	private void TestServer(){
		connected = false;
		String url = https + www2 + "/test.txt";
		if (GetSimpleData(url) != null){
			connected = true;
		}
		else {
			url = https + www1 + "/test.txt";
			if(GetSimpleData(url) != null){
				IP = www1;
				connected = true;
			}						
		}		
	}
	
	/**
	 * Returns the response text only for a successful status with a body; a failed status or an
	 * IOException gives null, which TestServer reads as the host being unreachable.
	 */
	private String GetSimpleData(String url){
		String res = null;
        Request request = new Request.Builder().url(url).build();			        			        
		OkHttpClient okHttpClient = new OkHttpClient();
		Response response;
		try {
			response = okHttpClient.newCall(request).execute();
			if ((response.isSuccessful()) && (response.body()!=null)){
				ResponseBody body = response.body();
				if (body != null){					
					res = body.string();
					body.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return res;
		
	}

	/**
	 * Probes both hosts again, so a caller can recover after the host chosen at construction stops
	 * answering.
	 */
	boolean GetIP(){
		TestServer();		
		return connected;
		
	}
	
	/**
	 * Returns "error", "not found file", "try", an empty string when the success response has no
	 * body, or whatever downloadFile returns (the saved path, "error" or "download_err").
	 */
	String uploadFile(final Model m, String[][] settings) {
        download_error = false;
        m.setStep_converter("start uploadFile()");
		// The host comes from the last probe, so it is either www2 or www1.
		String url_ = https + IP + "/" + url;
		RequestBody fileBody;
		// A content URI is first copied to a temporary file, because RequestBody.create here needs
		// a File; a plain path is used directly.
		if (m.getUri() != null){
            File file = Model.getTempFile(m.getUri().toString(), m.getFileDescriptor(),true);
            if (file == null){
                m.setStep_converter("Error create temp file");
                return "error";
            }
			Log.e("filesize", Long.toString(file.length()));
			fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file); 		                
		}
		else {
			File file = new File(m.getFullName());                        
			if (!file.exists()) {
                m.setFile_not_found();
                m.setStep_converter("file not found " + m.getFullName());
				return "not found file";
			}
            m.setStep_converter("new File");
			fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file); 		 
		}		
		MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM)
								.addFormDataPart("output_format", m.getOutput_format())
								.addFormDataPart("version_code", Integer.toString(BuildConfig.VERSION_CODE))
								.addFormDataPart("filedata", m.getName(), fileBody);
		// Author and title parts are added only when non-empty, so the getters must not return
		// null.
		if (m.isEn_PageRange()) buildernew.addFormDataPart("page_range", m.getPageRange());								
        if (m.getEbookAuthor().length() > 0) buildernew.addFormDataPart("author", m.getEbookAuthor());
        if (m.getEbookTitle().length() > 0) buildernew.addFormDataPart("title", m.getEbookTitle());
        if (m.isEn_cover()){
        	File f = m.getFileCover();
        	if (f != null){
        		RequestBody fileCover = RequestBody.create(MediaType.parse("application/octet-stream"), f);
        		buildernew.addFormDataPart("cover", "cover.jpg", fileCover);        		
        	}        	
        }												
		// For ICO only the listed keys are read and all others are ignored. settings must not be
		// null here. Each enabled size adds a repeated "sizes[]" part, so 16 and 48 switched on
		// give two parts. Color "32" sends bpp 32; any other value sends 8.
		if(m.getOutput_format().equalsIgnoreCase("ICO")){
			for (String[] s : settings){
				switch (s[0]){
				case "16":
				case "32":	
				case "48":
				case "64":
				case "128":
				case "256":
					if (s[1].equals("1")) buildernew.addFormDataPart("sizes[]", s[0]);
					break;
				case "Color":{
					if (s[1].equals("32"))
						buildernew.addFormDataPart("bpp", "32");
					else
						buildernew.addFormDataPart("bpp", "8");
					break;
				}
				}			
			}
		}		
		else
		{
			// For every other format each pair is sent as its own form field, name first and value
			// second, with no filtering.
			if (settings != null){
				for(String[] s: settings){
					buildernew.addFormDataPart(s[0], s[1]);
				}
			}
		} 		
		MultipartBody body = buildernew.build();
		
		// The wrapped body reports bytes as they are written, so the list UI can show upload
		// progress.
		RequestBody requestBody = ProgressHelper.withProgress(body,
		        new ProgressUIListener() {				            
			            @Override
			            public void onUIProgressStart(long totalBytes) {
			            	super.onUIProgressStart(totalBytes);			            	
			            	
			            }

			            @Override
			            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
		            		// The listener's percent is multiplied by 100 before truncation, so a
		            		// value of 0.425 is stored as 42.
		            		m.setUpload_progress((int) (percent * 100));
		            		service.BroadCastUpdaterList();
			            }

			            @Override
			            public void onUIProgressFinish() {
			                super.onUIProgressFinish();
			                // Once the whole body has been sent the state becomes convert, because
			                // the server converts the file before it answers.
			                m.setState_converter(Model.STATE.convert);
		            		service.BroadCastUpdaterList();			                
			            }
			        });
        m.setStep_converter("buildernew.build()");

        Request request = new Request.Builder()
                .url(url_)
                .post(requestBody)
                .build();
      
		// The call blocks until the server replies with its token after conversion, so connect,
		// read and write each allow 1200 seconds (20 minutes).
		final OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(1200, TimeUnit.SECONDS)
				.readTimeout(1200, TimeUnit.SECONDS)
				.writeTimeout(1200, TimeUnit.SECONDS)
                .build();
        Response response;
        String s = null;
        m.setStep_converter("before try");
        try {
        	m.setStep_converter("start okHttpClient.newCall(request).execute()");
			response = okHttpClient.newCall(request).execute();
			m.setStep_converter("end okHttpClient.newCall(request).execute()");
			if ((response != null) && (response.isSuccessful())){
				m.setStep_converter("response.isSuccessful()");
				Log.e("a", "response: " + response);
				ResponseBody rbody = response.body();
				if (rbody != null) {
						s = rbody.string();					
					}
				else 
				{
					s = "";
					return s;
				}
				Log.e("a", s);
				// The reply is stored as the converter id before it is checked, so a rejection
				// text also ends up in the model.
				m.setId_converter(s);				
				rbody.close();
				// Any reply starting with "error", and the three fixed rejection texts, stop the
				// job before any download.
				if (s.startsWith("error")) return "error";
				if (s.equals("not file e-book in archive") ||
					s.equals("DRMError") || s.equals("not support"))
					{										
						return "error";
					}
				else
				{
					if (s != null) {
						m.setStep_converter("start downloadFile");
						// The split keeps everything before the last dot as the base name, e.g.
						// "book.tar.pdf" gives "book.tar"; a name with no dot stays whole.
						return downloadFile(m, s,
								m.getName().split("\\.(?=[^\\.]+$)")[0], m.getOutput_format());
					}
				}
			}
			else
			{
				m.setStep_converter("response.isError()");
				if (response != null) response.close();
			}			 
		} catch (IOException e) {
            // An I/O failure returns "try" and also stores it as the id, which keeps it apart from
            // the "error" results.
            m.setStep_converter(m.getStep_converter() + " error: " + e.getMessage());
            m.setId_converter("try");
            return "try";
		}
        Log.e("a", "exit from uploadfile");
		// Reached when the response is not successful.
		return "error";
	}
		
	/**
	 * fileURL is the token the server returned; the result is read from its index.php under
	 * /upload/ and written to a free name in destDir.
	 */
	private String downloadFile(Model m, String fileURL, String dst_filename, String output_format) throws IOException {
        m.setStep_converter("start downloadFile()");
        m.setState_converter(Model.STATE.download);
        // The stored download URL leaves out the /index.php that the request below adds.
        m.setUrl_download(https+IP+"/upload/"+fileURL);
        int DOWNLOAD_CHUNK_SIZE = 2048;						
		// CheckFile also records the chosen path in the model, so saveFilePath is read back from
		// it on the next line.
		File file = CheckFile(dst_filename + "." + output_format.toLowerCase(), m);				
		String saveFilePath = m.getResult_fullname();
		OkHttpClient client = new OkHttpClient();     
		process_download = true;
		BufferedSink sink = null;
    	try {
    		Request request = new Request.Builder()
    			      .url(https+IP+"/upload/"+ fileURL + "/index.php")
    			      .build();
			Response response = client.newCall(request).execute();
			if (!response.isSuccessful()){
                m.setId_converter("server error");
				response.close();
				return "error";
			}
			ResponseBody body = response.body();

            if (body == null) {
                m.setId_converter("server error");
                return "error";
            }
			// contentLength is -1 when the server sends no length, and that value is stored as the
			// result size.
			long contentLength = body.contentLength();
            m.setFilesize_result(contentLength);
			BufferedSource source = body.source();			
			sink = Okio.buffer(Okio.sink(file));
			long totalRead = 0;
			// Each pass moves at most 2048 bytes into the sink's buffer and returns -1 at end of
			// stream, which ends the loop.
			for (long read; (read = source.read(sink.buffer(), DOWNLOAD_CHUNK_SIZE)) != -1; ) {
            	m.setStep_converter("1 totalread = " + Integer.toString((int)totalRead) + ", current read = " +	Integer.toString((int)read));
            	m.setStep_converter("2 totalread = " + Integer.toString((int)totalRead) + ", current read = " +	Integer.toString((int)read));
	            totalRead += read;					           
	            m.setContentDownload((int) totalRead);
            	m.setStep_converter("3 totalread = " + Integer.toString((int)totalRead) + ", current read = " +	Integer.toString((int)read));
		        // With 512 of 2048 bytes read, this gives 25. An unknown length (-1) gives none.
		        if (contentLength > 0) m.setDownload_progress((int)((totalRead * 100) / contentLength));		        
		        m.setStep_converter("4 totalread = " + Integer.toString((int)totalRead) + ", current read = " +	Integer.toString((int)read));
				service.BroadCastUpdaterList();
				m.setStep_converter("5 totalread = " + Integer.toString((int)totalRead) + ", current read = " +	Integer.toString((int)read));
			}
            // writeAll copies whatever the source still holds, and flush pushes the buffered bytes
            // to the file before close.
            sink.writeAll(source);
            m.setStep_converter("4");
            sink.flush();
            m.setStep_converter("5");
            sink.close();
            process_download = false;
            m.setStep_converter("success");
    	} catch (IOException e) {
            m.setStep_converter(m.getStep_converter() + " download error: " + e.getMessage());
    		download_error = true;
    		// The sink is closed on failure so the partly written file is not held open.
    		if (sink != null) try { sink.close(); } catch (IOException ignored) { }
    		return "download_err";
    	}
    	m.setStep_converter("exit downloadfile()");
		return saveFilePath;
	}
	
	/**
	 * Returns the first path in destDir that does not exist yet. If "book.epub" exists, cnt 1
	 * gives "book1.epub"; if that exists too, cnt 2 gives "book2.epub", because the name is
	 * rebuilt from fileName each time. The chosen path is stored as the model's result name.
	 */
	private File CheckFile(String fileName,Model m) {		        
    	File folder = new File(destDir);
        m.setStep_converter("end new File " + destDir);
    	m.setStep_converter("start exists");
    	if(!folder.exists())
         {    	        	
        	m.setStep_converter("start mkdir");
        	// mkdir creates only the last directory level.
        	folder.mkdir();
            m.setStep_converter("end mkdir");
         }    	    	    	    
        int cnt = 0;
    	String saveFilePath = destDir + 
                File.separator + fileName;
    	File f;
        while (true){
        	cnt ++;        	
            m.setStep_converter("start new File " + saveFilePath);
        	f =  new File(saveFilePath);
            m.setStep_converter("end new File " + saveFilePath);
        	if (f.exists()) {
                m.setStep_converter("start generate saveFilePath");
        		saveFilePath = destDir + File.separator + fileName;
                m.setStep_converter("saveFilePath " + saveFilePath);
        		int i = saveFilePath.lastIndexOf(".");
                m.setStep_converter("generate name with number");
        		if (i > 0){
                    m.setStep_converter("start StringBuffer");
        			StringBuffer b = new StringBuffer(saveFilePath.subSequence(0, saveFilePath.length()));
                    m.setStep_converter("end StringBuffer");
                    b = b.insert(i, cnt);
                    m.setStep_converter("insert");
        			saveFilePath = b.toString();
                    m.setStep_converter("new string");
        		}
        	}
        	else
        	{
        		break;
        	}
        }		        
        m.setResult_fullname(saveFilePath);
        return f;
	}

	void setService(ConvertIntentService service){
		this.service = service;
	}
		
	/**
	 * Reads true both while a download is running and after a failed one.
	 */
	boolean isDownload_error(){
		return (process_download || download_error);
	}
}
