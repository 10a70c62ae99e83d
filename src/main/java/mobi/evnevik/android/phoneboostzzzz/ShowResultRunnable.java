/*
 * Runnable that holds a ShowResult reference; its run method does nothing.
 */
package mobi.evnevik.android.phoneboostzzzz;

class ShowResultRunnable implements Runnable {
	final ShowResult showResult;

	ShowResultRunnable(ShowResult showResult) {
		this.showResult = showResult;
	}

	@Override
	public void run() {
	}
}
