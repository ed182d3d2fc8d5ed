/*
 * Main menu screen. onCreate switches to fullscreen, starts the push and ad SDKs, picks the
 * background call by API level and seeds the preferences on first launch. It then lays out seven
 * buttons whose width, margins and text size come from the screen's pixel size and orientation.
 * Each button turns red when tapped and then opens a game, settings, help or about screen,
 * requests a rewarded video, or finishes. onResume rereads the "newGame" preference to enable or
 * grey out the restart button and resets every other button to black. It depends on the button
 * fields that onCreate assigned earlier in the lifecycle.
 */
package org.bramerex.unoplus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pushpole.sdk.PushPole;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusInitListener;
import ir.tapsell.plus.model.AdNetworkError;
import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

public class MainActivity extends Activity {

	/**
	 * Assigned in onCreate and read again in onResume and in the click listeners. The activity
	 * lifecycle runs onCreate before onResume, so they are set by then.
	 */
	private Button playButton, restartButton, settingsButton, helpButton, aboutButton, rewardVideoButton, exitButton;
	/**
	 * Copy of the "newGame" preference, refreshed on every onResume.
	 */
	private boolean newGame;
	/**
	 * Replaced with a new instance before each button, so every view gets its own width, margins
	 * and rule.
	 */
	RelativeLayout.LayoutParams lParams;
	
	/**
	 * Same per-position shift as in LockActivity. It is used only for the first-run
	 * "kartsImage110" value, and an input longer than the 20-entry key would throw.
	 */
	private String encodeStartValue(String code)
	{
		// shift key
		final int[] plus={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		final int CodeLenght=code.length();
		String encStr="";
		for(int i=0;i<CodeLenght;i++)encStr+=Character.toString((char)(code.charAt(i)+plus[i]));
		return encStr;
	}
	
	// scales a layout size to the screen width, divided by an orientation-dependent factor
	private int dpToPxWidth(float dp)
	{
		float densityDpi=getResources().getDisplayMetrics().densityDpi;
		float mulWidth=getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT?2.0F:0.0F;
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)mulWidth=3.3334F;
		float px = (dp * densityDpi)/DisplayMetrics.DENSITY_DEFAULT;
		float widthPixels=getResources().getDisplayMetrics().widthPixels;
		float widthInches=widthPixels/densityDpi;
		float scaledPx=px*widthInches/mulWidth;
		return Math.round(scaledPx);
	}
	
	// scales a layout size to the screen height, divided by an orientation-dependent factor
	private int dpToPxHeight(float dp)
	{
		float densityDpi=getResources().getDisplayMetrics().densityDpi;
		float mulHeight=getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT?3.3334F:0.0F;
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)mulHeight=2.0F;
		float px = (dp * densityDpi)/DisplayMetrics.DENSITY_DEFAULT;
		float heightPixels=getResources().getDisplayMetrics().heightPixels;
		float heightInches=heightPixels/densityDpi;
		float scaledPx=px*heightInches/mulHeight;
		return Math.round(scaledPx);
	}
	
	private void showCenteredToast(String msg)
	{
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        // A positive y offset moves the toast 100 px below the screen centre.
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
	}
	
	/**
	 * Writes the default settings only when "FIRSTRUN" is missing or true. Because "FIRSTRUN" is
	 * set to false in the same batch, later launches leave user changes alone. Readers must use
	 * the matching types: some numbers are stored as strings, such as "fPoints", and others as
	 * ints.
	 */
	private void initFirstRunPrefs() 
	{
		SharedPreferences loginCount;
		SharedPreferences.Editor editLoginCount;
		loginCount=PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		editLoginCount=loginCount.edit();
		boolean firstRun=loginCount.getBoolean("FIRSTRUN", true);
		if(firstRun)
		{
			editLoginCount.putString("fPoints", "200");
			editLoginCount.putString("yourName", "\u0634\u0645\u0627");
			editLoginCount.putString("cpu1Name", "\u0627\u0646\u062f\u0631\u0648\u06cc\u062f1");
			editLoginCount.putString("cpu2Name", "\u0627\u0646\u062f\u0631\u0648\u06cc\u062f2");
			editLoginCount.putString("cpu3Name", "\u0627\u0646\u062f\u0631\u0648\u06cc\u062f3");
			editLoginCount.putString("cpu4Name", "\u0627\u0646\u062f\u0631\u0648\u06cc\u062f4");
			editLoginCount.putString("cpu5Name", "\u0627\u0646\u062f\u0631\u0648\u06cc\u062f5");
			editLoginCount.putInt("farsh", 12);
			editLoginCount.putInt("poshtKart", 3);
			editLoginCount.putInt("rooyeKart", 0);
			editLoginCount.putInt("duration", 1);
			editLoginCount.putInt("music", 3);
			editLoginCount.putBoolean("soundMusic", true);
			editLoginCount.putBoolean("soundEffect", true);
			editLoginCount.putBoolean("newGame", true);
			// Same "dastBazi" key that LockActivity overwrites with an accepted lock code.
			editLoginCount.putString("dastBazi", "00000000000");
			editLoginCount.putBoolean("sFirst", true);
			editLoginCount.putBoolean("jarime2", true);
			editLoginCount.putBoolean("jayeze8", true);
			editLoginCount.putInt("tedad", 3);
			editLoginCount.putInt("seri", 1);
			editLoginCount.putInt("bibishah", 2);
			editLoginCount.putInt("level", 2);
			editLoginCount.putString("kartsImage110", encodeStartValue("ZERO"));
			editLoginCount.putBoolean("FIRSTRUN", false);
			// commit writes synchronously, so onResume already sees "newGame" as true on the first
			// launch, which disables restart.
			editLoginCount.commit();
		}
	}
	
	// like dpToPxWidth, converted to a text size in sp
	private int dpToSp(float dp)
	{
		float densityDpi=getResources().getDisplayMetrics().densityDpi;
		float mulWidth=getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT?2.0F:0.0F;
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)mulWidth=3.3334F;
		float px = (dp * densityDpi)/DisplayMetrics.DENSITY_DEFAULT;
		float widthPixels=getResources().getDisplayMetrics().widthPixels;
		float widthInches=widthPixels/densityDpi;
		float scaledPx=px*widthInches/mulWidth;
		float sp= scaledPx/getResources().getDisplayMetrics().scaledDensity;
		return Math.round(sp);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        PushPole.initialize(this, true);
        int currentApiVersion = Build.VERSION.SDK_INT;
        TapsellPlus.initialize(MainActivity.this,"YOUR_TAPSELL_PLUS_APP_KEY", new TapsellPlusInitListener() {
			@Override
			public void onInitializeSuccess(AdNetworks adNetworks) {
				Log.d("onInitializeSuccess", adNetworks.name());
			}

			@Override
			public void onInitializeFailed(AdNetworks adNetworks, AdNetworkError adNetworkError) {
				Log.e("onInitializeFailed", "ad network: " + adNetworks.name() + ", error: " + adNetworkError.getErrorMessage());
			}
		});
		TapsellPlus.setGDPRConsent(this,true);
		TapsellPlus.setDebugMode(Log.DEBUG);
        RelativeLayout mainLayout=(RelativeLayout) findViewById(R.id.activity_main);
        // View.setBackground only exists from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable instead.
        if(currentApiVersion<Build.VERSION_CODES.JELLY_BEAN)mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgrounduno));
        else mainLayout.setBackground(getResources().getDrawable(R.drawable.backgrounduno));
        initFirstRunPrefs();
        // Computed once and shared by all seven buttons.
        int buttonsFont=dpToSp(30);
        Typeface font = Typeface.createFromAsset(getAssets(), "font/BNaznnBd.ttf");
		restartButton = (Button) findViewById(R.id.buttonRestart);
	    lParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// All buttons share this width and left margin. Only the top margin changes, in steps of
		// 45 from 110 to 380 through dpToPxHeight, which stacks the buttons vertically.
		lParams.width=dpToPxWidth(210);
	    lParams.setMargins(dpToPxWidth(40),dpToPxHeight(110),0,0);
	    lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    restartButton.setLayoutParams(lParams);
		restartButton.setTypeface(font);
		restartButton.setTextSize(buttonsFont);
		restartButton.setGravity(Gravity.CENTER);
		restartButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	// The red colour marks the pressed button. onResume turns it back to black when
            	// the menu returns.
            	restartButton.setTextColor(Color.RED);
               	Intent intent = new Intent(MainActivity.this, PlayActivity.class);
               	// A "start" extra of 2 tells this button apart from the play button, which sends
               	// 1.
               	intent.putExtra("start", 2);
               	startActivity(intent);
            }
		});
		
		playButton = (Button) findViewById(R.id.buttonPlay);
	    lParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.width=dpToPxWidth(210);
	    lParams.setMargins(dpToPxWidth(40),dpToPxHeight(155),0,0);
	    lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    playButton.setLayoutParams(lParams);
		playButton.setTypeface(font);
		playButton.setTextSize(buttonsFont);
		playButton.setTextColor(Color.BLACK);
		playButton.setGravity(Gravity.CENTER);
		playButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	playButton.setTextColor(Color.RED);
               	Intent intent = new Intent(MainActivity.this, PlayActivity.class);
               	intent.putExtra("start", 1);
               	startActivity(intent);
            }
		});
		
		settingsButton = (Button) findViewById(R.id.buttonSettings);
	    lParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.width=dpToPxWidth(210);
	    lParams.setMargins(dpToPxWidth(40),dpToPxHeight(200),0,0);
	    lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    settingsButton.setLayoutParams(lParams);
		settingsButton.setTypeface(font);
		settingsButton.setTextSize(buttonsFont);
		settingsButton.setTextColor(Color.BLACK);
		settingsButton.setGravity(Gravity.CENTER);
		settingsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	settingsButton.setTextColor(Color.RED);
               	Intent intent = new Intent(MainActivity.this, SettingBaziActivity.class);
               	startActivity(intent);
            }
		});
		
		helpButton = (Button) findViewById(R.id.buttonRahnama);
	    lParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.width=dpToPxWidth(210);
	    lParams.setMargins(dpToPxWidth(40),dpToPxHeight(245),0,0);
	    lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    helpButton.setLayoutParams(lParams);
		helpButton.setTypeface(font);
		helpButton.setTextSize(buttonsFont);
		helpButton.setTextColor(Color.BLACK);
		helpButton.setGravity(Gravity.CENTER);
		helpButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				helpButton.setTextColor(Color.RED);
				Intent intent = new Intent(MainActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});

		aboutButton = (Button) findViewById(R.id.buttonAbout);
	    lParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.width=dpToPxWidth(210);
	    lParams.setMargins(dpToPxWidth(40),dpToPxHeight(290),0,0);
	    lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    aboutButton.setLayoutParams(lParams);
		aboutButton.setTypeface(font);
		aboutButton.setTextSize(buttonsFont);
		aboutButton.setTextColor(Color.BLACK);
		aboutButton.setGravity(Gravity.CENTER);
		aboutButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				aboutButton.setTextColor(Color.RED);
				Intent intent = new Intent(MainActivity.this, DevActivity.class);
				startActivity(intent);
			}
		});
		
		rewardVideoButton = (Button) findViewById(R.id.buttonHemayat);
	    lParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.width=dpToPxWidth(210);
	    lParams.setMargins(dpToPxWidth(40),dpToPxHeight(335),0,0);
	    lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    rewardVideoButton.setLayoutParams(lParams);
		rewardVideoButton.setTypeface(font);
		rewardVideoButton.setTextSize(buttonsFont);
		rewardVideoButton.setTextColor(Color.BLACK);
		rewardVideoButton.setGravity(Gravity.CENTER);
		rewardVideoButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	rewardVideoButton.setTextColor(Color.RED);
               	// Showing the ad is a two-step flow: the request returns a response id, and that
               	// id is passed to showRewardedVideoAd. The request is asynchronous, so both
               	// callbacks first check isDestroyed to avoid touching UI after the activity is
               	// gone.
               	TapsellPlus.requestRewardedVideoAd(MainActivity.this,"YOUR_REWARDED_ZONE_ID", new AdRequestCallback(){
					@Override
					public void response(TapsellPlusAdModel adModel) {
						super.response(adModel);
						if( isDestroyed() ) return;
						String responseId = adModel.getResponseId();
						TapsellPlus.showRewardedVideoAd(MainActivity.this, responseId, new AdShowListener() {
							@Override
							public void onOpened(TapsellPlusAdModel adModel) {
								super.onOpened(adModel);
							}

							@Override
							public void onClosed(TapsellPlusAdModel adModel) {
								super.onClosed(adModel);
							}

							@Override
							public void onError(TapsellPlusErrorModel adModel) {
								super.onError(adModel);
							}

							@Override
							public void onRewarded(TapsellPlusAdModel adModel) {
								super.onRewarded(adModel);
							}
						});
					}

					@Override
					public void error(String message) {
						if( isDestroyed() ) return;
						// Failure is only reported through a centred toast. The button stays red
						// until the next onResume.
						showCenteredToast("\u0645\u062a\u0627\u0633\u0641\u0627\u0646\u0647 \u062f\u0631\u06cc\u0627\u0641\u062a \u0648\u06cc\u062f\u06cc\u0648 \u0628\u0627 \u0645\u0634\u06a9\u0644 \u0645\u0648\u0627\u062c\u0647 \u0634\u062f !!!");
					}
				});
            }
		});
		
		exitButton = (Button) findViewById(R.id.buttonExit);
	    lParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.width=dpToPxWidth(210);
	    lParams.setMargins(dpToPxWidth(40),dpToPxHeight(380),0,0);
	    lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    exitButton.setLayoutParams(lParams);
		exitButton.setTypeface(font);
		exitButton.setTextSize(buttonsFont);
		exitButton.setTextColor(Color.BLACK);
		exitButton.setGravity(Gravity.CENTER);
		exitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	exitButton.setTextColor(Color.RED);
            	// finish closes only this activity, not any other activity on the back stack.
            	MainActivity.this.finish();
            }
		});
    }

	@Override 
	protected void onResume()
	{
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
	    // Read on every resume so that returning from a game reflects the current state. Only
	    // false enables restart; a missing value counts as true.
	    newGame=settings.getBoolean("newGame", true);
	    if(!newGame)
	    {
	      	restartButton.setEnabled(true);
	      	restartButton.setTextColor(Color.BLACK);
	    }
	    else
	    {
	     	restartButton.setEnabled(false);
	     	restartButton.setTextColor(Color.GRAY);
	    }
	    // Restart is handled above according to its enabled state. The remaining buttons go back
	    // to black in case one was left red by a tap.
	    playButton.setTextColor(Color.BLACK);
	    settingsButton.setTextColor(Color.BLACK);
	    helpButton.setTextColor(Color.BLACK);
	    aboutButton.setTextColor(Color.BLACK);
	    rewardVideoButton.setTextColor(Color.BLACK);
	    exitButton.setTextColor(Color.BLACK);
	    super.onResume();
	}
}
