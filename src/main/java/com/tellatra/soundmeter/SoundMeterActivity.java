/*
 * Builds a sound level meter screen as a plugin page and refreshes it once a second with readings
 * from dbUtil.takeDB. getLayoutBody creates every view in a RelativeLayout whose sizes and margins
 * scale the screen against a 450-wide, 800-tall reference. pluginOnCreate must run first to create
 * the Handler. pluginOnResume then starts a self-reposting runnable that writes the current value,
 * the state text, the highest reading and the lowest positive reading. pluginOnPause stops that
 * chain and calls dbUtil.removeDB; the max and min fields are never reset, so they carry over
 * across pause and resume.
 */
package com.tellatra.soundmeter;

import android.graphics.Color;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatra.soundmeter.util.TextUtil;
import com.tellatra.soundmeter.util.dbUtil;

import java.text.DecimalFormat;

public class SoundMeterActivity extends BaseActivity{
    private RelativeLayout layout;
    private ImageView bg;
    private TextView nowText;
    private Handler handler;
    /**
     * Starts at 0, so the first reading above 0 becomes the maximum; it is only ever raised.
     */
    private double max_value;
    /**
     * A value of 0 means no minimum has been recorded yet; the runnable relies on this sentinel.
     */
    private double min_value;
    private TextView maxText;
    private TextView minText;
    private TextView minTextValue;
    private TextView maxTextValue;
    private TextView stateText;
    private TextView nowDBText;
    
    /**
     * These ids let RelativeLayout rules such as BELOW, ALIGN_LEFT and ALIGN_RIGHT refer to
     * sibling views, so each must be unique within the layout.
     */
    static final int ID_BG = 0x1001;
    static final int ID_NOWTEXT = 0x1002;
    static final int ID_LINESEPARTOR = 0x1003;
    static final int ID_MINTEXTVALUE = 0x1004;
    static final int ID_MAXTEXTVALUE = 0x1005;
    
    public static boolean hasToast = false;
    
	private static String CURR_APK_NAME = "soundmeter";
    /**
     * getStringArray fills this with one of the two arrays below, which list the same kinds of
     * entries in the same order so they line up position by position.
     */
    private String[] STRING = {};

    private static String[] MYSTRING_EN = {
        "SoundMeter",
        "Start the tool to see the loudness of the sounds in your environment. The tool displays the current db value as well as the lowest and highest that was recorded.",
        "Noise pollution is a serious problem. Too much noise over long periods of time can damage your hearing and lead to stress. Use this tool to check your surroundings, and then take action to lower the noise.",
        "APP Share",
        "Using sound level meter allows you to know the surrounding noise decibels, far from noise, protection of physical and mental health. Download:http://en.apps.example/soft/detail/151?stype1=toolboxshare&stype2=plugin_soundmeter",
        "http://en.apps.example/feedback?stype1=feedback_20&stype2=plugin_soundmeter",
	};
    private static String[] MYSTRING_CN = {
        "噪音计",
        "打开噪音计，中间的圆环中显示当前分贝值，左下角最小值，右下角最大值。最上部分文字显示当前分贝所属级别",
        "噪音会损害听力，使人焦躁，影响身心健康。使用噪音计能让你清楚知道身边的噪音分贝，远离噪音，保护身心健康",
        "安卓应用分享",
        "使用噪音计能让你清楚知道身边的噪音分贝，远离噪音，保护身心健康。点击下载：http://cn.apps.example/soft/detail/480?stype1=toolboxshare&stype2=plugin_soundmeter",
        "http://cn.apps.example/feedback?stype1=feedback_20&stype2=plugin_soundmeter",
    };
		
    @Override
	public View getLayoutBody() {
        // When started from the toolbox, the host activity's window manager supplies the display;
        // otherwise this activity's own window manager does.
        final Display display;
        if (mStartFromToolbox) {
            display = mHostActivity.getWindowManager().getDefaultDisplay();
        } else {
            display = getWindowManager().getDefaultDisplay();
        }
        // All margins and sizes below are ratios of these pixel sizes; on a 480x800 screen the
        // ring is 360*480/450 = 384 px square and sits 145*800/800 = 145 px from the top.
        final int width = display.getWidth();
        final int height = display.getHeight();
        int bgwidth = 360;
        
    	layout = new RelativeLayout(mHostActivity);
        layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        layout.setBackgroundColor(Color.WHITE);
        
        bg = new ImageView(mHostActivity);
        bg.setId(ID_BG);
        bg.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg.png"));
        bg.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Only an exact 240x320 screen gets the smaller factor, giving a ring of 320*240/450 = 170
        // px after integer division instead of 192.
        if (width == 240 && height == 320) {
            bgwidth = 320;
        }
        // Width and height use the same expression, so the ring image is always square.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((bgwidth * width) / 450, (bgwidth * width) / 450);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.topMargin = (145 * height) / 800;
        
        layout.addView(bg, lp);
        
        stateText = new TextView(mHostActivity);
        stateText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        stateText.setText("NORMAL");
        stateText.setTextSize(32);
        stateText.setTextColor(Color.rgb(0x40,0x40,0x40));
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The state text sits at 50/800 of the height, above the ring, which starts at 145/800.
        textLp.topMargin = (50 * height) / 800;
        
        layout.addView(stateText, textLp);
        
        nowText = new TextView(mHostActivity);
        nowText.setId(ID_NOWTEXT);
        nowText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nowText.setTextSize(90);
        nowText.setTextColor(Color.rgb(0x40,0x40,0x40));
        RelativeLayout.LayoutParams stateLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        stateLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The big number sits at 240/800 of the height, inside the ring area.
        stateLp.topMargin = (height * 240) / 800;
        layout.addView(nowText,stateLp);
        
        nowDBText = new TextView(mHostActivity);
        nowDBText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nowDBText.setText("dB");
        
        nowDBText.setTextColor(Color.rgb(0x72, 0x49, 0x98));
        nowDBText.setTextSize(26);
        RelativeLayout.LayoutParams dbLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dbLp.addRule(RelativeLayout.BELOW, ID_NOWTEXT);
        dbLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // A negative top margin pulls the dB label up into the space under the number, for example
        // -20 px on an 800-tall screen.
        dbLp.topMargin = -(height * 20) / 800;
        
        
        layout.addView(nowDBText,dbLp);
        
        
        //底部背景
        RelativeLayout bottomLy = new RelativeLayout(mHostActivity);
        bottomLy.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        
        RelativeLayout.LayoutParams bottomLineLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        bottomLineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        
        // The bottom gap depends on exact screen sizes: 320x480 gives 480*10/800 = 6 px, 240x320
        // gives 320*5/800 = 2 px, and any other size uses 50/800, for example 50 px on an 800-tall
        // screen.
        if (width == 320 && height == 480) {
            bottomLineLp.bottomMargin = (height * 10) / 800;
        } else if (width == 240 && height == 320) {
            bottomLineLp.bottomMargin = (height * 5) / 800;
        } else {
            bottomLineLp.bottomMargin = (height * 50) / 800;
        }
        
        View lineSepartor = new View(mHostActivity);
        lineSepartor.setId(ID_LINESEPARTOR);
        lineSepartor.setBackgroundColor(Color.rgb(0x59, 0x95, 0xd1));
        lineSepartor.setLayoutParams(new LayoutParams(4, LayoutParams.WRAP_CONTENT));
        // The separator is 4 px wide and 70/800 of the screen height tall, centred in the bottom
        // bar; the min and max columns are placed relative to its edges.
        RelativeLayout.LayoutParams sepaLayoutLp = new RelativeLayout.LayoutParams(4,(height * 70) / 800);
        sepaLayoutLp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        bottomLy.addView(lineSepartor,sepaLayoutLp);
        
        //最小值
        minTextValue = new TextView(mHostActivity);
        minTextValue.setId(ID_MINTEXTVALUE);
        minTextValue.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        minTextValue.setTextSize(45);
        minTextValue.setTextColor(Color.rgb(0x40,0x40,0x40));
        RelativeLayout.LayoutParams minValueLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // ALIGN_RIGHT plus a right margin of 80/450 of the width shifts the min value left of the
        // separator; the max value mirrors this with ALIGN_LEFT and a left margin.
        minValueLayout.addRule(RelativeLayout.ALIGN_RIGHT, ID_LINESEPARTOR);
        minValueLayout.rightMargin = ((80 * width) / 450);
        bottomLy.addView(minTextValue,minValueLayout);
        
        //MIN
        minText = new TextView(mHostActivity);
        minText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        minText.setText("MIN");
        minText.setTextSize(27);
        minText.setTextColor(Color.rgb(0x72, 0x49, 0x98));
        RelativeLayout.LayoutParams minTextLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        minTextLayout.addRule(RelativeLayout.ALIGN_RIGHT, ID_LINESEPARTOR);
        minTextLayout.addRule(RelativeLayout.BELOW,ID_MINTEXTVALUE);
        // A margin of 78 rather than 80 places the MIN label's right edge 2/450 of the width
        // further right than the value above it.
        minTextLayout.rightMargin = (78 * width) / 450;
        minTextLayout.topMargin = -(height * 12) / 800;
        bottomLy.addView(minText,minTextLayout);
        
        //maxValue
        maxTextValue = new TextView(mHostActivity);
        maxTextValue.setId(ID_MAXTEXTVALUE);
        maxTextValue.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        maxTextValue.setTextSize(45);
        maxTextValue.setTextColor(Color.rgb(0x40,0x40,0x40));
        RelativeLayout.LayoutParams maxValueLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        maxValueLayout.addRule(RelativeLayout.ALIGN_LEFT, ID_LINESEPARTOR);
        maxValueLayout.leftMargin = ((80 * width) / 450);
        bottomLy.addView(maxTextValue,maxValueLayout);
        
        //MAX
        maxText = new TextView(mHostActivity);
        maxText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        maxText.setText("MAX");
        maxText.setTextSize(27);
        maxText.setTextColor(Color.rgb(0x72, 0x49, 0x98));
        RelativeLayout.LayoutParams maxTextLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        maxTextLayout.addRule(RelativeLayout.ALIGN_LEFT, ID_LINESEPARTOR);
        maxTextLayout.addRule(RelativeLayout.BELOW,ID_MAXTEXTVALUE);
        maxTextLayout.leftMargin = (78 * width) / 450;
        maxTextLayout.topMargin = -(height * 12) / 800;
        bottomLy.addView(maxText,maxTextLayout);
        
        // bottomLineLp pins the whole min/max bar to the bottom of the page.
        layout.addView(bottomLy,bottomLineLp);
    			
		return layout;
	}
	
	/**
	 * Each run posts itself again, so one post starts a chain that continues until pluginOnPause
	 * removes the pending callback.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			 // The "#0" pattern prints whole numbers only, so 63.6 is shown as 64.
			 DecimalFormat formater = new DecimalFormat("#0");
			 double dbtemp = dbUtil.takeDB(mHostActivity);
	         nowText.setText(formater.format(dbtemp));
	         nowText.postInvalidate();
	         
	         // The reading is passed to TextUtil.setTextView together with stateText.
	         TextUtil.setTextView(stateText,dbtemp);
	         
	         // A strict comparison means a reading equal to the current maximum does not rewrite
	         // the label.
	         if(dbtemp > max_value)
	         {
	             max_value = dbtemp;
	             maxTextValue.setText(formater.format(max_value));
	             maxTextValue.postInvalidate();
	         }
	         // Only positive readings count, and min_value == 0 marks "unset": a first reading of
	         // 42 sets it, a later 38 replaces it, and a reading of 0 is ignored.
	         if(dbtemp > 0  && (dbtemp < min_value || min_value == 0))
	         {
	             min_value = dbtemp;
	             minTextValue.setText(formater.format(min_value));
	             minTextValue.postInvalidate();
	         }
	         // The next run is scheduled 1000 ms after this one finishes, so the period is one
	         // second plus the time this work takes.
	         handler.postDelayed(runnable, 1000);
		}
	};

    @Override
    public void pluginOnResume() {
    	// Requires pluginOnCreate to have created the handler; with a null handler this call would
    	// throw.
    	handler.post(runnable);
    }
    
    @Override
    public void pluginOnPause() {
    	// Drops any pending run so no further reading is taken while paused.
    	handler.removeCallbacks(runnable);
        dbUtil.removeDB();
    }
    
    @Override
    public void pluginOnCreate() {
    	// Handler() binds to the looper of the calling thread, so this must be the UI thread for
    	// the runnable's view updates to be valid.
    	handler = new Handler();
    }

    @Override
    public String[] getStringArray(){
        // mIsLangChinese, set in the base class, picks the Chinese or English array; the field is
        // reassigned on every call.
        if (mIsLangChinese) {
            STRING = MYSTRING_CN;
        } else {
            STRING = MYSTRING_EN;
        }
        return STRING;
    }

    @Override
    public String getPluginApkname() {
        return CURR_APK_NAME;
    }
}
