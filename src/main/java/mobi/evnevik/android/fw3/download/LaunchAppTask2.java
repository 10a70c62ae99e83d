package mobi.evnevik.android.fw3.download;

import android.content.Context;
import android.content.Intent;

class LaunchAppTask2 implements Runnable{
	private Context context;
	private String packageName;
	
	public LaunchAppTask2(Context context, String packageName){
		this.context = context;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if(intent != null){
			context.startActivity(intent);
		}
	}
	
}
