// Stand-in for the Scoreloop SDK's leaderboard screen: a plain, empty activity.
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class LeaderboardsScreenActivity extends Activity {
}
