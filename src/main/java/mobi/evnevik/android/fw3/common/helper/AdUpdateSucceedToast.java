package mobi.evnevik.android.fw3.common.helper;

import android.widget.Toast;

// Referenced classes of package mobi.evnevik.android.fw3.common.helper:
//            UpdateManager

class AdUpdateSucceedToast
    implements Runnable
{

    /**
     * Keeps the owning UpdateManager so the toast can use its context when run.
     */
    final UpdateManager updateManager;

    /**
     * Toast.makeText needs a Looper thread, so post this to the main thread; 0 is LENGTH_SHORT.
     */
    @Override
    public void run()
    {
        Toast.makeText(updateManager.context, "ad update succeed", 0).show();
    }

    AdUpdateSucceedToast(UpdateManager updatemanager)
    {
        updateManager = updatemanager;
    }
}
