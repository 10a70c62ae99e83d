package com.lanvarix.sdk.vo;

/**
 * Public data holder for one pushed ad, filled field by field; no field is validated here.
 */
public class PushAdInfoVO {
	/**
	 * 广告ID
	 */
	public int adID;
	/**
	 * 广告的标题
	 */
	public String title;
	/**
	 * 广告的内容简介
	 */
	public String ad;
	/**
	 * 广告的简介
	 */
	public String adIntroduce;
	/**
	 * 广告的大小
	 */
	public String appSize;
	/**
	 * 广告的图片地址
	 */
	public String icon;
	/**
	 * 广告的包名
	 */
	public String adPackageName;

	/**
	 * 广告的版本号
	 */
	public String adVersion;
	/**
	 * 广告的链接类型
	 */
	public int urlType;

	/**
	 * 广告链接
	 */
	public String url;
	/**
	 * ID号
	 */
	public int id;
	/**
	 * 广告详情页截屏图
	 */
	public String[] screenshots;
	
}
