/*
 * Static helpers on an Application subclass that start and shut down the Scoreloop UI manager
 * singleton.
 */
package com.EvmeNo;

import android.app.Activity;
import android.app.Application;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class Scoremg extends Application  {
	/**
	 * Package-private and static, so only code in com.EvmeNo calls it, without an instance.
	 */
	static void Init(Activity act) {
		ScoreloopManagerSingleton.init(act);
	}
	
	static void Dest() {
		ScoreloopManagerSingleton.destroy();
	}
}
