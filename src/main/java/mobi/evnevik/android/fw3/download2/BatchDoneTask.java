package mobi.evnevik.android.fw3.download2;

// Marker task: the worker thread notifies its listener once this has run.
class BatchDoneTask implements CallbackTask{
	
	/**
	 * Not used by run; the marker only needs to be recognised by type.
	 */
	final DownloadThread owner;

	BatchDoneTask(DownloadThread owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
	}

}
