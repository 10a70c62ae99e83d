/*
 * Shows memory, process count, CPU and estimated battery time around a memory gauge, refreshed on
 * a repeating timer. A tap on the clean image switches to a clean screen that lists background
 * processes, kills them one by one and then opens a result screen. Worker threads mostly read a
 * value and post delayed messages to handlers, so view changes happen on the main thread. A scan
 * thread fills mlistAppInfo and adapter and then sets queryProcessDone, which the tap path polls.
 * backFlag, set in onStart and cleared in onStop, and clickToClean gate the refresh loop and the
 * scan.
 */
package mobi.evnevik.android.phoneboostzzzz;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.icore.GlobalAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.LocalADShowControls;
import mobi.evnevik.android.fw3.TCUCKUCallBack;
import mobi.evnevik.android.fw3.TCUManager3;
import mobi.evnevik.android.phoneboostzzzz.animation.MainCirclePaintview;
import mobi.evnevik.android.phoneboostzzzz.animation.MainCleanPaintview;
import mobi.evnevik.android.phoneboostzzzz.util.AppInfo;
import mobi.evnevik.android.phoneboostzzzz.util.ApplicationInfoAdapter;
import mobi.evnevik.android.phoneboostzzzz.util.ProcessCpuUtil;
import mobi.evnevik.android.phoneboostzzzz.util.Util;

/**
 * Acts as click listener for the clean image only; onClick ignores any other view.
 */
public class MainActivity extends Activity implements View.OnClickListener,
        TCUCKUCallBack {

    private ImageView imageClean;
    private MainCirclePaintview mainCirclePaintview;
    private MainCleanPaintview mainCleanPaintview;
    private LinearLayout linearlayout_lowerpart;
    private TextView textView_memory;
    private TextView textView_memory_unit;
    private TextView textView_process;
    private TextView textView_time;
    private TextView textView_cpu;
    private TextView textView_process_unit;
    private TextView textView_memory_circle;
    private ActivityManager am;
    private int screenHeight;
    private int screenWidth;
    private RectF rectF;
    private Util util;
    final int ANIMATION_DURATION = 800;
    private ProcessCpuUtil cpuUtil;
    /**
     * Memory reading taken when the clean starts; startResultActivity replaces it with the
     * absolute change since then, which sendParams and the result screen report as freed memory.
     */
    private int availMem;
    /**
     * Milliseconds between refresh ticks; onStart reloads it from the update_time preference and
     * raises any value under 4000 to 5000.
     */
    private int update_time = 1000;
    private int batteryPercent;
    /**
     * Latest CPU string, written by worker threads and read on the main thread by setTextContent
     * and sendParams.
     */
    private String cpu = "0%";
    /**
     * Replaced by each scan; read by MyThreadForCleanProcess, the kill loop and
     * startResultActivity.
     */
    private List<AppInfo> mlistAppInfo = null;
    /**
     * Set true only at the end of queryProcessInfo, after adapter is built; the tap path polls it
     * before using adapter.
     */
    private boolean queryProcessDone = false;
    /**
     * Set to null at the start of each scan and rebuilt at its end.
     */
    private ApplicationInfoAdapter adapter;
    /**
     * Process list from the last scan; startResultActivity compares its size with a fresh list to
     * count stopped processes.
     */
    private List<ActivityManager.RunningAppProcessInfo> runningTasks;
    private BatteryReceiver receiver;
    private ListView listViewClean;
    /**
     * True from the clean tap until startResultActivity. While it is set, the refresh loop stops,
     * the battery text is not updated, onResume keeps the clean screen, and the stats thread
     * waits.
     */
    private boolean clickToClean = false;
    /**
     * Milliseconds between successive kills, set to 5 when a clean starts.
     */
    private int delayTime = 1;
    private List<Integer> mlistAppInfoClean;
    private RelativeLayout relativeLayout_upperpart_clean;
    private TextView textViewCleanName;
    /**
     * Screen-off timeout saved in onStart, or -1 when none is saved; onStop writes it back and
     * resets it.
     */
    private int mOriScreenTimeout;
    /**
     * True between onStart and onStop; the scan aborts and the refresh loop ends when it is false.
     */
    private boolean backFlag = false;
    private boolean isCN;
    /**
     * Milliseconds to wait before the first kill and the first row animation.
     */
    private int processShowTime = 200;
    /**
     * Index of the next list row to slide out.
     */
    private int killProcessAnimation;
    /**
     * Count of processes found gone after a clean, computed in startResultActivity.
     */
    private int processesNum;
    /**
     * Index into mlistAppInfo of the next process to kill.
     */
    private int killProcessCount;
    /**
     * Reference screen height and width picked by init; setLayoutSize scales design sizes by them,
     * so they must be set before any setLayoutSize call.
     */
    private int referenceHeight;
    private int referenceWidth;
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TCUManager3.getInstance().setContext(this);
        GlobalAgent.init(this);
        com.lanvarix.sdk.GlobalAgent.init(this);
        com.lanvarix.sdk.GlobalAgent.checkUpdate(this);
        setContentView(R.layout.main);
        getLanuguege();
        // 获取 ActivityManager
        am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Raw pixel size of the display; every later size calculation scales from these two
        // values.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Created before init, because setMainUpperLayout reads the memory percent from it.
        util = new Util(this);
        
        listViewClean = (ListView) findViewById(R.id.listView_clean);
        // Divider is 20 px on a 1280 px tall screen and scales with height, e.g. 30 px at 1920.
        listViewClean.setDividerHeight(screenHeight * 20 / 1280);
        
        init();
        // Registered in onStart and unregistered in onStop, so the same instance must be kept for
        // both calls.
        receiver=new BatteryReceiver();
        Log.e("----", "onCreate");
        mlistAppInfoClean = new ArrayList<Integer>();
        mlistAppInfoClean.add(0);
        
        // -1 marks that no original timeout is saved yet, so onStart will read the current system
        // value.
        mOriScreenTimeout = -1;
        
        // Top-left square that onTouchEvent treats as the settings hot spot, 100 px per 1280 px of
        // height, e.g. a 62 px square on an 800 px tall screen.
        rectF = new RectF(0, 0, screenHeight * 100 / 1280,
                screenHeight * 100 / 1280);
        cpuUtil = new ProcessCpuUtil();
    }

    /**
     * Sets isCN when the locale's country code, lowercased, contains "cn", e.g. "CN"; that flag
     * decides whether the result time text puts spaces around its units.
     */
    private void getLanuguege() {
    	isCN=true;
        String country = getResources().getConfiguration().locale.getCountry().toLowerCase();
        if (country.indexOf("cn", 0) != -1) {
        	isCN=true;
        }else{
        	isCN=false;
        }
    }

    /**
     * Picks text sizes, in scaled pixels, by screen height band, checked from the largest down. A
     * 1080 px tall screen falls in the 960 band, and heights below 320 keep the sizes from the
     * layout file. Needs the text views that init looks up.
     */
    private void setText() {
        if (screenHeight >= 1920) {
            setTextSize(26, 13, 21, 15);
            setTextUpper(16, 70, 25);
        } else if (screenHeight >= 1280) {
            setTextSize(26, 13, 21, 15);
            setTextUpper(16, 65, 25);
        } else if (screenHeight >= 960) {
            setTextSize(20, 11, 21, 13);
            setTextUpper(15, 65, 20);
        } else if (screenHeight >= 800) {
            setTextSize(20, 11, 21, 13);
            setTextUpper(13, 60, 20);
        } else if (screenHeight >= 480) {
            setTextSize(20, 11, 21, 13);
            setTextUpper(13, 60, 20);
        } else if (screenHeight >= 320) {
            setTextSize(20, 11, 21, 13);
            setTextUpper(13, 50, 20);
        }
    }

    /**
     * One refresh tick: reads CPU usage off the main thread, then posts message 1 to handler after
     * update_time ms; the handler decides whether the loop continues.
     */
    class MyThreadForText extends Thread {

        public void run() {
            Log.e("----handler----",
                    update_time + "   " + SystemClock.elapsedRealtime());
            cpu = cpuUtil.getCpu();
            handler.sendMessageDelayed(handler.obtainMessage(1), update_time);
        }
    }

    /**
     * Memory above 1024 is shown in GB with two decimals, e.g. 1536 becomes "1.50" GB; otherwise
     * the raw figure is shown in MB. Also updates the process count, the CPU text and the gauge
     * with the memory percent. Must run on the main thread because it touches views.
     */
    private void setTextContent() {
        long m = util.getMemory();
        if (m > 1024) {
            float mm = m / 1024.0F;
            DecimalFormat df = new DecimalFormat("###.00");
            textView_memory.setText(df.format(mm));
            textView_memory_unit.setText("GB");
        } else {
            textView_memory.setText(m + "");
            textView_memory_unit.setText("MB");
        }
        textView_process.setText(util.getProcess());
        textView_cpu.setText(cpu);
        textView_memory_circle.setText(util.getMemoryPercent() + "");
        mainCirclePaintview.setAngle(util.getMemoryPercent());
        mainCirclePaintview.invalidate();
    }

    /**
     * Sets the sizes of the value texts, unit texts, main title and the four tile titles; the tile
     * titles share one id, so each is found inside its own tile.
     */
    private void setTextSize(int bigSize, int smallSize, int maintitle,
            int lowerTitle) {
        textView_memory.setTextSize(bigSize);
        textView_process.setTextSize(bigSize);
        textView_time.setTextSize(bigSize);
        textView_cpu.setTextSize(bigSize);

        textView_process_unit.setTextSize(smallSize);
        textView_memory_unit.setTextSize(smallSize);

        TextView textMainTitle = (TextView) findViewById(R.id.main_title);
        textMainTitle.setTextSize(maintitle);

        TextView t_m = (TextView) findViewById(
                R.id.linearlayout_lowerpart_left_memory).findViewById(
                R.id.main_item_textView1);
        t_m.setTextSize(lowerTitle);

        TextView t_t = (TextView) findViewById(
                R.id.linearlayout_lowerpart_left_time).findViewById(
                R.id.main_item_textView1);
        t_t.setTextSize(lowerTitle);

        TextView t_p = (TextView) findViewById(
                R.id.linearlayout_lowerpart_right_process).findViewById(
                R.id.main_item_textView1);
        t_p.setTextSize(lowerTitle);

        TextView t_c = (TextView) findViewById(
                R.id.linearlayout_lowerpart_right_cpu).findViewById(
                R.id.main_item_textView1);
        t_c.setTextSize(lowerTitle);

    }

    /**
     * Sizes the three texts inside the gauge; textView_memory_circle must already be found by
     * setMainUpperLayout.
     */
    private void setTextUpper(int title, int bigSize, int smallSize) {
        TextView t_c = (TextView) findViewById(R.id.relativeLayout_upperpart_text_title);
        t_c.setTextSize(title);

        textView_memory_circle
                .setTextSize(bigSize);
        
        TextView t_cu = (TextView) findViewById(R.id.relativeLayout_upperpart_text_percent);
        t_cu.setTextSize(smallSize);
    }

    /**
     * Chooses a reference size from the height-to-width ratio: between 1.65 and 1.68 uses 800x480,
     * between 1.49 and 1.51 uses 480x320, and anything else uses 1280x720. A 1920x1080 screen,
     * ratio about 1.78, takes the last branch.
     */
    private void init() {
        linearlayout_lowerpart = (LinearLayout) findViewById(R.id.linearlayout_lowerpart);
        
        float screenPercent=(float) screenHeight/screenWidth;
        if(screenPercent<1.68&&screenPercent>1.65){
        	referenceHeight=800;
        	referenceWidth=480;
            
            // setMainUpperLayout runs first in each branch because it finds imageClean, which the
            // next line sizes; its gauge centre and radius arguments are already scaled to screen
            // pixels here.
            setMainUpperLayout(53, 425, 135, 26, screenHeight * 196 / 800,
                    screenHeight * 121 / 800);
            setLayoutSize(imageClean, 62, 226);
    
            // Set directly with the same formula as setLayoutSize, e.g. 376 of 800 gives 564 px on
            // a 1200 px tall screen.
            linearlayout_lowerpart.getLayoutParams().height = screenHeight * 376
                    / referenceHeight;
            setMianUpperLayoutClean(screenHeight * 426 / 800);
            
            setLayoutSize(findViewById(R.id.linearlayout_lowerpart_left), 0, 238);
            setLayoutSize(findViewById(R.id.linearlayout_lowerpart_right), 0, 238);
            setLayoutSize(findViewById(R.id.linearlayout_lowerpart_center), 376, 4);
            setMainLowerCenter(34, 154);
            // The four tile setters also look up the value text views that setText and
            // setTextContent write to.
            setMemoryLayout(188, 238, 34, 11, 17);
            setProcessLayout(188, 238, 34, 11, 17);
            setTimeLayout(188, 238, 34, 11, 17);
            setCpuLayout(188, 238, 34, 11, 17);
            
        }else if(screenPercent<1.51&&screenPercent>1.49){
        	referenceHeight=480;
        	referenceWidth=320;
        	
        	setMainUpperLayout(34, 276, 88, 16, screenHeight*129/480,screenHeight*79/480);
        	setLayoutSize(imageClean, 41, 149);
        	
        	linearlayout_lowerpart.getLayoutParams().height = screenHeight * 205
                    / referenceHeight;
        	setMianUpperLayoutClean(screenHeight * 276 / 480);
        	
        	setLayoutSize(findViewById(R.id.linearlayout_lowerpart_left), 0, 158);
            setLayoutSize(findViewById(R.id.linearlayout_lowerpart_right), 0, 158);
            setLayoutSize(findViewById(R.id.linearlayout_lowerpart_center), 205, 2);
            setMainLowerCenter(22, 80);
            setMemoryLayout(103, 158, 22, 4, 6);
            setProcessLayout(103, 158, 22, 4, 6);
            setTimeLayout(103, 158, 22, 4, 6);
            setCpuLayout(103, 158, 22, 4, 6);
        	
        }else{
        	referenceHeight=1280;
        	referenceWidth=720;
        	
        	setMainUpperLayout(81, 670, 207, 55, screenHeight * 305 / 1280,
                    screenHeight * 185 / 1280);
            setLayoutSize(imageClean, 98, 355);
    
            linearlayout_lowerpart.getLayoutParams().height = screenHeight * 610
                    / referenceHeight;
            setMianUpperLayoutClean(screenHeight * 671 / 1280);
            setLayoutSize(findViewById(R.id.linearlayout_lowerpart_left), 0, 360);
            setLayoutSize(findViewById(R.id.linearlayout_lowerpart_right), 0, 360);
            setLayoutSize(findViewById(R.id.linearlayout_lowerpart_center), 610, 4);
            setMainLowerCenter(53, 252);
            setMemoryLayout(305, 358, 52, 25, 27);
            setProcessLayout(305, 358, 52, 25, 27);
            setTimeLayout(305, 358, 52, 25, 27);
            setCpuLayout(305, 358, 52, 25, 27);
        }
        
        Log.e("----", "init3");
        // Runs last, after the tile setters have found the text views it sizes.
        setText();
        
    }

    

    /**
     * Also finds the clean title text that the kill loop writes each process name into. The frame
     * height uses setViewSize's fixed 1280 base, not the reference size.
     */
    private void setMianUpperLayoutClean(int upperHeight) {
        mainCleanPaintview = (MainCleanPaintview) findViewById(R.id.main_clean_paintview);
        mainCleanPaintview.setScreenSize(screenWidth, screenHeight, upperHeight);
        relativeLayout_upperpart_clean = (RelativeLayout) findViewById(R.id.relativeLayout_upperpart_clean);
        setViewSize(relativeLayout_upperpart_clean, 72, 0);
        textViewCleanName = (TextView) findViewById(R.id.relativeLayout_upperpart_clean_textview);
        
    }

    /**
     * Sizes the title bar and the gauge area, finds the clean image and routes its clicks to
     * onClick, and draws the gauge once with the current memory percent. A zero width in the
     * setLayoutSize calls leaves the width as the layout file sets it.
     */
    private void setMainUpperLayout(int titleHeight, int upperHeight,
            int viewPlace1Height, int viewPlace2Height,
            int effectDiagramCenterY, float radiusBig) {
        
        setLayoutSize(findViewById(R.id.relativeLayout_main_title),
                titleHeight, 0);
        setLayoutSize(findViewById(R.id.relativeLayout_upperpart),
                upperHeight, 0);
        setViewSize(findViewById(R.id.img_main_title_more), 48, 48);
        setViewSize(findViewById(R.id.relativeLayout_upperpart_text), 230, 0);
        textView_memory_circle = ((TextView) (findViewById(R.id.relativeLayout_upperpart_text_num)));
        
        setLayoutSize(findViewById(R.id.relativeLayout_upperpart_view_place1),
                viewPlace1Height, 0);
        setLayoutSize(findViewById(R.id.relativeLayout_upperpart_view_place2),
                viewPlace2Height, 0);
        
        imageClean = (ImageView) findViewById(R.id.main_clickToClean);

        imageClean.setOnClickListener(this);
        
        mainCirclePaintview = (MainCirclePaintview) findViewById(R.id.main_circle_paintview);
        mainCirclePaintview.setScreenSize(screenWidth, screenHeight, 0,
                effectDiagramCenterY, radiusBig);
        mainCirclePaintview.setAngle(util.getMemoryPercent());
        mainCirclePaintview.invalidate();
    }
    /**
     * Sizes the two spacers and the two divider lines of the middle column; the spacers also get a
     * width of 4 reference units.
     */
    private void setMainLowerCenter(int titleHeight, int lineHeight) {
        setLayoutSize(findViewById(R.id.linearlayout_lowerpart_center_view_place1), titleHeight, 4);
        setLayoutSize(findViewById(R.id.linearlayout_lowerpart_center_main_divisionline1), lineHeight, 0);
        setLayoutSize(findViewById(R.id.linearlayout_lowerpart_center_view_place2), titleHeight, 4);
        setLayoutSize(findViewById(R.id.linearlayout_lowerpart_center_main_divisionline2), lineHeight, 0);
    }

    /**
     * The four tile setters share one included layout, so every child lookup is scoped to the
     * tile; this one keeps the value and unit texts for memory.
     */
    private void setMemoryLayout(int layoutHeight, int layoutWidth,
            int titleHeight, int viewPlace1Height, int viewPlace2Height) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.linearlayout_lowerpart_left_memory);
        ImageView imageView = (ImageView) (layout
                .findViewById(R.id.main_include_image));
        imageView.setImageResource(R.drawable.main_memory);
        setLayoutSize(layout, layoutHeight, layoutWidth, titleHeight,
                viewPlace1Height, viewPlace2Height);

        TextView textView = (TextView) layout
                .findViewById(R.id.main_item_textView1);
        textView.setText(getResources().getString(R.string.text_memory));
        textView_memory = (TextView) layout
                .findViewById(R.id.main_item_textView2);
        textView_memory_unit = (TextView) layout
                .findViewById(R.id.main_item_textView3);
    }

    /**
     * Like the memory tile, but also fills the unit text with the process unit string.
     */
    private void setProcessLayout(int layoutHeight, int layoutWidth,
            int titleHeight, int viewPlace1Height, int viewPlace2Height) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.linearlayout_lowerpart_right_process);
        ImageView imageView = (ImageView) (layout
                .findViewById(R.id.main_include_image));
        imageView.setImageResource(R.drawable.main_process);
        setLayoutSize(layout, layoutHeight, layoutWidth, titleHeight,
                viewPlace1Height, viewPlace2Height);

        TextView textView = (TextView) layout
                .findViewById(R.id.main_item_textView1);
        textView.setText(getResources().getString(R.string.text_process));

        textView_process = (TextView) layout
                .findViewById(R.id.main_item_textView2);
        textView_process_unit = (TextView) layout
                .findViewById(R.id.main_item_textView3);
        textView_process_unit.setText(getResources().getString(
                R.string.result_center_text_porcess_unit));
    }

    /**
     * The time tile keeps only its value text, which BatteryReceiver fills.
     */
    private void setTimeLayout(int layoutHeight, int layoutWidth,
            int titleHeight, int viewPlace1Height, int viewPlace2Height) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.linearlayout_lowerpart_left_time);
        ImageView imageView = (ImageView) (layout
                .findViewById(R.id.main_include_image));
        imageView.setImageResource(R.drawable.main_time);
        setLayoutSize(layout, layoutHeight, layoutWidth, titleHeight,
                viewPlace1Height, viewPlace2Height);

        TextView textView = (TextView) layout
                .findViewById(R.id.main_item_textView1);
        textView.setText(getResources().getString(R.string.text_time));
        textView_time = (TextView) layout
                .findViewById(R.id.main_item_textView2);
    }

    /**
     * The CPU tile keeps only its value text, which setTextContent fills.
     */
    private void setCpuLayout(int layoutHeight, int layoutWidth,
            int titleHeight, int viewPlace1Height, int viewPlace2Height) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.linearlayout_lowerpart_right_cpu);
        ImageView imageView = (ImageView) (layout
                .findViewById(R.id.main_include_image));
        imageView.setImageResource(R.drawable.main_cpu);
        setLayoutSize(layout, layoutHeight, layoutWidth, titleHeight,
                viewPlace1Height, viewPlace2Height);

        TextView textView = (TextView) layout
                .findViewById(R.id.main_item_textView1);
        textView.setText(getResources().getString(R.string.text_cpu));

        textView_cpu = (TextView) layout.findViewById(R.id.main_item_textView2);
    }

    /**
     * Sizes one tile and its inner title row and spacers by the reference size. The icon goes
     * through setViewSize and so always scales from 1280x720, e.g. 110 becomes 165 px on a
     * 1920x1080 screen.
     */
    private void setLayoutSize(View layout, int layoutHeight, int layoutWidth,
            int titleHeight, int viewPlace1Height, int viewPlace2Height) {
        setLayoutSize(layout, layoutHeight, layoutWidth);
        setLayoutSize(
                layout.findViewById(R.id.main_include_relativeLayout1),
                titleHeight, 0);
        setViewSize(layout.findViewById(R.id.main_include_image), 110, 110);
        setLayoutSize(layout.findViewById(R.id.view_place1), viewPlace1Height,
                0);
        setLayoutSize(layout.findViewById(R.id.view_place2), viewPlace2Height,
                0);

    }
    /**
     * Clean mode shows the progress drawing, the title and the process list, and hides the stat
     * tiles and the clean button, so the button cannot be tapped again mid-clean.
     */
    private void setViewHidingClean() {
        relativeLayout_upperpart_clean.setVisibility(View.VISIBLE);
        mainCleanPaintview.setVisibility(View.VISIBLE);
        listViewClean.setVisibility(View.VISIBLE);
        linearlayout_lowerpart.setVisibility(View.GONE);
        imageClean.setVisibility(View.GONE);
    }
    
    /**
     * Normal mode, the reverse of setViewHidingClean.
     */
    private void setViewHidingNotClean() {
        relativeLayout_upperpart_clean.setVisibility(View.GONE);
        mainCleanPaintview.setVisibility(View.GONE);
        listViewClean.setVisibility(View.GONE);
        linearlayout_lowerpart.setVisibility(View.VISIBLE);
        imageClean.setVisibility(View.VISIBLE);
    }
    
    /**
     * Receives only touches that no view consumed. An ACTION_DOWN inside rectF opens
     * SettingActivity, and the event still goes on to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (rectF.contains(event.getX(), event.getY())) {
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(MainActivity.this);
        // Preference values are stored as strings; a value that is not a number makes
        // Integer.valueOf throw.
        String time = sp.getString("update_time", "5000");
        update_time = Integer.valueOf(time);
        // Floors the interval, e.g. "1000" becomes 5000, while "4000" is kept.
        if (update_time < 4000) {
            update_time = 5000;
        }
        backFlag = true;
        IntentFilter filter=new IntentFilter("android.intent.action.BATTERY_CHANGED");
        // Registering for this sticky broadcast delivers the current battery state at once, so the
        // time tile fills without waiting for a change.
        registerReceiver(receiver, filter);
        
        ContentResolver localContentResolver = getContentResolver();
        // Saves the timeout only when none is saved, so the value kept is the one in force before
        // this activity changed it.
        if(mOriScreenTimeout == -1){
            mOriScreenTimeout = Settings.System.getInt(localContentResolver,"screen_off_timeout", 0);
        }
        // The screenbrightness preference holds a timeout in ms; 0 means restore the saved
        // original.
        int timeout = Integer.parseInt(sp.getString("screenbrightness", "60000"));
        if(timeout == 0){
            Settings.System.putInt(localContentResolver, "screen_off_timeout", mOriScreenTimeout);
        }
        else{
            Settings.System.putInt(localContentResolver, "screen_off_timeout", timeout);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing it makes a running scan return early and stops the refresh loop at its next
        // tick.
        backFlag = false;
        // Drops a pending refresh tick.
        handler.removeMessages(1);
        // Pairs with the registration in onStart.
        unregisterReceiver(receiver);
        TCUManager3.sendApp2BackgroundBroadcast(this);
        ContentResolver localContentResolver = getContentResolver();
        // Restores the timeout saved in onStart and marks it unsaved, so the next onStart reads it
        // again.
        if (mOriScreenTimeout != -1) {
            Settings.System.putInt(localContentResolver, "screen_off_timeout", mOriScreenTimeout);
            mOriScreenTimeout = -1;
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // While a clean is running, the stats are not refreshed and the layout is not switched
        // back, so the clean screen stays in place; a scan that the stop cut short runs again.
        if (!clickToClean) {
            // Each resume scans processes again, so the list matches what is running now.
            setTextContent();
            MyThreadForProcessinfo threadForAppinfo = new MyThreadForProcessinfo();
            threadForAppinfo.start();

            MyThreadForText thread = new MyThreadForText();
            thread.start();
            
            setViewHidingNotClean();
        } else if (!queryProcessDone) {
            new MyThreadForProcessinfo().start();
        }
    }

    /**
     * Loads the installed application list once per scan. getInfo searches it linearly for an
     * exact process name match, so a null name, or a process whose name differs from its
     * application's process name, yields null.
     */
    class PackageInfo {
        private List<ApplicationInfo> appList;

        public PackageInfo(Context context) {
            appList = context.getApplicationContext().getPackageManager()
                    .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        }

        public ApplicationInfo getInfo(String pname) {
            if (pname != null) {
                for (ApplicationInfo info : appList) {
                    if (pname.equals(info.processName)) {
                        return info;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Scales a design size from a fixed 1280x720 base, whatever the reference size; zero leaves
     * that dimension unchanged, e.g. 48 becomes 72 px on 1920x1080.
     */
    private void setViewSize(View view, int imageHeight, int imageWidth) {
        if (imageHeight != 0) {
            view.getLayoutParams().height = screenHeight * imageHeight / 1280;
        } 
        if (imageWidth != 0) {
            view.getLayoutParams().width = screenWidth * imageWidth / 720;
        }
    }
    /**
     * Same as setViewSize but against the reference size picked in init; integer division
     * truncates, e.g. height 610 on reference 1280 gives 915 px on a 1920 px tall screen.
     */
    private void setLayoutSize(View view, int imageHeight, int imageWidth) {
        if (imageHeight != 0) {
            view.getLayoutParams().height = screenHeight * imageHeight / referenceHeight;
        } 
        if (imageWidth != 0) {
            view.getLayoutParams().width = screenWidth * imageWidth / referenceWidth;
        }
    }
    
    /**
     * Each message starts a new MyThreadForParams, so the retry happens without blocking the main
     * thread.
     */
    private Handler handlerForParams = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            MyThreadForParams forParams = new MyThreadForParams();
            forParams.start();

        }
    };

    /**
     * While a clean runs, it rechecks every 500 ms. Once startResultActivity clears clickToClean,
     * it reads CPU and sends the stats, so processesNum and availMem already hold the clean
     * results.
     */
    class MyThreadForParams extends Thread {
        @Override
        public void run() {
            if (clickToClean) {
                handlerForParams.sendMessageDelayed(
                        handlerForParams.obtainMessage(1), 500);
            }else{
                cpu = cpuUtil.getCpu();
                sendParams();
            }
        }
    }

    /**
     * Packs the clean statistics as strings under keys v1 to v11 and v20, e.g. v10 as "85%", and
     * hands them to the tracking manager.
     */
    protected void sendParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("v1", util.getCleanCount());
        params.put("v2", util.getProcessCount());
        params.put("v3", processesNum + "");
        params.put("v4", util.getCleanTime(cpuUtil.getTopTime()));
        params.put("v5", util.getKillDelay());
        params.put("v6", util.getMemoryTotalMb());
        params.put("v7", availMem + "");
        params.put("v8", util.getCpuUsage());
        params.put("v9", cpu);
        params.put("v10", batteryPercent + "%");
        params.put("v11", cpuUtil.getTopTime() + "");
        params.put("v20", util.getDefaultCode());

        TCUManager3.getInstance().trackGeneric(params);
    }

    /**
     * Clears queryProcessDone before scanning, so the tap path waits for this scan rather than an
     * older one.
     */
    class MyThreadForProcessinfo extends Thread {
        @Override
        public void run() {
            
            queryProcessDone = false;
            queryProcessInfo();
        }
    }

    /**
     * Runs on a worker thread. Builds one AppInfo per background process, with its memory in MB
     * and with the label and icon of its installed app, or the process name and a placeholder icon
     * when none matches. Returns early, with adapter null and queryProcessDone false, once
     * backFlag is cleared.
     */
    public void queryProcessInfo() {

        adapter = null;
        Log.e("----queryAppInfo", "queryAppInfo");

        // Kept in runningTasks so startResultActivity can compare the count before and after the
        // clean.
        runningTasks = am.getRunningAppProcesses();
        mlistAppInfo = new ArrayList<AppInfo>();

        // 获得 PackageManager，用于获取应用信息
        PackageManager pm = this.getPackageManager();

        PackageInfo pInfo = new PackageInfo(this);
        Log.e("----queryAppInfo", "queryAppInfo2");

        int[] pids = new int[1];
            if(mlistAppInfo != null){
            mlistAppInfo.clear();
            for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningTasks.iterator(); iterator.hasNext();) {
                if(!backFlag){
                    return;
                }
                ActivityManager.RunningAppProcessInfo reInfo = iterator.next();

                // 应用不回收
                String processName=reInfo.processName;
                
                // Skips this app's own process and any process whose name contains "launcher".
                if(processName.equals("mobi.evnevik.android.phoneboostzzzz")){
                    continue;
                }
                if(processName.contains("launcher")){
                    Log.e("==================",processName);
                    continue;
                }
                
                // 正在运行的程序
                if (reInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // Only processes whose importance value is above foreground, meaning less
                    // important, reach here.
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPkgName(processName);
                    

                    ApplicationInfo applicationInfo = pInfo.getInfo(processName);

                    if (applicationInfo != null) {
                        appInfo.setAppName(applicationInfo.loadLabel(pm).toString());
                        appInfo.setAppIcon(applicationInfo.loadIcon(pm));
                    } else {
                        appInfo.setAppName(processName);
                        appInfo.setAppIcon(getApplicationContext().getResources().getDrawable(R.drawable.appnoicon));
                    }
                    
                    // 根据进程 id 获取应用占用的内存
                    pids[0] = reInfo.pid;
                    // Total PSS comes in KB, so 51200 becomes 50.0 MB; pids is reused with one
                    // entry per call.
                    appInfo.setAppMemorySize(am.getProcessMemoryInfo(pids)[0].getTotalPss() / 1024.0F);
                    mlistAppInfo.add(appInfo);
                }
            }
        }

        // The flag is set only after the adapter exists, so the tap path never finds the flag set
        // with a null adapter from this scan.
        adapter = new ApplicationInfoAdapter(MainActivity.this, mlistAppInfo, screenHeight,screenWidth);
        queryProcessDone = true;
    }

    /**
     * Records the process count, kill delay, CPU and clean timer, then starts the kill loop after
     * processShowTime ms.
     */
    class MyThreadForCleanProcess extends Thread {
        @Override
        public void run() {
            delayTime = 5;
            util.setProcessCount(mlistAppInfo.size());
            util.setKillDelay(delayTime);
            util.startCleanTimer(processShowTime);
            util.setCpuUsage(cpu);
            Log.e("----MyThreadForCleanProcess", "delayTime " + delayTime
                    + "   mlistAppInfo.size() " + mlistAppInfo.size() + "   "
                    + SystemClock.elapsedRealtime());
            handlerForCleanProcess.sendMessageDelayed(
                    handlerForCleanProcess.obtainMessage(1), processShowTime);
            
        }
    }

    /**
     * Starts the row slide-out loop after the same processShowTime delay as the kill loop, so both
     * run side by side.
     */
    class MyThreadForCleanProcessAnimation extends Thread {
        @Override
        public void run() {
            handlerForCleanProcessAnimation.sendMessageDelayed(handlerForCleanProcessAnimation.obtainMessage(1), processShowTime);
            
        }
    }
    /**
     * Kill loop on the main thread: each message shows the next name, advances the progress
     * drawing, kills that package and schedules itself delayTime ms later. With three apps the
     * kills happen near 200, 205 and 210 ms and the result screen opens near 215 ms; with an empty
     * list it opens on the first message.
     */
    private Handler handlerForCleanProcess = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (killProcessCount < mlistAppInfo.size()) {

                textViewCleanName.setText(mlistAppInfo.get(killProcessCount).getAppName());

                mainCleanPaintview.setRectfFrontSize();
                Log.e("-----",
                        killProcessCount + "  " + mlistAppInfo.size() + "   "
                                + SystemClock.elapsedRealtime());
                
                am.killBackgroundProcesses(mlistAppInfo.get(killProcessCount).getPkgName());

                Log.e("-----",
                        killProcessCount + "  " + mlistAppInfo.size() + "   "
                                + SystemClock.elapsedRealtime());

                killProcessCount++;

                handlerForCleanProcess
                        .sendMessageDelayed(
                                handlerForCleanProcess.obtainMessage(1),
                                delayTime);

            } else {
                startResultActivity();
            }

        }
    };

    /**
     * Slides out one list row every 100 ms, in the order of the adapter's animation list, and
     * stops once every row in that list has been animated.
     */
    private Handler handlerForCleanProcessAnimation = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            adapter.getViewEnble = false;
            if (killProcessAnimation < adapter.getAnimationListView().size()) {
                deleteCell(adapter.getAnimationListView().get(
                        killProcessAnimation));
                killProcessAnimation++;
                handlerForCleanProcessAnimation.sendMessageDelayed(
                        handlerForCleanProcessAnimation.obtainMessage(1), 100);

            }

        }
    };
    
    /**
     * Starts an 800 ms slide-out on one row; its listener callbacks do nothing.
     */
    private void deleteCell(final View v ) {
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
        MainActivity.animHideShowView(v, al,0, false, 800);
    }
    
    /**
     * Builds an animation that shifts the view left by width times progress while keeping its
     * width; e.g. width 720 at progress 0.5 lays it out from -360 to 360. The frame at progress 1
     * is skipped, so the view stays where the previous frame put it.
     */
    public static void animHideShowView(final View v,
            Animation.AnimationListener animationListener,
            final int measureHeight, final boolean show, int ainmTime) {
        // Width is captured once at the start, so every frame measures its shift against the same
        // width.
        final int width = v.getWidth();

        // slides the view out to the left
        Animation ani = new Animation() {
            protected void applyTransformation(float interpolatedTime,
                    Transformation t) {
                if (interpolatedTime != 1) {
                    int translateValue = (int) (width * interpolatedTime);
                    int left = width - translateValue;
                    v.layout(-translateValue, v.getTop(), left, v.getBottom());
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }

        };

        if (animationListener != null) {
            ani.setAnimationListener(animationListener);
        }
        ani.setDuration(ainmTime);
        v.startAnimation(ani);
    }

    /**
     * Runs on the main thread; stores the battery percent for sendParams and writes an estimated
     * remaining time to the time tile.
     */
    private class BatteryReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {  
                // Read as floats so the division keeps the fraction, e.g. level 50 of scale 100
                // gives 0.5 and 50%.
                float current = intent.getExtras().getInt("level");
                float total = intent.getExtras().getInt("scale");  
                float percent=current/total;
                batteryPercent = (int) (percent * 100);
                    Log.e("=----BatteryReceiver","batteryPercent" + batteryPercent + "current:"+current );
                    String text;
                
                    // A level of 0 shows a fixed 10-minute text instead of an estimate.
                    if(current==0){
                        text="10"+getResources().getString(R.string.result_center_text_time_unit_minute);
                    }else{
                        // The estimate takes 26 hours at full charge, in minutes; 0.5 gives 780
                        // minutes, shown as "13h 0m".
                        int time = (int) (26 * percent * 60);
                        int timeHour = time/60;
                        int timeMinute = time - timeHour * 60;
                        if(timeHour>0){
                            text = timeHour + "h " + timeMinute + "m";
                        }else{
                            text =  timeMinute + "m";
                        }
                    }
                    // The time text is left unchanged while a clean runs.
                    if (!clickToClean) {
                    textView_time.setText(text);
                    }
            }
        }  
    }

    /**
     * Computes the results of the clean, clears clickToClean and opens ShowResult with
     * preformatted strings.
     */
    private void startResultActivity() {
        Log.e("-----", mlistAppInfo.size() + " 清理完成了，准备跳转  ");
        processesNum=runningTasks.size();
        // Process count before the clean minus the count now, as an absolute value.
        processesNum=Math.abs(processesNum-am.getRunningAppProcesses().size());
        
        // Freed memory is the absolute change from the reading taken at the tap.
        availMem = Math.abs(util.getMemory() - availMem);

        String stringMem;
        String stringTime;
        String stringSpeed;
            // Same GB rule as setTextContent, e.g. 2048 gives "2.00 GB".
            if (availMem > 1024) {
                float cleanMem = availMem / 1024.0F;
                DecimalFormat df = new DecimalFormat("###.00");

                stringMem = df.format(cleanMem) + " GB";
            } else {
                
                stringMem = availMem + " MB";
            }
            
            float cleanMemPercent=availMem/util.getMemoryTotal();
            // Gained time: a freed fraction f above 0.5 gives one hour plus (f - 0.5) * 120
            // minutes, e.g. 0.75 gives one hour 30 minutes; otherwise it is 120 * f minutes. The
            // non-Chinese text puts spaces between number and unit.
            if(cleanMemPercent>0.5){
                if(isCN){
                    stringTime = "1" + getResources().getString(R.string.result_center_text_time_unit_hour)+
                            (int)((cleanMemPercent-0.5)*120)+getResources().getString(R.string.result_center_text_time_unit_minute);
                }else{
                    stringTime = "1" + getResources().getString(R.string.result_center_text_time_unit_hour)+" "+
                            (int)((cleanMemPercent-0.5)*120)+" "+getResources().getString(R.string.result_center_text_time_unit_minute);
                }
                
            }else{
                if(isCN){
                    stringTime = (int)(120*cleanMemPercent)+getResources().getString(R.string.result_center_text_time_unit_minute);
                }else{
                    stringTime = (int)(120*cleanMemPercent)+" "+getResources().getString(R.string.result_center_text_time_unit_minute);
                }
                
            }
            // Speed figure: the total minus the current reading plus the freed amount, divided by
            // the total minus the current reading, as a percent truncated to an integer.
            float speedFloat = (util.getMemoryTotal() - util.getMemory() + availMem) / (util.getMemoryTotal() - util.getMemory()) * 100.0F;
            stringSpeed = (int)speedFloat+"%";
            
            
        
        // Cleared before leaving, so the next onResume shows the normal screen and the waiting
        // stats thread can send.
        clickToClean=false;
        Intent intent = new Intent(MainActivity.this, ShowResult.class);
        intent.putExtra("processesNum", processesNum+getResources().getString(R.string.result_center_text_porcess_unit));
        intent.putExtra("memoryNum", stringMem);
        intent.putExtra("time", "+"+stringTime);
        intent.putExtra("speed", stringSpeed);

        startActivity(intent);
    }

    /**
     * Posts a readiness check 20 ms later; together with handlerForClickListen this polls until
     * the scan ends.
     */
    class MyThreadForClickListen extends Thread {
        @Override
        public void run() {
            handlerForClickListen.sendMessageDelayed(
                    handlerForClickListen.obtainMessage(1), 20);
        }
    }

    private Handler handlerForClickListen = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Hands the finished adapter to the list and the progress drawing, then starts the
            // kill loop and the row animations together.
            if (queryProcessDone) {
                mainCleanPaintview.setProcessTotalNum(adapter.getCount());
                listViewClean.setAdapter(adapter);

                MyThreadForCleanProcess cleanProcess = new MyThreadForCleanProcess();
                cleanProcess.start();
                
                MyThreadForCleanProcessAnimation animation = new MyThreadForCleanProcessAnimation();
                animation.start();
                
            } else {
                // process list not ready yet, poll again
                MyThreadForClickListen thread = new MyThreadForClickListen();
                thread.start();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_clickToClean:
            // Counts the clean for the stats.
            util.countClean();
            // Snapshot used later to compute the freed memory.
            availMem = util.getMemory();
            clickToClean = true;
            // Reset so a new clean starts from the first process and the first row.
            killProcessCount = 0;
            killProcessAnimation = 0;
            setViewHidingClean();
            // Stops the refresh loop; handler also refuses to restart it while clickToClean is
            // true.
            handler.removeMessages(1);
            MyThreadForClickListen threadClick = new MyThreadForClickListen();
            threadClick.start();
            
            // Starts the stats thread now; it waits until the clean ends before sending.
            MyThreadForParams forParams = new MyThreadForParams();
            forParams.start();
            
            break;
        default:
            break;
        }

    }

    /**
     * No action is taken on this state change.
     */
    @Override
    public void onCKUStateChanged(LocalADShowControls adshowControls, boolean notify) {
    }
    /**
     * Keeps the refresh loop going only while the activity is in the foreground and no clean runs.
     * A tick thread may post after onStop or onClick removed message 1; such a tick, or one that
     * finds another tick already pending, ends there, so one loop runs at a time.
     */
    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(backFlag && !clickToClean && !hasMessages(1)){
                MyThreadForText thread = new MyThreadForText();
                thread.start();
                // Refreshes on the main thread while the new tick thread reads CPU for the next
                // tick.
                setTextContent();
            }
        }
        
    };
}
