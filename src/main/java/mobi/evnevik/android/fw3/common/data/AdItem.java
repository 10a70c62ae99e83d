package mobi.evnevik.android.fw3.common.data;

import mobi.evnevik.android.framework.ckucontrol.bean.ActionItem;
import mobi.evnevik.android.framework.ckucontrol.bean.OpenTarget;

/**
 * A catalogue ad as an ad control answer places it: the ad with its action's open mode and uri.
 */
public class AdItem extends mobi.evnevik.android.fw3.common.promo.AdItem implements OpenTarget {
	private final String openMode;
	private final String uri;

	/**
	 * Copies the ad's fields into the inherited ones and takes mode and uri from the action.
	 * Neither argument may be null.
	 */
	public AdItem(mobi.evnevik.android.fw3.common.promo.AdItem ad, ActionItem action) {
		adId = ad.getAdId();
		appName = ad.getAppName();
		size = ad.getSize();
		star = ad.getStar();
		shortIntro = ad.getShortIntro();
		longIntro = ad.getLongIntro();
		pkg = ad.getPkg();
		icon = ad.getIcon();
		openMode = action.getOpenmode();
		uri = action.getUri();
	}

	@Override
	public String getOpenMode() {
		return openMode;
	}

	@Override
	public String getUri() {
		return uri;
	}
}
