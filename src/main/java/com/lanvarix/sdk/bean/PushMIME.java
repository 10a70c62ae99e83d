/*
 * Maps each push ad field to a numeric mime id and to the push_data column that stores its value.
 * DBManager seeds the push_mime table from these ids when it creates the database.
 */
package com.lanvarix.sdk.bean;

public final class PushMIME {
    /**
     * These names match the data1 to data4 columns of push_data, which are typed INTEGER, TEXT,
     * REAL and BLOB in that order.
     */
    public static final String INTEGER_DATA = "data1";
    public static final String TEXT_DATA = "data2";
    public static final String REAL_DATA = "data3";
    public static final String BLOB_DATA = "data4";
    
    // 广告ID
    public static final int adID_mimeID = 1;
    /**
     * Only the ad id and the link type use the INTEGER column. Every other field here uses TEXT,
     * and no field in this class uses REAL_DATA or BLOB_DATA.
     */
    public static final String adID_Data = INTEGER_DATA;
    
    // 广告Title
    public static final int adTitle_mimeID = 2;
    public static final String adTitle_Data = TEXT_DATA;
    
    // 广告
    public static final int ad_mimeID = 3;
    public static final String ad_Data = TEXT_DATA;
    
    // 广告icon
    public static final int adICON_mimeID = 4;
    public static final String adICON_Data = TEXT_DATA;

    // 广告预览图
    public static final int adScreenshot_mimeID = 5;
    public static final String adScreenshot_Data = TEXT_DATA;

    // 广告下载或详情链接
    public static final int adUrl_mimeID = 6;
    public static final String adUrl_Data = TEXT_DATA;

    // 链接类型
    public static final int adUrlType_mimeID = 7;
    public static final String adUrlType_Data = INTEGER_DATA;

    // 应用介绍
    public static final int adIntroduce_mimeID = 8;
    public static final String adIntroduce_Data = TEXT_DATA;

    // 应用版本
    public static final int adVersion_mimeID = 9;
    public static final String adVersion_Data = TEXT_DATA;

    // 应用包名
    public static final int adPackageName_mimeID = 10;
    public static final String adPackageName_Data = TEXT_DATA;    
    
    //应用大小
    public static final int appSize_mimeID = 11;
    public static final String appSize_Data = TEXT_DATA;    
    

}
