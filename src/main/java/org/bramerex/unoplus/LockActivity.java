/*
 * Shows the device's Android ID, run through a per-position character shift and split into blocks
 * of four, and accepts a lock code typed back by the user. When the button is pressed, the typed
 * code is shifted back and compared with the raw ID. A match stores the typed text in the default
 * shared preferences under "dastBazi", shows a toast and closes the activity. A mismatch only
 * shows a toast.
 */
package org.bramerex.unoplus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class LockActivity extends Activity {
	
	/**
	 * Read inside the click listener, so it is kept as a field rather than a local.
	 */
	EditText lockInput;
	private String deviceId;
	
	/**
	 * Adds the key entry at each index to the character at that index. The key has 20 entries, so
	 * an input longer than 20 characters indexes past the array and throws.
	 */
	private String encodeDeviceId(String code)
	{
		// shift key
		final int[] plus={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		final int CodeLenght=code.length();
		String encStr="";
		for(int i=0;i<CodeLenght;i++)encStr+=Character.toString((char)(code.charAt(i)+plus[i]));
		return encStr;
	}
	
	/**
	 * Inverse of encodeDeviceId: it subtracts the same per-position entries, so decoding an
	 * encoded string returns the original.
	 */
	private String decodeLockCode(String code)
	{
		// shift key
		final int[] plus={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		final int CodeLenght=code.length();
		// codes longer than the key cannot be valid
		if(CodeLenght>plus.length)return null;
		String encStr="";
		for(int i=0;i<CodeLenght;i++)encStr+=Character.toString((char)(code.charAt(i)-plus[i]));
		return encStr;
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		deviceId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		lockInput=(EditText) findViewById(R.id.txtLock);
		EditText codeInput=(EditText) findViewById(R.id.txtCode);
		String str,str1=encodeDeviceId(deviceId);
		str="";
		for(int i=0;i<str1.length();i++)
		{
			str+=str1.substring(i,i+1);
			// Inserts a separator after every fourth character except the last. For 16 characters
			// the separators go after positions 4, 8 and 12, which gives four blocks.
			if (((i+1)%4==0)&&(i<str1.length()-1))str+=" - ";
		}
		codeInput.setText(str);
		codeInput.clearFocus();
		Button btnLock = (Button) findViewById(R.id.btnLock);
		btnLock.setOnClickListener(new View.OnClickListener() {  
		    @Override  
		    public void onClick(View view) {  
		    	// deviceId is the receiver, so a null from decodeLockCode simply yields false.
		    	if(deviceId.equals(decodeLockCode(lockInput.getText().toString())))
		    	{
		    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(LockActivity.this);
		    		SharedPreferences.Editor editor = settings.edit();
		    		// Stores the typed (encoded) text, not the decoded ID.
		    		String str=lockInput.getText().toString();
		    		editor.putString("dastBazi", str);
		    		editor.commit();
		    		Toast.makeText(LockActivity.this, "\u0642\u0641\u0644 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0646\u0635\u0628 \u0634\u062f .", Toast.LENGTH_LONG).show();
		    		LockActivity.this.finish();
		    	}
		    	else Toast.makeText(LockActivity.this, "\u06a9\u062f \u0642\u0641\u0644 \u0635\u062d\u06cc\u062d \u0646\u0645\u06cc \u0628\u0627\u0634\u062f.", Toast.LENGTH_LONG).show();
		    }  
	    });
	}

}
