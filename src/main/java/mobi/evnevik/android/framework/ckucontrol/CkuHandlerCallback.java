/*
 * Serves as the Handler.Callback for the main-thread Handler that CkuManager creates. It holds the
 * manager but acts on no message, and returns true so every message counts as handled.
 */
package mobi.evnevik.android.framework.ckucontrol;

import android.os.Handler;
import android.os.Message;

/**
 * 异步消息处理 .
 */
class CkuHandlerCallback implements Handler.Callback {
	/** CkuManager实例. */
	final CkuManager manager;

	/**
	 * CkuHandlerCallback Construction.
	 * 
	 * @param manager
	 *            ckuManager
	 */
	CkuHandlerCallback(CkuManager manager) {
		this.manager = manager;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return true;
	}

}
