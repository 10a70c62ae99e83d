/*
 * Plain holder pairing a source URL with its local file name.
 */
package mobi.evnevik.android.fw3.download2;

public class DownloadItem {
	public String url;
	public String fileName;
}
