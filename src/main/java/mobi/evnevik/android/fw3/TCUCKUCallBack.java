package mobi.evnevik.android.fw3;

/**
 * CKU Callback
 */
public interface TCUCKUCallBack {
	/**
	 * 广告CKU状态的返回
	 * @param localADShowControls 本地广告显示数据
	 * @param result 是否请求成功
	 */
	void onCKUStateChanged(LocalADShowControls localADShowControls,boolean result);
}
