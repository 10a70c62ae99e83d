/*
 * Status codes for network responses: 200 means success, while 101, 102, 103 and 201 are error
 * cases.
 */
package com.lanvarix.sdk.config;

public class NetWorkCodeConstants {
    // 200  请求成功
    public static final int SUCCESS = 200;
    // 101  请求参数非法
    public static final int ILLEGAL_REQUEST = 101;
    // 102  资源为空
    public static final int NOT_EXIST = 102;
    // 103  服务器内部错误
    public static final int SERVER_ERROR = 103;
    // 201  资源未发布
    public static final int NOT_FOUND = 201;
}
