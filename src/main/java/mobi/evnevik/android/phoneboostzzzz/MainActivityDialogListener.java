package mobi.evnevik.android.phoneboostzzzz;

import android.content.DialogInterface;

/**
 * The positive button finishes the activity, the neutral button sends the task to the
 * background, and any other button does nothing.
 */
class MainActivityDialogListener implements DialogInterface.OnClickListener{
    final MainActivity mainActivity;
    MainActivityDialogListener(MainActivity mainActivity){
        this.mainActivity = mainActivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE){
            mainActivity.finish();
        }
        else{
            if(which == DialogInterface.BUTTON_NEUTRAL){
                mainActivity.moveTaskToBack(true);
            }
        }    
    }
    
}
