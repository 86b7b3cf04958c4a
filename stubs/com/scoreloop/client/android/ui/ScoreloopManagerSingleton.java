// Stand-in for the Scoreloop SDK's manager: there is no leaderboard server here. A score handed
// to onGamePlayEnded goes nowhere; the registered observer is told, on the main thread, that it
// was submitted.
package com.scoreloop.client.android.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ScoreloopManagerSingleton {
	public static final int STATUS_SUCCESS_SCORE = 1;
	private static ScoreloopManagerSingleton instance;
	private OnScoreSubmitObserver observer;

	public static void init(Context context) {
		instance = new ScoreloopManagerSingleton();
	}

	public static void destroy() {
		instance = null;
	}

	public static ScoreloopManagerSingleton get() {
		if (instance == null)
			throw new IllegalStateException("init was not called");
		return instance;
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		this.observer = observer;
	}

	/**
	 * The Scoreloop SDK's manager sends the score to its server and reports the real outcome.
	 */
	public void onGamePlayEnded(Double score, Integer mode) {
		final OnScoreSubmitObserver target = observer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (target != null)
					target.onScoreSubmit(STATUS_SUCCESS_SCORE, null);
			}
		});
	}
}
