/*
 * Holds a reference to a MainActivity and does no work when run.
 */
package mobi.evnevik.android.phoneboostzzzz;

class MainActivityRunnable implements Runnable {
    final MainActivity mainActivity;

    MainActivityRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
    }
}
