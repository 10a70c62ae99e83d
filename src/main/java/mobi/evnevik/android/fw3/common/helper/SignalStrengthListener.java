/*
 * Telephony callback that copies each new GSM strength and CDMA and EVDO dBm reading into the
 * owning NetworkInfoHelper's fields, overwriting the previous values.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

class SignalStrengthListener extends PhoneStateListener {

	/**
	 * Set once at construction; its package-visible fields are the target of every update.
	 */
	final NetworkInfoHelper helper;

	SignalStrengthListener(NetworkInfoHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength){
		super.onSignalStrengthsChanged(signalStrength);
		this.helper.gsmSignalStrength = signalStrength.getGsmSignalStrength();
		this.helper.cdmaDbm = signalStrength.getCdmaDbm();
		this.helper.evdoDbm = signalStrength.getEvdoDbm();
	}
}
