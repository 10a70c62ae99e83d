/*
 * Holds the single push group id that DBManager seeds into push_group.
 */
package com.lanvarix.sdk.bean;

public class PushGroup {
    // push组id
    public static final int groupID = 1; // push1.0
}
