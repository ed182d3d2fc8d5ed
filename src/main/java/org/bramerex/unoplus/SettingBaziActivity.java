/*
 * Shows and edits the card game's settings: player and CPU names, final points, table background,
 * card face and back images, speed, music track, rule checkboxes, CPU count, series and level.
 * onCreate loads every value from the default SharedPreferences into the widgets, and
 * onBackPressed calls saveSettings to write them back, so the back key is the only path that
 * stores changes. Image indices are kept in fields and cycled by next and previous arrow views. A
 * stored code, run through decode and compared with the device's ANDROID_ID, decides whether the
 * level choice is enabled or a trial label is shown. The chosen level is also written through
 * encode under a second key.
 */
package org.bramerex.unoplus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public class SettingBaziActivity extends Activity {
    Switch musicSwitch, effectSwitch;
    /**
     * tedadEdit only displays the CPU count: onCreate disables it, and the seek bar listener
     * rewrites its text as progress + 1.
     */
    EditText yourNameEdit, cpu1NameEdit, cpu2NameEdit, cpu3NameEdit, cpu4NameEdit, cpu5NameEdit, finalPointsEdit, tedadEdit;
    CheckBox sFirstCheckBox, jarime2CheckBox, jayeze8CheckBox;
    RadioGroup seriGroup, durationGroup, musicGroup, bibiGroup, levelGroup;
    SeekBar tedadSeekBar;
    /**
     * Indices into farshImages, rooyeKartImages and poshtKartImages, loaded in onCreate, changed
     * by the arrow click handlers and saved by saveSettings. The handlers keep them inside 0..15,
     * 0..3 and 0..5.
     */
    int farshIndex, rooyeKartIndex, poshtKartIndex;
    /**
     * Four entries, so rooyeKartIndex wraps between 0 and 3 in the arrow handlers.
     */
    private int rooyeKartImages[] = {R.drawable.c113, R.drawable.d113, R.drawable.e113, R.drawable.f113};
    /**
     * Six entries, so poshtKartIndex wraps between 0 and 5.
     */
    private int poshtKartImages[] = {R.drawable.back00, R.drawable.back01, R.drawable.back02, R.drawable.back03, R.drawable.back04, R.drawable.back05};
    /**
     * Sixteen entries, so farshIndex wraps between 0 and 15. The saved default index is 12.
     */
    private int farshImages[] = {R.drawable.background00, R.drawable.background01, R.drawable.background02,
            R.drawable.background03, R.drawable.background04, R.drawable.background05, R.drawable.background06,
            R.drawable.background07, R.drawable.background08, R.drawable.background09, R.drawable.background10,
            R.drawable.background11, R.drawable.background12, R.drawable.background13, R.drawable.background14,
            R.drawable.background15};

    /**
     * deviceId is read from Settings.Secure.ANDROID_ID in onCreate. storedTrialCode is the encoded
     * "dastBazi" preference that it is compared against.
     */
    String deviceId, storedTrialCode;

    // Shifts each character up by the key value at its position.
    private String encode(String theStr) {
        // Per-position character shifts; set to the real key values.
        int masterKey[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Advances once per character and never wraps, so input longer than the 20 key entries
        // would index past masterKey and throw.
        int keyPointer = 0;
        String finalStr = "";
        int strlen = theStr.length();
        for (int i = 0; i < strlen; i++) {
            // The char cast wraps the sum modulo 65536, and decode's matching subtraction wraps
            // back, so decode(encode(s)) returns s for any key values.
            finalStr += Character.toString((char) (theStr.charAt(i) + masterKey[keyPointer]));
            keyPointer++;
        }
        return finalStr;
    }

    // Reverses encode by shifting each character down by the same key value.
    private String decode(String theStr) {
        // Per-position character shifts; set to the real key values.
        int masterKey[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int keyPointer = 0;
        String finalStr = "";
        int strlen = theStr.length();
        for (int i = 0; i < strlen; i++) {
            // Uses the same position-by-position key as encode, so the two stay inverse only while
            // both masterKey arrays hold identical values.
            finalStr += Character.toString((char) (theStr.charAt(i) - masterKey[keyPointer]));
            keyPointer++;
        }
        return finalStr;
    }

    /**
     * Copies every widget's current state and the three image indices into the default
     * SharedPreferences under the keys onCreate reads. Radio groups are mapped back to the numbers
     * onCreate switches on.
     */
    private void saveSettings() {
        // Same default preferences file that onCreate reads, so the keys here must match its
        // getString, getInt and getBoolean keys exactly.
        SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sharedPrefsEditor.putString("fPoints", finalPointsEdit.getText().toString());
        sharedPrefsEditor.putString("yourName", yourNameEdit.getText().toString());
        sharedPrefsEditor.putString("cpu1Name", cpu1NameEdit.getText().toString());
        sharedPrefsEditor.putString("cpu2Name", cpu2NameEdit.getText().toString());
        sharedPrefsEditor.putString("cpu3Name", cpu3NameEdit.getText().toString());
        sharedPrefsEditor.putString("cpu4Name", cpu4NameEdit.getText().toString());
        sharedPrefsEditor.putString("cpu5Name", cpu5NameEdit.getText().toString());

        sharedPrefsEditor.putInt("farsh", farshIndex);
        sharedPrefsEditor.putInt("rooyeKart", rooyeKartIndex);
        sharedPrefsEditor.putInt("poshtKart", poshtKartIndex);

        // If no duration button is checked, the value stays 2, the same as radioSaria. onCreate
        // checks nothing when it loads a stored duration outside 0..2.
        int durationResult = 2;
        switch (durationGroup.getCheckedRadioButtonId()) {
            case R.id.radioAheste:
                durationResult = 0;
                break;
            case R.id.radioMamooli1:
                durationResult = 1;
                break;
            case R.id.radioSaria:
                durationResult = 2;
                break;
        }
        sharedPrefsEditor.putInt("duration", durationResult);

        // Starts at 4, so with no music button checked this saves the same value as radioMusic5.
        int musicResult = 4;
        switch (musicGroup.getCheckedRadioButtonId()) {
            case R.id.radioMusic1:
                musicResult = 0;
                break;
            case R.id.radioMusic2:
                musicResult = 1;
                break;
            case R.id.radioMusic3:
                musicResult = 2;
                break;
            case R.id.radioMusic4:
                musicResult = 3;
                break;
            case R.id.radioMusic5:
                musicResult = 4;
                break;
        }
        sharedPrefsEditor.putInt("music", musicResult);

        int seriResult;
        // Only radio1 maps to 1. Any other id, including -1 when nothing is checked, saves 2,
        // which onCreate then shows as radio2.
        switch (seriGroup.getCheckedRadioButtonId()) {
            case R.id.radio1:
                seriResult = 1;
                break;
            default:
                seriResult = 2;
        }
        int bibiResult;
        // Same two-way mapping as seri: radioBibi1 gives 1 and anything else gives 2.
        switch (bibiGroup.getCheckedRadioButtonId()) {
            case R.id.radioBibi1:
                bibiResult = 1;
                break;
            default:
                bibiResult = 2;
        }

        sharedPrefsEditor.putBoolean("soundMusic", musicSwitch.isChecked());
        sharedPrefsEditor.putBoolean("soundEffect", effectSwitch.isChecked());
        sharedPrefsEditor.putBoolean("sFirst", sFirstCheckBox.isChecked());
        sharedPrefsEditor.putBoolean("jarime2", jarime2CheckBox.isChecked());
        sharedPrefsEditor.putBoolean("jayeze8", jayeze8CheckBox.isChecked());
        // The seek bar's max is 4, so progress 0..4 is stored as a CPU count of 1..5. This matches
        // onCreate's setProgress(tedad - 1).
        sharedPrefsEditor.putInt("tedad", tedadSeekBar.getProgress() + 1);
        sharedPrefsEditor.putInt("seri", seriResult);
        sharedPrefsEditor.putInt("bibishah", bibiResult);

        // Defaults to 2 when neither level button is checked.
        int levelResult = 2;
        switch (levelGroup.getCheckedRadioButtonId()) {
            case R.id.radioLevel1:
                levelResult = 1;
                break;
            case R.id.radioLevel2:
                levelResult = 2;
                break;
        }
        sharedPrefsEditor.putInt("level", levelResult);

        // Any level other than 1 is written as "ONE". onCreate reads the level back only from this
        // encoded string, not from the "level" int, and maps "ONE" to 2 and anything else to 1.
        String temp = levelResult == 1 ? "ZERO" : "ONE";

        // Stored through encode, so onCreate must pass it through decode before comparing it with
        // "ONE".
        sharedPrefsEditor.putString("kartsImage110", encode(temp));

        // commit writes synchronously, so the values are on disk before onBackPressed calls finish
        // and any screen that reads them afterwards.
        sharedPrefsEditor.commit();
    }

    // Scales a base size by screen density and width into a text size.
    private int dpToSp(float dp) {
        // Worked example: widthPixels 1080, densityDpi 480 and dp 20 give widthInches 2.25 and px
        // 480 * 20 / 160 = 60. Size is then 60 * 2.25 / 2 = 67.5, and with scaledDensity 3 this
        // gives 22.5, which rounds to 23.
        Resources r = getResources();
        float widthPixels = r.getDisplayMetrics().widthPixels;
        float densityDpi = r.getDisplayMetrics().densityDpi;
        float widthInches = widthPixels / r.getDisplayMetrics().densityDpi;
        float px = (densityDpi * dp) / DisplayMetrics.DENSITY_DEFAULT;
        // Multiplying by the screen width in inches makes text grow with physical width, not only
        // with density. The divide by 2 halves that factor.
        float size = px * widthInches / 2;

        // Converts pixels to sp, because TextView.setTextSize(float) treats its argument as sp and
        // multiplies by scaledDensity again. The user's font scale is therefore cancelled out.
        size = size / r.getDisplayMetrics().scaledDensity;
        return Math.round(size);
    }

    @Override
    public void onBackPressed() {
        // Must run before finish, because leaving through the back key is the only path that
        // writes the edited settings.
        saveSettings();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the framework throws. The
        // fullscreen flag then hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setting_bazi);

        // Each read below gives a default for a first run, when the key has never been saved by
        // saveSettings.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String yourName = sharedPref.getString("yourName", "\u0634\u0645\u0627");
        String cpu1Name = sharedPref.getString("cpu1Name", "\u0627\u0646\u062f\u0631\u0648\u06cc\u062f1");
        String cpu2Name = sharedPref.getString("cpu2Name", "\u0627\u0646\u062f\u0631\u0648\u06cc\u062f2");
        String cpu3Name = sharedPref.getString("cpu3Name", "\u0627\u0646\u062f\u0631\u0648\u06cc\u062f3");
        String cpu4Name = sharedPref.getString("cpu4Name", "\u0627\u0646\u062f\u0631\u0648\u06cc\u062f4");
        String cpu5Name = sharedPref.getString("cpu5Name", "\u0627\u0646\u062f\u0631\u0648\u06cc\u062f5");
        String fPoints = sharedPref.getString("fPoints", "200");

        boolean sFirst = sharedPref.getBoolean("sFirst", true);
        boolean jarime2 = sharedPref.getBoolean("jarime2", true);
        boolean jayeze8 = sharedPref.getBoolean("jayeze8", true);

        // Indices are used as array subscripts without bounds checks. Only values written by
        // saveSettings, which the arrow handlers keep in range, are safe here.
        farshIndex = sharedPref.getInt("farsh", 12);
        rooyeKartIndex = sharedPref.getInt("rooyeKart", 0);
        poshtKartIndex = sharedPref.getInt("poshtKart", 3);

        int duration = sharedPref.getInt("duration", 1);
        int music = sharedPref.getInt("music", 3);
        boolean soundMusic = sharedPref.getBoolean("soundMusic", true);
        boolean soundEffect = sharedPref.getBoolean("soundEffect", true);
        // CPU count from 1 to 5. It drives both the seek bar position and how many CPU name rows
        // are visible.
        int tedad = sharedPref.getInt("tedad", 3);
        int seri = sharedPref.getInt("seri", 1);
        int bibishah = sharedPref.getInt("bibishah", 2);
        // The level starts at 1 and becomes 2 only when the decoded "kartsImage110" string equals
        // "ONE". The plain "level" int saved by saveSettings is not read here.
        int level = 1;

        // The default is encode("ZERO"), so a fresh install decodes to "ZERO" and keeps level 1.
        String kartsImageTmp = sharedPref.getString("kartsImage110", encode("ZERO"));
        String tmp = decode(kartsImageTmp);
        if (tmp.equals("ONE")) {
            level = 2;
        }

        // Shows the saved background, card face and card back images before any arrow is pressed.
        // The click handlers later replace them.
        int image = farshImages[farshIndex];
        Drawable myIcon = getResources().getDrawable(image);
        ImageView farsh = (ImageView) findViewById(R.id.imageViewFarsh);
        farsh.setBackground(myIcon);

        int image1 = rooyeKartImages[rooyeKartIndex];
        Drawable myIcon1 = getResources().getDrawable(image1);
        ImageView rooyeKart = (ImageView) findViewById(R.id.imageViewRooyeKart);
        rooyeKart.setBackground(myIcon1);

        int image2 = poshtKartImages[poshtKartIndex];
        Drawable myIcon2 = getResources().getDrawable(image2);
        ImageView poshtKart = (ImageView) findViewById(R.id.imageViewPoshtKart);
        poshtKart.setBackground(myIcon2);

        // Declared final because the anonymous long-click and seek bar listeners below capture
        // them.
        final TextView yourNameLabel = (TextView) findViewById(R.id.lblYourName);
        final TextView cpu1Label = (TextView) findViewById(R.id.lblCpu1Name);
        final TextView cpu2Label = (TextView) findViewById(R.id.lblCpu2Name);
        final TextView cpu3Label = (TextView) findViewById(R.id.lblCpu3Name);
        final TextView cpu4Label = (TextView) findViewById(R.id.lblCpu4Name);
        final TextView cpu5Label = (TextView) findViewById(R.id.lblCpu5Name);
        TextView seriLabel = (TextView) findViewById(R.id.lblSeri);
        TextView bibiLabel = (TextView) findViewById(R.id.lblBibi);
        TextView levelLabel = (TextView) findViewById(R.id.lblLevel);
        TextView finalPointsLabel = (TextView) findViewById(R.id.lblFinalPoints);
        TextView tedadLabel = (TextView) findViewById(R.id.lblTedad);
        TextView titleLabel = (TextView) findViewById(R.id.lblTitle);
        TextView trialModeLabel = (TextView) findViewById(R.id.lblTrialMode);

        yourNameEdit = (EditText) findViewById(R.id.txtYourName);
        cpu1NameEdit = (EditText) findViewById(R.id.txtCpu1Name);
        cpu2NameEdit = (EditText) findViewById(R.id.txtCpu2Name);
        cpu3NameEdit = (EditText) findViewById(R.id.txtCpu3Name);
        cpu4NameEdit = (EditText) findViewById(R.id.txtCpu4Name);
        cpu5NameEdit = (EditText) findViewById(R.id.txtCpu5Name);
        finalPointsEdit = (EditText) findViewById(R.id.txtFinalPoints);
        tedadEdit = (EditText) findViewById(R.id.txtTedad);

        sFirstCheckBox = (CheckBox) findViewById(R.id.chksFirst);
        jarime2CheckBox = (CheckBox) findViewById(R.id.chkJarime2);
        jayeze8CheckBox = (CheckBox) findViewById(R.id.chkJayeze8);

        ImageView nextFarshButton, previousFarshButton, nextPoshtKartButton, previousPoshtKartButton,
                nextRooyeKartButton, previousRooyeKartButton;

        nextFarshButton = (ImageView) findViewById(R.id.imageViewNext);
        previousFarshButton = (ImageView) findViewById(R.id.imageViewPrevious);
        nextPoshtKartButton = (ImageView) findViewById(R.id.imageViewNext1);
        previousPoshtKartButton = (ImageView) findViewById(R.id.imageViewPrevious1);
        nextRooyeKartButton = (ImageView) findViewById(R.id.imageViewNext2);
        previousRooyeKartButton = (ImageView) findViewById(R.id.imageViewPrevious2);

        TextView farshLabel = (TextView) findViewById(R.id.lblFarsh);
        TextView rooyeKartLabel = (TextView) findViewById(R.id.lblRooyeKart);
        TextView poshtKartLabel = (TextView) findViewById(R.id.lblPoshtKart);
        final TextView titleNamayeshLabel = (TextView) findViewById(R.id.lblTitleNamayesh);

        TextView durLabel = (TextView) findViewById(R.id.lblDur);

        TextView musicLabel = (TextView) findViewById(R.id.lblMusic);

        RadioButton levelRadioButton1, levelRadioButton2, durRadioButton1, durRadioButton2,
                durRadioButton3, musicRadioButton1, musicRadioButton2, musicRadioButton3,
                musicRadioButton4, musicRadioButton5, seriRadioButton1, seriRadioButton2, bibiRadioButton1, bibiRadioButton2;

        levelRadioButton1 = (RadioButton) findViewById(R.id.radioLevel1);
        levelRadioButton2 = (RadioButton) findViewById(R.id.radioLevel2);
        levelGroup = (RadioGroup) findViewById(R.id.radioLevel);
        durRadioButton1 = (RadioButton) findViewById(R.id.radioAheste);
        durRadioButton2 = (RadioButton) findViewById(R.id.radioMamooli1);
        durRadioButton3 = (RadioButton) findViewById(R.id.radioSaria);
        durationGroup = (RadioGroup) findViewById(R.id.radioDur);
        musicRadioButton1 = (RadioButton) findViewById(R.id.radioMusic1);
        musicRadioButton2 = (RadioButton) findViewById(R.id.radioMusic2);
        musicRadioButton3 = (RadioButton) findViewById(R.id.radioMusic3);
        musicRadioButton4 = (RadioButton) findViewById(R.id.radioMusic4);
        musicRadioButton5 = (RadioButton) findViewById(R.id.radioMusic5);
        musicGroup = (RadioGroup) findViewById(R.id.radioMusic);

        seriRadioButton1 = (RadioButton) findViewById(R.id.radio1);
        seriRadioButton2 = (RadioButton) findViewById(R.id.radio2);
        bibiRadioButton1 = (RadioButton) findViewById(R.id.radioBibi1);
        bibiRadioButton2 = (RadioButton) findViewById(R.id.radioBibi2);

        seriGroup = (RadioGroup) findViewById(R.id.radioSeri);
        bibiGroup = (RadioGroup) findViewById(R.id.radioBibi);

        TextView soundTitleLabel = (TextView) findViewById(R.id.lblTitleSound);

        musicSwitch = (Switch) findViewById(R.id.swMusic);
        effectSwitch = (Switch) findViewById(R.id.swEffect);

        tedadSeekBar = (SeekBar) findViewById(R.id.seekBarTedad);
        // Disabled so the count can be changed only through the seek bar. The initial text comes
        // from the stored tedad.
        tedadEdit.setEnabled(false);
        tedadEdit.setText(Integer.toString(tedad));

        // Compared case-insensitively with the device's ANDROID_ID after decode. Any mismatch,
        // including the default "0000000000", takes the trial branch.
        storedTrialCode = sharedPref.getString("dastBazi", "0000000000");
        deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!decode(storedTrialCode).toUpperCase().equals(deviceId.toUpperCase()))
         {
            // In the trial branch both level buttons are disabled, so the level checked later in
            // onCreate cannot be changed by the user and is saved back unchanged.
            levelRadioButton1.setEnabled(false);
            levelRadioButton2.setEnabled(false);
            trialModeLabel.setVisibility(View.VISIBLE);
        } else {
            // In the matching branch the series buttons are enabled and the trial label is hidden.
            // The level buttons are left as the layout defines them.
            seriRadioButton1.setEnabled(true);
            seriRadioButton2.setEnabled(true);
            trialModeLabel.setVisibility(View.GONE);
        }

        // Long-pressing these three views in turn opens the lock screen.
        cpu1NameEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The next listener is only attached inside this callback, so the views must be
                // long-pressed in this order. Once attached, each listener stays in place for the
                // life of the activity.
                yourNameLabel.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Attached only after yourNameLabel has been long-pressed, which itself
                        // requires a prior long-press on cpu1NameEdit.
                        titleNamayeshLabel.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // Finishes without calling saveSettings, so edits made on this
                                // screen before leaving this way are not stored.
                                Intent intent = new Intent(SettingBaziActivity.this, LockActivity.class);
                                startActivity(intent);
                                finish();
                                // Returning false leaves the long-press unconsumed, so the view's
                                // own long-click handling, such as text selection on the EditText,
                                // still runs.
                                return false;
                            }
                        });

                        return false;
                    }
                });
                return false;
            }
        });

        // Fills the widgets from the preference values read above. The radio groups are set
        // through the numeric switches that follow.
        yourNameEdit.setText(yourName);
        cpu1NameEdit.setText(cpu1Name);
        cpu2NameEdit.setText(cpu2Name);
        cpu3NameEdit.setText(cpu3Name);
        cpu4NameEdit.setText(cpu4Name);
        cpu5NameEdit.setText(cpu5Name);
        finalPointsEdit.setText(fPoints);

        sFirstCheckBox.setChecked(sFirst);
        jarime2CheckBox.setChecked(jarime2);
        jayeze8CheckBox.setChecked(jayeze8);

        // Level 2 checks radioLevel2, and every other value checks radioLevel1.
        if (level == 2) {
            levelGroup.check(R.id.radioLevel2);
        } else {
            levelGroup.check(R.id.radioLevel1);
        }

        // Maps the stored 0, 1 and 2 to the three speed buttons. Any other value leaves the group
        // unchanged, and saveSettings then stores 2 if nothing ends up checked.
        switch (duration) {
            case 0:
                durationGroup.check(R.id.radioAheste);
                break;
            case 1:
                durationGroup.check(R.id.radioMamooli1);
                break;
            case 2:
                durationGroup.check(R.id.radioSaria);
                break;
        }

        // Stored values 0..4 select radioMusic1..radioMusic5 in order, the reverse of
        // saveSettings' mapping.
        switch (music) {
            case 0:
                musicGroup.check(R.id.radioMusic1);
                break;
            case 1:
                musicGroup.check(R.id.radioMusic2);
                break;
            case 2:
                musicGroup.check(R.id.radioMusic3);
                break;
            case 3:
                musicGroup.check(R.id.radioMusic4);
                break;
            case 4:
                musicGroup.check(R.id.radioMusic5);
                break;
        }

        musicSwitch.setChecked(soundMusic);
        effectSwitch.setChecked(soundEffect);

        // Only 1 and 2 are handled. Another stored value leaves the layout's own selection in
        // place.
        switch (seri) {
            case 1:
                seriGroup.check(R.id.radio1);
                break;
            case 2:
                seriGroup.check(R.id.radio2);
        }
        switch (bibishah) {
            case 1:
                bibiGroup.check(R.id.radioBibi1);
                break;
            case 2:
                bibiGroup.check(R.id.radioBibi2);
        }

        // Shows the first tedad CPU label and name field pairs and hides the rest. For example,
        // tedad 3 shows cpu1 to cpu3 and hides cpu4 and cpu5. This must run here because the seek
        // bar listener is attached only after setProgress, so it does not fire for the initial
        // value.
        switch (tedad) {
            case 1:
                cpu1Label.setVisibility(View.VISIBLE);
                cpu2Label.setVisibility(View.GONE);
                cpu3Label.setVisibility(View.GONE);
                cpu4Label.setVisibility(View.GONE);
                cpu5Label.setVisibility(View.GONE);
                cpu1NameEdit.setVisibility(View.VISIBLE);
                cpu2NameEdit.setVisibility(View.GONE);
                cpu3NameEdit.setVisibility(View.GONE);
                cpu4NameEdit.setVisibility(View.GONE);
                cpu5NameEdit.setVisibility(View.GONE);
                break;
            case 2:
                cpu1Label.setVisibility(View.VISIBLE);
                cpu2Label.setVisibility(View.VISIBLE);
                cpu3Label.setVisibility(View.GONE);
                cpu4Label.setVisibility(View.GONE);
                cpu5Label.setVisibility(View.GONE);
                cpu1NameEdit.setVisibility(View.VISIBLE);
                cpu2NameEdit.setVisibility(View.VISIBLE);
                cpu3NameEdit.setVisibility(View.GONE);
                cpu4NameEdit.setVisibility(View.GONE);
                cpu5NameEdit.setVisibility(View.GONE);
                break;
            case 3:
                cpu1Label.setVisibility(View.VISIBLE);
                cpu2Label.setVisibility(View.VISIBLE);
                cpu3Label.setVisibility(View.VISIBLE);
                cpu4Label.setVisibility(View.GONE);
                cpu5Label.setVisibility(View.GONE);
                cpu1NameEdit.setVisibility(View.VISIBLE);
                cpu2NameEdit.setVisibility(View.VISIBLE);
                cpu3NameEdit.setVisibility(View.VISIBLE);
                cpu4NameEdit.setVisibility(View.GONE);
                cpu5NameEdit.setVisibility(View.GONE);
                break;
            case 4:
                cpu1Label.setVisibility(View.VISIBLE);
                cpu2Label.setVisibility(View.VISIBLE);
                cpu3Label.setVisibility(View.VISIBLE);
                cpu4Label.setVisibility(View.VISIBLE);
                cpu5Label.setVisibility(View.GONE);
                cpu1NameEdit.setVisibility(View.VISIBLE);
                cpu2NameEdit.setVisibility(View.VISIBLE);
                cpu3NameEdit.setVisibility(View.VISIBLE);
                cpu4NameEdit.setVisibility(View.VISIBLE);
                cpu5NameEdit.setVisibility(View.GONE);
                break;
            case 5:
                cpu1Label.setVisibility(View.VISIBLE);
                cpu2Label.setVisibility(View.VISIBLE);
                cpu3Label.setVisibility(View.VISIBLE);
                cpu4Label.setVisibility(View.VISIBLE);
                cpu5Label.setVisibility(View.VISIBLE);
                cpu1NameEdit.setVisibility(View.VISIBLE);
                cpu2NameEdit.setVisibility(View.VISIBLE);
                cpu3NameEdit.setVisibility(View.VISIBLE);
                cpu4NameEdit.setVisibility(View.VISIBLE);
                cpu5NameEdit.setVisibility(View.VISIBLE);
                break;
        }

        // Max 4 with a +1 offset gives a count range of 1..5. setProgress(tedad - 1) puts the
        // thumb at the stored count.
        tedadSeekBar.setMax(4);
        tedadSeekBar.setProgress(tedad - 1);

        // Runs on every progress change, from the user or from code, and keeps the count text and
        // the visible CPU rows in step with the thumb.
        tedadSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The shown count is progress + 1, the same value saveSettings stores
                        // under "tedad".
                        tedadEdit.setText(Integer.toString(progress + 1));
                        // Same visibility table as the one applied in onCreate for the stored
                        // count. A change to one should be mirrored in the other.
                        switch (progress + 1) {
                            case 1:
                                cpu1Label.setVisibility(View.VISIBLE);
                                cpu2Label.setVisibility(View.GONE);
                                cpu3Label.setVisibility(View.GONE);
                                cpu4Label.setVisibility(View.GONE);
                                cpu5Label.setVisibility(View.GONE);
                                cpu1NameEdit.setVisibility(View.VISIBLE);
                                cpu2NameEdit.setVisibility(View.GONE);
                                cpu3NameEdit.setVisibility(View.GONE);
                                cpu4NameEdit.setVisibility(View.GONE);
                                cpu5NameEdit.setVisibility(View.GONE);
                                break;
                            case 2:
                                cpu1Label.setVisibility(View.VISIBLE);
                                cpu2Label.setVisibility(View.VISIBLE);
                                cpu3Label.setVisibility(View.GONE);
                                cpu4Label.setVisibility(View.GONE);
                                cpu5Label.setVisibility(View.GONE);
                                cpu1NameEdit.setVisibility(View.VISIBLE);
                                cpu2NameEdit.setVisibility(View.VISIBLE);
                                cpu3NameEdit.setVisibility(View.GONE);
                                cpu4NameEdit.setVisibility(View.GONE);
                                cpu5NameEdit.setVisibility(View.GONE);
                                break;
                            case 3:
                                cpu1Label.setVisibility(View.VISIBLE);
                                cpu2Label.setVisibility(View.VISIBLE);
                                cpu3Label.setVisibility(View.VISIBLE);
                                cpu4Label.setVisibility(View.GONE);
                                cpu5Label.setVisibility(View.GONE);
                                cpu1NameEdit.setVisibility(View.VISIBLE);
                                cpu2NameEdit.setVisibility(View.VISIBLE);
                                cpu3NameEdit.setVisibility(View.VISIBLE);
                                cpu4NameEdit.setVisibility(View.GONE);
                                cpu5NameEdit.setVisibility(View.GONE);
                                break;
                            case 4:
                                cpu1Label.setVisibility(View.VISIBLE);
                                cpu2Label.setVisibility(View.VISIBLE);
                                cpu3Label.setVisibility(View.VISIBLE);
                                cpu4Label.setVisibility(View.VISIBLE);
                                cpu5Label.setVisibility(View.GONE);
                                cpu1NameEdit.setVisibility(View.VISIBLE);
                                cpu2NameEdit.setVisibility(View.VISIBLE);
                                cpu3NameEdit.setVisibility(View.VISIBLE);
                                cpu4NameEdit.setVisibility(View.VISIBLE);
                                cpu5NameEdit.setVisibility(View.GONE);
                                break;
                            case 5:
                                cpu1Label.setVisibility(View.VISIBLE);
                                cpu2Label.setVisibility(View.VISIBLE);
                                cpu3Label.setVisibility(View.VISIBLE);
                                cpu4Label.setVisibility(View.VISIBLE);
                                cpu5Label.setVisibility(View.VISIBLE);
                                cpu1NameEdit.setVisibility(View.VISIBLE);
                                cpu2NameEdit.setVisibility(View.VISIBLE);
                                cpu3NameEdit.setVisibility(View.VISIBLE);
                                cpu4NameEdit.setVisibility(View.VISIBLE);
                                cpu5NameEdit.setVisibility(View.VISIBLE);
                                break;
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

        // Computed once and reused, so label and button text scale together with screen width and
        // density.
        int labFontSize = dpToSp(20);
        int btnFontSize = dpToSp(15);
        // Loaded from the app's assets. createFromAsset throws if the font file is missing, which
        // would stop onCreate.
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/BNaznnBd.ttf");

        titleLabel.setTypeface(tf);
        titleLabel.setTextSize(btnFontSize);
        titleLabel.setTextColor(Color.YELLOW);
        titleLabel.setBackgroundColor(Color.GRAY);

        yourNameLabel.setTypeface(tf);
        yourNameLabel.setTextSize(labFontSize);
        yourNameLabel.setTextColor(Color.BLACK);

        cpu1Label.setTextSize(labFontSize);
        cpu1Label.setTypeface(tf);
        cpu1Label.setTextColor(Color.BLACK);

        cpu2Label.setTextSize(labFontSize);
        cpu2Label.setTypeface(tf);
        cpu2Label.setTextColor(Color.BLACK);

        cpu3Label.setTextSize(labFontSize);
        cpu3Label.setTypeface(tf);
        cpu3Label.setTextColor(Color.BLACK);

        cpu4Label.setTextSize(labFontSize);
        cpu4Label.setTypeface(tf);
        cpu4Label.setTextColor(Color.BLACK);

        cpu5Label.setTextSize(labFontSize);
        cpu5Label.setTypeface(tf);
        cpu5Label.setTextColor(Color.BLACK);

        finalPointsLabel.setTextSize(labFontSize);
        finalPointsLabel.setTypeface(tf);
        finalPointsLabel.setTextColor(Color.BLACK);

        levelLabel.setTextSize(labFontSize);
        levelLabel.setTypeface(tf);
        levelLabel.setTextColor(Color.BLACK);

        trialModeLabel.setTypeface(tf);
        // Same value as labFontSize, recomputed by a separate call.
        trialModeLabel.setTextSize(dpToSp(20));
        trialModeLabel.setTextColor(Color.YELLOW);

        tedadLabel.setTextSize(labFontSize);
        tedadLabel.setTypeface(tf);
        tedadLabel.setTextColor(Color.BLACK);

        seriLabel.setTextSize(labFontSize);
        seriLabel.setTypeface(tf);
        seriLabel.setTextColor(Color.BLACK);

        bibiLabel.setTextSize(labFontSize);
        bibiLabel.setTypeface(tf);
        bibiLabel.setTextColor(Color.BLACK);

        yourNameEdit.setTypeface(tf);
        yourNameEdit.setTextSize(labFontSize);
        yourNameEdit.setTextColor(Color.BLUE);

        cpu1NameEdit.setTypeface(tf);
        cpu1NameEdit.setTextSize(labFontSize);
        cpu1NameEdit.setTextColor(Color.BLUE);

        cpu2NameEdit.setTypeface(tf);
        cpu2NameEdit.setTextSize(labFontSize);
        cpu2NameEdit.setTextColor(Color.BLUE);

        cpu3NameEdit.setTypeface(tf);
        cpu3NameEdit.setTextSize(labFontSize);
        cpu3NameEdit.setTextColor(Color.BLUE);

        cpu4NameEdit.setTypeface(tf);
        cpu4NameEdit.setTextSize(labFontSize);
        cpu4NameEdit.setTextColor(Color.BLUE);

        cpu5NameEdit.setTypeface(tf);
        cpu5NameEdit.setTextSize(labFontSize);
        cpu5NameEdit.setTextColor(Color.BLUE);

        finalPointsEdit.setTypeface(tf);
        finalPointsEdit.setTextSize(labFontSize);
        finalPointsEdit.setTextColor(Color.BLUE);

        tedadEdit.setTypeface(tf);
        tedadEdit.setTextSize(labFontSize);
        tedadEdit.setTextColor(Color.BLUE);

        sFirstCheckBox.setTypeface(tf);
        sFirstCheckBox.setTextSize(labFontSize);
        sFirstCheckBox.setTextColor(Color.BLACK);

        jarime2CheckBox.setTypeface(tf);
        jarime2CheckBox.setTextSize(labFontSize);
        jarime2CheckBox.setTextColor(Color.BLACK);

        jayeze8CheckBox.setTypeface(tf);
        jayeze8CheckBox.setTextSize(labFontSize);
        jayeze8CheckBox.setTextColor(Color.BLACK);

        titleNamayeshLabel.setTypeface(tf);
        titleNamayeshLabel.setTextSize(btnFontSize);
        titleNamayeshLabel.setTextColor(Color.YELLOW);
        titleNamayeshLabel.setBackgroundColor(Color.GRAY);

        farshLabel.setTypeface(tf);
        farshLabel.setTextSize(labFontSize);
        farshLabel.setTextColor(Color.BLACK);

        rooyeKartLabel.setTypeface(tf);
        rooyeKartLabel.setTextSize(labFontSize);
        rooyeKartLabel.setTextColor(Color.BLACK);

        poshtKartLabel.setTypeface(tf);
        poshtKartLabel.setTextSize(labFontSize);
        poshtKartLabel.setTextColor(Color.BLACK);

        durLabel.setTypeface(tf);
        durLabel.setTextSize(labFontSize);
        durLabel.setTextColor(Color.BLACK);

        musicLabel.setTypeface(tf);
        musicLabel.setTextSize(labFontSize);
        musicLabel.setTextColor(Color.BLACK);

        levelRadioButton1.setTypeface(tf);
        levelRadioButton1.setTextSize(labFontSize);
        levelRadioButton1.setTextColor(Color.BLUE);

        levelRadioButton2.setTypeface(tf);
        levelRadioButton2.setTextSize(labFontSize);
        levelRadioButton2.setTextColor(Color.BLUE);

        durRadioButton1.setTypeface(tf);
        durRadioButton1.setTextSize(labFontSize);
        durRadioButton1.setTextColor(Color.BLUE);

        durRadioButton2.setTypeface(tf);
        durRadioButton2.setTextSize(labFontSize);
        durRadioButton2.setTextColor(Color.BLUE);

        durRadioButton3.setTypeface(tf);
        durRadioButton3.setTextSize(labFontSize);
        durRadioButton3.setTextColor(Color.BLUE);

        musicRadioButton1.setTypeface(tf);
        musicRadioButton1.setTextSize(labFontSize);
        musicRadioButton1.setTextColor(Color.BLUE);

        musicRadioButton2.setTypeface(tf);
        musicRadioButton2.setTextSize(labFontSize);
        musicRadioButton2.setTextColor(Color.BLUE);

        musicRadioButton3.setTypeface(tf);
        musicRadioButton3.setTextSize(labFontSize);
        musicRadioButton3.setTextColor(Color.BLUE);

        musicRadioButton4.setTypeface(tf);
        musicRadioButton4.setTextSize(labFontSize);
        musicRadioButton4.setTextColor(Color.BLUE);

        musicRadioButton5.setTypeface(tf);
        musicRadioButton5.setTextSize(labFontSize);
        musicRadioButton5.setTextColor(Color.BLUE);

        seriRadioButton1.setTypeface(tf);
        seriRadioButton1.setTextSize(labFontSize);
        seriRadioButton1.setTextColor(Color.BLUE);

        seriRadioButton2.setTypeface(tf);
        seriRadioButton2.setTextSize(labFontSize);
        seriRadioButton2.setTextColor(Color.BLUE);

        bibiRadioButton1.setTypeface(tf);
        bibiRadioButton1.setTextSize(labFontSize);
        bibiRadioButton1.setTextColor(Color.BLUE);

        bibiRadioButton2.setTypeface(tf);
        bibiRadioButton2.setTextSize(labFontSize);
        bibiRadioButton2.setTextColor(Color.BLUE);

        soundTitleLabel.setTypeface(tf);
        soundTitleLabel.setTextSize(btnFontSize);
        soundTitleLabel.setTextColor(Color.YELLOW);
        soundTitleLabel.setBackgroundColor(Color.GRAY);

        musicSwitch.setTypeface(tf);
        musicSwitch.setTextSize(labFontSize);
        musicSwitch.setTextColor(Color.BLACK);

        effectSwitch.setTypeface(tf);
        effectSwitch.setTextSize(labFontSize);
        effectSwitch.setTextColor(Color.BLACK);

        // Each arrow handler first clears focus from the name and points fields, then steps its
        // index with wraparound and redraws the matching ImageView. The new index reaches storage
        // only when saveSettings runs.
        nextFarshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yourNameEdit.clearFocus();
                cpu1NameEdit.clearFocus();
                cpu2NameEdit.clearFocus();
                cpu3NameEdit.clearFocus();
                finalPointsEdit.clearFocus();

                // Steps through 0..15 and wraps from 15 to 0, matching farshImages' sixteen
                // entries.
                if (farshIndex < 15) farshIndex++;
                else farshIndex = 0;
                int image = farshImages[farshIndex];
                Drawable myIcon = getResources().getDrawable(image);
                ImageView farsh = (ImageView) findViewById(R.id.imageViewFarsh);
                farsh.setBackground(myIcon);
            }
        });

        previousFarshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yourNameEdit.clearFocus();
                cpu1NameEdit.clearFocus();
                cpu2NameEdit.clearFocus();
                cpu3NameEdit.clearFocus();
                finalPointsEdit.clearFocus();

                // Steps backward and wraps from 0 to 15, so repeated presses cycle through all
                // sixteen backgrounds.
                if (farshIndex > 0) farshIndex--;
                else farshIndex = 15;
                int image = farshImages[farshIndex];
                Drawable myIcon = getResources().getDrawable(image);
                ImageView farsh = (ImageView) findViewById(R.id.imageViewFarsh);
                farsh.setBackground(myIcon);
            }
        });

        nextPoshtKartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yourNameEdit.clearFocus();
                cpu1NameEdit.clearFocus();
                cpu2NameEdit.clearFocus();
                cpu3NameEdit.clearFocus();
                finalPointsEdit.clearFocus();

                // Wraps from 5 to 0, matching poshtKartImages' six entries.
                if (poshtKartIndex < 5) poshtKartIndex++;
                else poshtKartIndex = 0;
                int image = poshtKartImages[poshtKartIndex];
                Drawable myIcon = getResources().getDrawable(image);
                ImageView poshtKart = (ImageView) findViewById(R.id.imageViewPoshtKart);
                poshtKart.setBackground(myIcon);
            }
        });

        previousPoshtKartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yourNameEdit.clearFocus();
                cpu1NameEdit.clearFocus();
                cpu2NameEdit.clearFocus();
                cpu3NameEdit.clearFocus();
                finalPointsEdit.clearFocus();

                // Wraps from 0 to 5 when stepping backward through the card backs.
                if (poshtKartIndex > 0) poshtKartIndex--;
                else poshtKartIndex = 5;
                int image = poshtKartImages[poshtKartIndex];
                Drawable myIcon = getResources().getDrawable(image);
                ImageView poshtKart = (ImageView) findViewById(R.id.imageViewPoshtKart);
                poshtKart.setBackground(myIcon);
            }
        });

        nextRooyeKartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yourNameEdit.clearFocus();
                cpu1NameEdit.clearFocus();
                cpu2NameEdit.clearFocus();
                cpu3NameEdit.clearFocus();
                finalPointsEdit.clearFocus();

                // Wraps from 3 to 0, matching rooyeKartImages' four entries.
                if (rooyeKartIndex < 3) rooyeKartIndex++;
                else rooyeKartIndex = 0;
                int image1 = rooyeKartImages[rooyeKartIndex];
                Drawable myIcon1 = getResources().getDrawable(image1);
                ImageView rooyeKart = (ImageView) findViewById(R.id.imageViewRooyeKart);
                rooyeKart.setBackground(myIcon1);
            }
        });

        previousRooyeKartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yourNameEdit.clearFocus();
                cpu1NameEdit.clearFocus();
                cpu2NameEdit.clearFocus();
                cpu3NameEdit.clearFocus();
                finalPointsEdit.clearFocus();

                // Wraps from 0 to 3 when stepping backward through the card faces.
                if (rooyeKartIndex > 0) rooyeKartIndex--;
                else rooyeKartIndex = 3;
                int image1 = rooyeKartImages[rooyeKartIndex];
                Drawable myIcon1 = getResources().getDrawable(image1);
                ImageView rooyeKart = (ImageView) findViewById(R.id.imageViewRooyeKart);
                rooyeKart.setBackground(myIcon1);
            }
        });

    }
}
