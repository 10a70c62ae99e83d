/*
 * Groups the show controls for four ad positions (gift, own, exit, list) together with the base
 * configuration. Any control may be null, and isAllADClosed treats a null control the same as one
 * whose flag is false.
 */
package mobi.evnevik.android.fw3;

import mobi.evnevik.android.framework.ckucontrol.bean.CkuBaseInfo;

/**
 * 获取广告接口的返回数据结构
 * 各个位置的广告显示控制的集合
 */
public class LocalADShowControls {
	/**
	 * 礼包控制
	 */
	private LocalADShowControl giftControl;
	/**
	 * 自有广告控制
	 */
	private LocalADShowControl ownControl;
	/**
	 * 退出控制
	 */
	private LocalADShowControl exitControl;
	/**
	 * 列表控制
	 */
	private LocalADShowControl listControl;
	/**
	 * 广告控制的基本配置
	 */
	private CkuBaseInfo ckuBaseBean;
	
	
	public CkuBaseInfo getCkuBaseBean() {
		return ckuBaseBean;
	}
	public LocalADShowControl getExitControl() {
		return exitControl;
	}
	public LocalADShowControl getGiftControl() {
		return giftControl;
	}
	public LocalADShowControl getListControl() {
		return listControl;
	}
	
	public LocalADShowControl getOwnControl() {
		return ownControl;
	}
	/**
	 * 所有位置是否都被关闭了
	 */
	public boolean isAllADClosed() {
		// Example: gift null, own false, exit true and list false give eboo true, so the method
		// returns false. Only four flags that are each false or null return true.
		boolean gboo = false;
		boolean oboo = false;
		boolean eboo = false;
		boolean lboo = false;
		if (giftControl!=null) {
			gboo = giftControl.isAdAvil();
		}
		if (ownControl!=null) {
			oboo = ownControl.isAdAvil();
		}
		if (exitControl!=null) {
			eboo = exitControl.isAdAvil();
		}
		if (listControl!=null) {
			lboo = listControl.isAdAvil();
		}		
		
		if (gboo||oboo||eboo||lboo) {
			return false;
		} else {
			return true;
		}
	}
	
	public void setCkuBaseBean(CkuBaseInfo ckuBaseBean) {
		this.ckuBaseBean = ckuBaseBean;
	}
	public void setExitControl(LocalADShowControl exitControl) {
		this.exitControl = exitControl;
	}
	public void setGiftControl(LocalADShowControl giftControl) {
		this.giftControl = giftControl;
	}
	public void setListControl(LocalADShowControl listControl) {
		this.listControl = listControl;
	}
	public void setOwnControl(LocalADShowControl ownControl) {
		this.ownControl = ownControl;
	}
}
