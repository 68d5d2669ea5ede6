/*
 * Builds a screen made of a generated title bar above a body view supplied by a subclass, and runs
 * either as an ordinary activity or inside a host activity passed in through setActivity. The
 * hosted mode, flagged by mStartFromToolbox, decides three things: whether lifecycle calls reach
 * the Activity superclass, which window's display size sizes the title bar, and whether title-bar
 * images come from packaged drawables or from files under the app's files directory. Title-bar
 * clicks go through one shared listener that dispatches on view id to the back, share, feedback or
 * help action, and those actions read their texts from getStringArray.
 */
package com.tellatra.soundmeter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public abstract class BaseActivity extends Activity {

	/**
	 * Colors are packed ARGB; the separator width is used as raw pixels, while the text size goes
	 * through setTextSize and so is in scaled pixels.
	 */
	static final int SCREEN_BACKGROUND = 0xFF292929;
	static final int TITLEBAR_BACKGROUND = 0xFF1E1E1E;
	static final int TITLEBAR_TEXT_SIZE = 24;
	static final int TITLEBAR_TEXT_COLOR = 0xFF0099FF;
	static final int TITLEBAR_LINE_SEPARTOR_WIDTH = 3;
	static final int TITLEBAR_LINE_SEPARTOR_COLOR = 0xFF6B6B6B;
	static final int TITLEBAR_ITEM_MARGIN = 10;
	static final String TITLEBAR_IMG_SHARE = "titlebar_share.png";
	static final String TITLEBAR_IMG_FEEDBACK = "titlebar_feedback.png";
	static final String TITLEBAR_IMG_HELP = "titlebar_help.png";
	static final String TITLEBAR_IMG_BACK = "titlebar_back.png";

	/**
	 * View ids given to title-bar children; the click listener switches on these values and
	 * RelativeLayout RIGHT_OF rules use them as anchors.
	 */
	static final int ID_BTN_BACK = 4097;
	static final int ID_BTN_SHARE = 4098;
	static final int ID_BTN_FEEDBACK = 4099;
	static final int ID_BTN_HELP = 4100;
	static final int ID_BTN_HELP_BT = 4101;
	/**
	 * Key under which the hosted flag is read back from the saved-instance bundle in onCreate.
	 */
	static final String EXTRA_START_FROM_TOOLBOX = "KEY_START_FROM_OTHER_ACTIVITY";

	/**
	 * False means this activity is its own host; true means views and intents go through
	 * mHostActivity and the Activity superclass lifecycle calls are skipped.
	 */
	protected boolean mStartFromToolbox = false;
	/**
	 * Every view is created with, and every intent is started from, this activity; when hosted it
	 * must be set through setActivity before onCreate, otherwise onCreate works with a null host.
	 */
	protected Activity mHostActivity;
	protected boolean mIsLangChinese;
	protected LinearLayout mContainer;
	
	public void setActivity(Activity activity){
		mHostActivity = activity;
	}

	/**
	 * Entries are read by index: 0 app name (title and help), 1 help text, 2 app description, 3
	 * share subject, 4 share text, 5 feedback URI; so the array needs at least six entries.
	 */
	public abstract String[] getStringArray();
	public abstract View getLayoutBody();
	public abstract String getPluginApkname();
	/**
	 * pluginOnCreate runs after the content view is set; pluginOnResume and pluginOnPause run
	 * before the superclass calls.
	 */
	public abstract void pluginOnCreate();
	public abstract void pluginOnResume();
	public abstract void pluginOnPause();


	/**
	 * Standalone, returns the packaged drawable of the same name; hosted, decodes the file from
	 * this app's files directory under the folder named by getPluginApkname and rescales its
	 * density for the screen.
	 */
	protected final Drawable decodeBitmap(Context context, boolean startFromToolbox, String filename) {
		if (startFromToolbox == false) {
			// The name must contain a dot: "titlebar_back.png" becomes "titlebar_back" for the R
			// lookup, while a name with no dot makes substring(0, -1) throw.
			int lastDotIdx = filename.lastIndexOf(".");
			String filenameWithoutExtension = filename.substring(0,lastDotIdx);
			int id = ResourceIdHelper.getResourceId(context,
					"drawable", filenameWithoutExtension);
			return context.getResources().getDrawable(id);
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			int screenDensity = dm.densityDpi;
			String appFilesDir = context.getFilesDir().getAbsolutePath();
			BitmapDrawable drawable = new BitmapDrawable(context
					.getResources(), BitmapFactory.decodeFile(appFilesDir
					+ "/" + getPluginApkname()
					+ "/res/drawable-xhdpi/" + filename));

			// Scale the image density relative to a 240 dpi baseline
			int density = drawable.getBitmap().getDensity();
			// Example: an image decoded at density 320 on a 480 dpi screen gets 320 * 480 / 240 =
			// 640 as its target density.
			density = density * screenDensity / 240;
			drawable.setTargetDensity(density);
			return drawable;
		}

	}
	
public final void onGoBack() {
		
		// Finishes the host, which is this activity itself when standalone.
		mHostActivity.finish();
	}

	public final void jumpFeedBack() {

		// Opens entry 5 of the string array as a URI with ACTION_VIEW.
		mHostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse(getStringArray()[5])));

	}

	public final void jumpShare() {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Shares entries 3 and 4 as subject and body of a text message.
		shareIntent.setType("text/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				getStringArray()[3]);
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				getStringArray()[4]);
		mHostActivity.startActivity(shareIntent);
	}

	public final void jumpHelp() {
		int width, height;
		// Measures the window of whichever activity is showing the screen, so the help receiver
		// gets the matching size.
		if (mStartFromToolbox) {
			width = mHostActivity.getWindowManager()
					.getDefaultDisplay().getWidth();
			height = mHostActivity.getWindowManager()
					.getDefaultDisplay().getHeight();
		} else {
			width = this.getWindowManager().getDefaultDisplay().getWidth();
			height = this.getWindowManager().getDefaultDisplay().getHeight();
		}

		Intent intent = new Intent();
		intent.setAction("tooxbox.action.JUMP_HELP");
		intent.putExtra("helpText", getStringArray()[1]);
		intent.putExtra("appName", getStringArray()[0]);
		intent.putExtra("appDescribe", getStringArray()[2]);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		// Delivered as a broadcast rather than started as an activity, so this method does not
		// wait for or check any receiver.
		mHostActivity.sendBroadcast(intent);
	}

	
	/**
	 * Sizes are scaled from a 450 x 800 design grid: on a 900 x 1600 display the bar is 65 * 1600
	 * / 800 = 130 px tall and the back image 50 * 900 / 450 = 100 px wide. Integer division
	 * truncates, so fractional pixels are dropped.
	 */
	protected View getLayoutTitleBar() {

		int width, height;
		if (mStartFromToolbox) {
			width = mHostActivity.getWindowManager()
					.getDefaultDisplay().getWidth();
			height = mHostActivity.getWindowManager()
					.getDefaultDisplay().getHeight();
		} else {
			width = this.getWindowManager().getDefaultDisplay().getWidth();
			height = this.getWindowManager().getDefaultDisplay().getHeight();
		}

		RelativeLayout titleBar = new RelativeLayout(mHostActivity);
		titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				65 * height / 800));
		titleBar.setBackgroundColor(TITLEBAR_BACKGROUND);

		
		ImageView btnBack = new ImageView(mHostActivity);
		btnBack.setId(ID_BTN_BACK);
		btnBack.setOnClickListener(mTitleBarOnClickListener);
		btnBack.setBackgroundDrawable(decodeBitmap(
				mHostActivity, mStartFromToolbox, TITLEBAR_IMG_BACK));
		
		RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(
				50 * width / 450, 38 * height / 800);
		lpBtnBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lpBtnBack.leftMargin = 12 * width / 450;
		btnBack.setLayoutParams(lpBtnBack);
	
		ImageView titleBarLineSepartor1 = new ImageView(mHostActivity);
		titleBarLineSepartor1.setId(ID_BTN_HELP_BT);
		titleBarLineSepartor1.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		RelativeLayout.LayoutParams titleBarLineSepartor1Ly = new RelativeLayout.LayoutParams(
				TITLEBAR_LINE_SEPARTOR_WIDTH, 45 * height / 800);
		titleBarLineSepartor1Ly.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		// Placed right of the back image, which is why btnBack gets its id before the layout is
		// built.
		titleBarLineSepartor1Ly.addRule(RelativeLayout.RIGHT_OF, ID_BTN_BACK);
		titleBarLineSepartor1Ly.leftMargin = 12 * width / 450;
		titleBarLineSepartor1Ly.rightMargin = 12 * width
				/ 450;
		titleBarLineSepartor1.setLayoutParams(titleBarLineSepartor1Ly);

		TextView titleBarText = new TextView(mHostActivity);
		titleBarText.setTextColor(TITLEBAR_TEXT_COLOR);
		titleBarText.setText(getStringArray()[0]);
		titleBarText.setTextSize(TITLEBAR_TEXT_SIZE);


		RelativeLayout.LayoutParams lpTitleBarText = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTitleBarText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lpTitleBarText.addRule(RelativeLayout.RIGHT_OF, ID_BTN_HELP_BT);
		titleBarText.setLayoutParams(lpTitleBarText);
		ImageView titleBarLineSepartor2 = new ImageView(mHostActivity);
		titleBarLineSepartor2.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		titleBarLineSepartor2.setLayoutParams(new ViewGroup.LayoutParams(
				TITLEBAR_LINE_SEPARTOR_WIDTH, 45 * height / 800));

		ImageView btnHelp = new ImageView(mHostActivity);
		btnHelp.setId(ID_BTN_HELP);
		btnHelp.setBackgroundDrawable(
				decodeBitmap(mHostActivity,
						mStartFromToolbox, TITLEBAR_IMG_HELP));
		// LinearLayout params because the help, share and feedback images sit in btnContainer
		// rather than directly in the RelativeLayout.
		LinearLayout.LayoutParams lpBtnHelp = new LinearLayout.LayoutParams(
					18 * width / 450, 26 * height / 800);
		lpBtnHelp.leftMargin = 12 * width / 450;
		lpBtnHelp.rightMargin = 12 * width / 450;
		btnHelp.setLayoutParams(lpBtnHelp);

		ImageView btnShare = new ImageView(mHostActivity);
		btnShare.setId(ID_BTN_SHARE);
		btnShare.setBackgroundDrawable(
				decodeBitmap(mHostActivity,
						mStartFromToolbox, TITLEBAR_IMG_SHARE));
		LinearLayout.LayoutParams lpBtnShare = new LinearLayout.LayoutParams(
					26 * width / 450, 26 * height / 800);
		lpBtnShare.leftMargin = 12 * width / 450;
		lpBtnShare.rightMargin = 12 * width / 450;
		btnShare.setLayoutParams(lpBtnShare);
		btnShare.setOnClickListener(mTitleBarOnClickListener);

		ImageView btnFeedback = new ImageView(mHostActivity);
		btnFeedback.setId(ID_BTN_FEEDBACK);
		btnFeedback.setBackgroundDrawable(
				decodeBitmap(mHostActivity,
						mStartFromToolbox, TITLEBAR_IMG_FEEDBACK));
		LinearLayout.LayoutParams lpBtnFeedback = new LinearLayout.LayoutParams(
					26 * width / 450, 26 * height / 800);
		lpBtnFeedback.leftMargin = 12 * width / 450;
		lpBtnFeedback.rightMargin = 12 * width / 450;
		btnFeedback.setLayoutParams(lpBtnFeedback);
		btnFeedback.setOnClickListener(mTitleBarOnClickListener);

		// Help clicks come from this button, whose background is made fully transparent and which
		// is pinned to the bar's right edge; btnHelp itself gets no listener.
		Button helpBt = new Button(mHostActivity);
		helpBt.setId(ID_BTN_HELP_BT);
		helpBt.getBackground().setAlpha(0);
		RelativeLayout.LayoutParams helpBtLp = new RelativeLayout.LayoutParams(
				45 * width / 450, 55 * height / 800);
		helpBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		helpBtLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		helpBt.setLayoutParams(helpBtLp);
		helpBt.setOnClickListener(mTitleBarOnClickListener);

		LinearLayout.LayoutParams lpBtnContainer = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

		
		LinearLayout btnContainer = new LinearLayout(mHostActivity);
		// Right-aligned so the separator and the share, feedback and help images line up against
		// the bar's right edge in the order they are added.
		btnContainer.setGravity(Gravity.RIGHT | Gravity.CENTER);
		
		btnContainer.setLayoutParams(lpBtnContainer);
		btnContainer.setOrientation(LinearLayout.HORIZONTAL);
		btnContainer.addView(titleBarLineSepartor2);
		btnContainer.addView(btnShare);
		btnContainer.addView(btnFeedback);
		btnContainer.addView(btnHelp);

		// Children draw in the order added, so btnContainer, added last and sized to fill the bar,
		// draws above the others.
		titleBar.addView(helpBt);
		titleBar.addView(btnBack);
		titleBar.addView(titleBarLineSepartor1);
		titleBar.addView(titleBarText);
		titleBar.addView(btnContainer);

		return titleBar;

	}

	private View.OnClickListener mTitleBarOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Only back, feedback, share and the transparent help button lead to actions; any
			// other id, including ID_BTN_HELP, reaches default and is ignored.
			switch (view.getId()) {
			case ID_BTN_BACK: {
				onGoBack();
				break;
			}
			case ID_BTN_FEEDBACK: {
				jumpFeedBack();
				break;
			}
			case ID_BTN_SHARE: {
				jumpShare();
				break;
			}
			case ID_BTN_HELP_BT: {
				jumpHelp();
				break;
			}
			default:
				break;
			}

		}

	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without saved state the flag keeps its current value, which starts as false.
		if (savedInstanceState != null) {

			mStartFromToolbox = savedInstanceState.getBoolean(
					EXTRA_START_FROM_TOOLBOX, false);
		}


		Locale thisLocale = Locale.getDefault();
		String lang = thisLocale.getLanguage();
		// Compares only the language code, so any zh locale, whatever its region, sets the flag.
		mIsLangChinese = lang.equals("zh");

		// When hosted by the toolbox, the host activity drives the lifecycle
		if (mStartFromToolbox == false) {
			mHostActivity = this;
			super.onCreate(savedInstanceState);
		}
		// The content view, and with it the subclass body from getLayoutBody, is built before
		// pluginOnCreate runs.
		mHostActivity.setContentView(getContentView());
		pluginOnCreate();
	}
	
	

	protected View getContentView() {
		// The container is created once and reused, but each call adds another title bar and body
		// to it.
		if (mContainer == null) {
			mContainer = new LinearLayout(mHostActivity);
		}
		mContainer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mContainer.setBackgroundColor(SCREEN_BACKGROUND);

		mContainer.setOrientation(LinearLayout.VERTICAL);
		mContainer.addView(getLayoutTitleBar());
		mContainer.addView(getLayoutBody());
		return mContainer;

	}



	@Override
	public void onResume() {
		// The plugin callback runs first; the superclass is only called when this activity is
		// standalone.
		pluginOnResume();
		if (mStartFromToolbox == false) {
			super.onResume();
		}
	}

	@Override
	public void onPause() {
		// Same order as in onResume: plugin first, superclass only when standalone.
		pluginOnPause();

		if (mStartFromToolbox == false) {
			super.onPause();
		}
	}
	
	

}
