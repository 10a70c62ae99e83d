/*
 * Lazily created singleton reporting connectivity and telephony data. The static methods query
 * ConnectivityManager and TelephonyManager on each call and keep nothing. The instance keeps the
 * last signal readings. init must be called with a context first: it stores the application
 * context once and registers a SignalStrengthListener, which writes the three package-visible
 * fields on each change. Until the first callback, and on releases where no listener is
 * registered, all three getters return -1.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import mobi.evnevik.android.fw3.common.Logger;

public class NetworkInfoHelper {

	private static NetworkInfoHelper instance = null;

	private Context context;
	/**
	 * Package-private so SignalStrengthListener can write them directly; -1 means no reading has
	 * arrived.
	 */
	int gsmSignalStrength = -1;
	int cdmaDbm = -1;
	int evdoDbm = -1;

	private PhoneStateListener phoneStateListener;

	private NetworkInfoHelper() {
	}

	public static NetworkInfoHelper getInstance() {
		if (instance==null) {
			instance = new NetworkInfoHelper();
		}
		return instance;
	}

	/**
	 * Returns the type name of the active network, or "-1" when there is none or it is not
	 * available.
	 */
	public static String getActiveNetworkType(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

		String type = "-1";
		if (netInfo != null && netInfo.isAvailable()) {
			NetworkInfo network = connectivityManager.getActiveNetworkInfo();
			type = network.getTypeName();
		}
		return type;
	}

	/**
	 * Check if there is any connectivity
	 * @param context
	 * @return connectivity exists or not
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) return false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		} else {
			Logger.verbose("...no network connectivity");
			return false;
		}
	}

	public static int getWifiSignalStrength(Context context) {
		return -1;
	}

	public static int getPhoneType(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getPhoneType();
	}

	private void registerSignalListener() {
		// The listener is only created above API level 7 (ECLAIR_MR1); on older releases the
		// signal values stay -1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			phoneStateListener = new SignalStrengthListener(this);

			if (context != null) {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				manager.listen(phoneStateListener,
						PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}
		}
	}

	public static int getNetworkType(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkType();
	}

	public void init(Context context) {
		// Only the first non-null context is kept, so repeated calls register no second listener;
		// storing the application context avoids holding on to an Activity.
		if (context != null && this.context == null) {
			this.context = context.getApplicationContext();
			registerSignalListener();
		}
	}
	
	public int getGsmSignal() {
		return gsmSignalStrength;
	}

	public int getCdmaDbm() {
		return cdmaDbm;
	}

	public int getEvdoDbm() {
		return evdoDbm;
	}
}
