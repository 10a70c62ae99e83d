package mobi.evnevik.android.fw3.common.helper;

import android.widget.Toast;

class AdUpdateFailToast
    implements Runnable
{

    /**
     * Keeps the owning UpdateManager so the toast can use its context when run.
     */
    final UpdateManager updateManager;

    /**
     * Toast.makeText needs a Looper thread, so post this to the main thread.
     */
    @Override
    public void run()
    {
        Toast.makeText(updateManager.context, "ad update fail", Toast.LENGTH_SHORT).show();
    }

    AdUpdateFailToast(UpdateManager updateManager)
    {
        this.updateManager = updateManager;
    }
}
