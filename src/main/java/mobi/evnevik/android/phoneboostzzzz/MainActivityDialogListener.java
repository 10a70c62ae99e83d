package mobi.evnevik.android.phoneboostzzzz;

import android.content.DialogInterface;

/**
 * Positive button (-1) finishes the activity. Neutral button (-3) sends the task to the
 * background. Any other button does nothing.
 */
class MainActivityDialogListener implements DialogInterface.OnClickListener{
    final MainActivity mainActivity;
    MainActivityDialogListener(MainActivity mainactivity){
        mainActivity = mainactivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == -1){
            mainActivity.finish();
        }
        else{
            if(which == -3){
                mainActivity.moveTaskToBack(true);
            }
        }    
    }
    
}
