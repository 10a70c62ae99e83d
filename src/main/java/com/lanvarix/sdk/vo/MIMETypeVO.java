/*
 * Plain data holder pairing a numeric id with a MIME type string.
 */
package com.lanvarix.sdk.vo;

public class MIMETypeVO {
	/**
	 * 下载的编号 ID
	 */
	public int id;
	public String mimeType;
}
