package mobi.evnevik.android.framework.ckucontrol;

import android.content.Context;

import mobi.evnevik.android.fw3.common.track.BaseContextHelper;

/**
 * The Class CkuContextHelper.
 *
 */
class CkuContextHelper extends BaseContextHelper {

	/**
	 * Instantiates a new cku context helper.
	 *
	 * @param context
	 *            the context
	 */
	CkuContextHelper(Context context) {
		// Only passes the context on; each TaskManager creates one.
		super(context);
	}
}
