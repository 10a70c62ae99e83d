/*
 * Fetches one URL by HTTP GET into a named file in the shared save directory, running
 * synchronously on whichever thread calls run. The outcome is left in succeeded and error, which
 * the download thread reads after run returns to build its per-file report.
 */
package mobi.evnevik.android.fw3.download2;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;
import mobi.evnevik.android.fw3.common.helper.CommonUtils;

/**
 * Http task
 *
 */
public class DownloadTask implements Runnable{
	
	private Context context;
	private String url;
	private String fileName;
	private String localPath;
	
	private int contentLength=-1;
	private int downloadedBytes;
	
	private int responseCode;
	private boolean succeeded;
	private boolean cancelled;
	private Exception error;
	
	private static final String saveDir = CommonUtils.IMS_DIR;
	
	public DownloadTask(Context context, String url, String fileName){
		this.context = context;
		this.url = url;
		this.fileName = fileName;
		this.cancelled = false;
		this.succeeded = false;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public boolean isSucceeded(){
		return succeeded;
	}

	public Exception getError(){
		return error;
	}

	@Override
	public void run(){
		InputStream in = null;
		HttpURLConnection conn = null;
		RandomAccessFile file = null;

		try{
			if(!ForegroundHelper.isSdCardMounted()){
				throw new Exception("External storage unavilable.");
			}
			
			File dir = new File(saveDir);
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			File f = new File(dir, fileName);
			localPath = f.getAbsolutePath();
			// A non-empty file with the target name counts as done without any network access,
			// which makes repeated attempts for the same file return quickly.
			if(f.exists() && f.length() > 0){
				Logger.debug(fileName+"("+url+")exists, return succeed immediately.");
				succeeded = true;
				return;
			}
			
			// Data goes to a .tmp sibling first and is renamed only after the whole stream has
			// been read, so the final name never holds a partial download; a .tmp left from an
			// earlier attempt is discarded.
			File fTmp = new File(dir, fileName + ".tmp");
			if(fTmp.exists()){
				fTmp.delete();
			}
			
			Logger.debug("Start download: " + fTmp.getAbsolutePath());
			
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestMethod("GET");
			
			responseCode = conn.getResponseCode();
			// Any status other than 200, including redirects or 206, is treated as a failure.
			if(responseCode != HttpURLConnection.HTTP_OK){
				throw new Exception("status code: " + responseCode);
			}
			
			contentLength = conn.getContentLength();
			
			// rwd mode has each write of file content go synchronously to the storage device.
			file = new RandomAccessFile(fTmp, "rwd");
            in = conn.getInputStream();
            
            byte[] buf = new byte[10240];
    		int len = 0;
    		while((len = in.read(buf)) != -1){
    			file.write(buf, 0, len);
    			downloadedBytes += len;
    		}
    		in.close();
    		file.close();
    		
    		Logger.debug("Download finish: " + fTmp.getAbsolutePath());
    		
    		fTmp.renameTo(f);
    		Logger.debug("Rename to: " + f.getAbsolutePath());
    		succeeded = true;
		}catch(Exception e){
			// The original exception becomes the cause, so the wrapper's message is the cause's
			// toString.
			error = new Exception(e);
		}finally{
			// Closes whatever was opened, on every path; errors while closing are ignored so they
			// cannot replace the recorded result.
			try{
	            if(in != null){
	                in.close();
	            }
	            if(file != null){
	            	file.close();
	            }
	            if(conn != null){
	                conn.disconnect();
	            }
	        }catch(Exception e){
	        }
		}
	}
}
