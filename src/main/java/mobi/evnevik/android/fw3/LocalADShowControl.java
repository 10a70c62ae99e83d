/*
 * Mutable holder for one ad position: an untyped list of ads and a flag saying whether that
 * position may show ads.
 */
package mobi.evnevik.android.fw3;

import java.util.List;

/**
 * 各个位置的广告显示控制对象
 */
public class LocalADShowControl {
	/**
	 * 该位置的广告数据
	 */
	private List ads;
	/**
	 * 该广告是否可以显示
	 */
	private boolean adAvil;
	
	
	public List getAds() {
		return ads;
	}
	
	public boolean isAdAvil() {
		return adAvil;
	}
	public void setAdAvil(boolean adAvil) {
		this.adAvil = adAvil;
	}
	public void setAds(List ads) {
		this.ads = ads;
	}
	
}
