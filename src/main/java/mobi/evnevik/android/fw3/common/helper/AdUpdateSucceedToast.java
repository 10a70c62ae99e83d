package mobi.evnevik.android.fw3.common.helper;

import android.widget.Toast;

class AdUpdateSucceedToast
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
        Toast.makeText(updateManager.context, "ad update succeed", Toast.LENGTH_SHORT).show();
    }

    AdUpdateSucceedToast(UpdateManager updateManager)
    {
        this.updateManager = updateManager;
    }
}
