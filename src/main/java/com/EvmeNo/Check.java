/*
 * Keeps one boolean in the game's private preferences file under the key "vibration". The check
 * box starts from SetFlag, which reads that key with a default of true, and every toggle writes
 * the key back at once, so this screen and the game share one stored flag.
 */
package com.EvmeNo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The options screen: one check box that turns vibration on a hit on or off.
 */
public class Check extends Activity {
	private static final String VIBRATION = "vibration";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckBox box = new CheckBox(this);
		box.setText("Vibration");
		box.setChecked(SetFlag(this));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// commit() writes before it returns, so a run started right after the toggle
				// already reads the new choice.
				getSharedPreferences(EvmeNo.PREFERENCES_FILE_NAME, MODE_PRIVATE).edit().putBoolean(VIBRATION, isChecked).commit();
			}
		});
		setContentView(box);
	}
	/**
	 * The saved choice; vibration is on until the player turns it off.
	 */
	static boolean SetFlag(Context context) {
		return context.getSharedPreferences(EvmeNo.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).getBoolean(VIBRATION, true);
	}
}
