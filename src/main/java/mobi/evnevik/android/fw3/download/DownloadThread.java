/*
 * Downloads one URL to a file on its own thread and reports to a Handler through message codes. It
 * sends -100 for a failure or an unknown length, -200 after cancel, 0 to 99 for progress, and 100
 * on completion with the file path in obj and the duration in seconds in arg1. The file goes to
 * CommonUtils.DOWNLOAD_DIR when external storage is mounted, otherwise to the app's files
 * directory, and replaces any file of the same name. cancel only sets a flag that the read loop
 * checks.
 */
package mobi.evnevik.android.fw3.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.evnevik.android.fw3.common.helper.CommonUtils;

/**
 * 下载线程
 *
 */
public class DownloadThread extends Thread {

	/** The tag. */
	private static final String TAG = DownloadThread.class.getSimpleName();
	/** The storage dir. */
	private static final String storageDir = CommonUtils.DOWNLOAD_DIR;
	/** The url. */
	private String url;
	/** The file name. */
	private String fileName;
	/** The path. */
	private String filePath;
	/** The handler. */
	private android.os.Handler handler;
	/** The context. */
	private Context context;
	/** The cancelled. */
	private volatile boolean cancelled = false;
	/** The content length. */
	private int contentLength;
	

	/**
	 * 构造函数.
	 *
	 * @param context
	 *            the context
	 * @param handler
	 *            the handler
	 * @param url
	 *            the url
	 * @param fileName
	 *            the file name
	 */
	public DownloadThread(Context context, android.os.Handler handler, String url, String fileName) {
		this.context = context;
		this.handler = handler;
		this.url = url;
		this.fileName = fileName;
		this.cancelled = false;
	}

	/**
	 * Cancel.
	 */
	public void cancel() {
		this.cancelled = true;
	}
	
	/**
	 * Gets the file path.
	 *
	 * @return the file path
	 */
	public String getFilePath() {
		return filePath;
	}

	/* (非 Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		InputStream inputStream = null;
		RandomAccessFile outputStream = null;
		HttpURLConnection conn = null;
		URL downloadUrl;
		long startTimer = System.currentTimeMillis();
		try {
			downloadUrl = new URL(url);
			
			conn = (HttpURLConnection) downloadUrl.openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("GET");
			contentLength = conn.getContentLength();
			// Without a Content-Length the percentage cannot be computed, so the download is
			// refused with -100; the finally block still disconnects.
			if (contentLength == -1) {
				handler.sendEmptyMessage(-100);
				return;
			}

			String fileName = "";
			// With no name given, the Content-Disposition filename is used, and if that yields
			// nothing, the last segment of the connection's URL.
			if (this.fileName == null) {
				
				String contentDisposition = conn.getHeaderField("Content-Disposition");
				if (contentDisposition != null) {
					int index = contentDisposition.lastIndexOf("filename=");
					fileName = contentDisposition.substring(index + "filename=".length());
					fileName = fileName.replace("\"", "").trim();
					// keep only the last path segment of the server-supplied name
					fileName = new File(fileName).getName();
				}

				if (fileName.equals("")) {
					String conUrl = conn.getURL().toString();
					fileName = conUrl.substring(conUrl.lastIndexOf("/") + 1);
				}
				
			} else {
				fileName = this.fileName;
			}

			String state = Environment.getExternalStorageState();

			// Example: if external storage is not mounted, the path becomes /data/data/ plus the
			// package name plus /files.
			String path = state.equals(Environment.MEDIA_MOUNTED) ? storageDir :
				"/data/data/" + context.getPackageName() + "/files";

			File fdir = new File(path);
			if (!fdir.exists()){
				fdir.mkdirs();
			}
			File file = new File(fdir, fileName);
			boolean privateSpace = fdir.getAbsolutePath().startsWith("/data/data/");
			
			// open up the app's private download directory
			if (privateSpace) {
				// Mode 771 gives others only traverse permission on the directory. A failed chmod
				// is logged and the download continues.
				try {
					String cmd = "chmod 771 " + fdir.getAbsolutePath();
					Process chmod = Runtime.getRuntime().exec(cmd);
					chmod.waitFor();
					chmod.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// An earlier file of the same name is deleted first, because RandomAccessFile does not
			// truncate and old bytes past the new end would otherwise remain.
			try{
				if (file.exists())
					file.delete();
			}catch(Exception e){}
			
			filePath = file.getAbsolutePath();
			
			// Mode rwd writes file content through to storage on every write.
			outputStream = new RandomAccessFile(file, "rwd");
			inputStream = conn.getInputStream();
			byte[] buffer = new byte[10240];
			int readLength = 0;
			int totalReadedLength = 0;
			int progress = -1;
			while ((readLength = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readLength);
				totalReadedLength += readLength;

				// Example: with a Content-Length of 200000, pro is 25 after 50000 bytes and still
				// 99 at 199999 bytes, since the cast truncates.
				int pro = (int) ((((float) totalReadedLength) / contentLength) * 100);
				// Messages go out only when the percentage changes. Cancel is checked only at
				// these points and never once 100 is reached.
				if (progress != pro) {
					if (pro == 100) {
						Message msg = handler.obtainMessage();
						msg.what = 100;
						msg.obj = file.getAbsolutePath();
						long endTimer = System.currentTimeMillis();
						// Integer division rounds down, so a download that takes under one second
						// reports 0.
						long timer = (endTimer - startTimer) / 1000;
						msg.arg1 = (int)timer;
						handler.sendMessage(msg);
					} else {
						if (cancelled) {
							handler.sendEmptyMessage(-200);
							break;
						} else {
							handler.sendEmptyMessage(pro);
						}
					}
				}
				progress = pro;
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(-100);
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
