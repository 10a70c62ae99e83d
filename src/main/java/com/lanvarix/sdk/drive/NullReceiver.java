package com.lanvarix.sdk.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvarix.sdk.util.LogTools;

public class NullReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
       
    	LogTools.v("TAG", "触发了NullReceiver");
    }
}
