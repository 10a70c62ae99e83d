package mobi.evnevik.android.fw3.download2;

/**
 * The worker thread matches this type to fire onBatchFinished, so an implementation's run body
 * only needs to exist, not do anything.
 */
public interface CallbackTask extends Runnable {
	// use callback as a 'token'
}
