/*
 * Streams a URL into a local file on its own thread and exposes the bytes written so far through
 * getCompeleteSize for a polling caller. Every attempt restarts from byte 0 and writes from the
 * start of the file. After ten failures, each followed by a 2-second pause, the file is deleted
 * and code 3 is posted to the supplied handler.
 */
package com.lanvarix.sdk.down;

import android.os.Message;

import com.lanvarix.sdk.util.LogTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载线程
 */
public class FileDownloadThread extends Thread {

	// 文件下载，累计进度
	private long compeleteSize = 0;
	private String strUrl;
	private String strFileName;
	/**
	 * Counts failed attempts across retries; it is never reset, so ten failures in total end the
	 * download.
	 */
	private int reConnectIndex;//重新联接次数
	private android.os.Handler handler;

	public FileDownloadThread(String strUrl, String strFileName,android.os.Handler _handler) {
		this.strUrl = strUrl;
		this.strFileName = strFileName;
		this.handler = _handler;
	}

	@Override
	public void run() {
		int nLength = 0;
		RandomAccessFile oSavedFile = null;
		HttpURLConnection connection = null;
		boolean bIsOk = false;
		byte[] buff = new byte[1024];												// 缓冲区大小
		BufferedInputStream bis = null;
		while (!bIsOk) {
			try {
				URL url = new URL(strUrl);
				// Reset on each attempt so the count reflects only bytes written in the current
				// pass, which is what the poller compares to the file size.
				compeleteSize = 0;
				oSavedFile = new RandomAccessFile(strFileName, "rw");				// 创建本地文件
				oSavedFile.seek(compeleteSize);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				bis = new BufferedInputStream(connection.getInputStream());			// 转换数据流
				while (true) {
					// Reads up to 1024 bytes at a time; the count rises after each write, so a
					// poller sees at most the bytes already on disk.
					nLength = bis.read(buff, 0, 1024);								// 读取并获取长度
					if (nLength == -1) {											// 当在也读不到时break
						bIsOk = true;
						break;
					}
					oSavedFile.write(buff, 0, nLength);								// 写数据到本地文件
					compeleteSize += nLength;										// 总和增加
				}
			} catch (Exception e) {
				e.printStackTrace();
				reConnectIndex++;
				LogTools.v("TAG", "Thread 下载任务出现异常,待会重试 =reConnectIndex = "+reConnectIndex+e.getMessage());
				// The tenth failure ends the loop, and the caller's poll then sees the thread dead
				// and stops.
				if(reConnectIndex>9){
					//重连超过9次后放弃，删除当前文件并返回错误
					bIsOk = true;
					File downloadFile = new File(strFileName);
					if(downloadFile.exists())
					{
						downloadFile.delete();
					}
					Message msg1 = Message.obtain();
					msg1.what = 3;
					handler.sendMessage(msg1);
				}else{
					bIsOk = false;
				}
				try {
					sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}finally{
				// Runs after every attempt, success or failure, so each retry opens a fresh
				// stream, file handle and connection.
				try {
					if (bis != null) bis.close();
					if (oSavedFile != null) oSavedFile.close();
					if (connection != null) connection.disconnect();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	// 获取下载数据总数
	public long getCompeleteSize() {
		return compeleteSize;
	}
}
