/*
 * Callback receiving whether every file in a download batch succeeded.
 */
package mobi.evnevik.android.fw3.download2;

public interface CompletionListener {
	void onFinished(boolean success);
}
