// Stand-in for the Scoreloop SDK's submit callback: there is no leaderboard service here.
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {
	void onScoreSubmit(int status, Exception error);
}
