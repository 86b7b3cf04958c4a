/*
 * Runs an endless side-scrolling runner game inside one activity by swapping hand-built views in
 * and out with setContentView: a title menu, a top-ten table, a result screen and a SurfaceView
 * game. The title, table and result screens are each stacked over a bottom ad strip built by
 * adSet. The game view owns a background thread that draws about 30 frames per second, paced by
 * FPSManager. Touch handlers on the UI thread steer that thread through fields the activity shares
 * (running, jumpflag, throwflag, count, w, h, coefficient). On game over the run's distance
 * becomes score, the result screen merges it into ten ranked entries in SharedPreferences, and the
 * title and ranking screens read them back. gameview.Restart must run before gameview is shown,
 * because surfaceCreated positions the objects that Restart creates.
 */
package com.EvmeNo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jp.co.nobot.libAdMaker.AdMakerListener;
import jp.co.nobot.libAdMaker.libAdMaker;

/**
 * Holds the state that every screen shares. Layout sizes throughout are design units multiplied by
 * coefficient, the display's scaledDensity, so 30*coefficient is 45 pixels on a device whose
 * scaledDensity is 1.5.
 */
public class EvmeNo extends Activity implements AdMakerListener {
	AdView adview;
	libAdMaker ad;
	Thread mainLoop = null;
	DrawSurfaceView gameview;
	Paint paint = new Paint();
	ProgressDialog progressDialog;
	/**
	 * Frames drawn since the last speed step. The game loop resets it every 300 frames until top
	 * speed, and Ninja also reads it to advance its running animation every third frame.
	 */
	int count = 0;
	/**
	 * 1 while a jump is in progress. A tap on the game view sets it and Ninja.Show clears it on
	 * landing, so a tap during a jump has no further effect.
	 */
	int jumpflag = 0;
	/**
	 * w and h come from whichever view measured last (title drawing or surface creation).
	 * throwflag is 1 while a shuriken is in flight; it is cleared when the shuriken leaves the
	 * screen or strikes a wall brick, the bridge or the hammer.
	 */
	int w,h, throwflag = 0;
	float coefficient;
	/**
	 * Whole metres of the last run, copied from distance when the game-over tap opens the result
	 * screen.
	 */
	int score = 0;
	public static final String PREFERENCES_FILE_NAME = "PreferencesFileEvmeNo";
	/**
	 * 1 while a progress dialog opened by this activity may still be showing. onStop uses it to
	 * dismiss that dialog once.
	 */
	int dialogflag = 0;
	int viewmode = 0;
	private static final int MENU_TITLE = 1;
	private static final int MENU_EXIT = 2;
	double pi = 3.14159265;
	Context context = this;
	/**
	 * Gate for the game loop: while false, the loop thread idles instead of drawing. It is set
	 * true on surface creation, cleared at the start prompt, on game over and on exit, and flipped
	 * by taps.
	 */
	boolean running = true;
	/**
	 * Prepares the score service through Scoremg.Init, which pairs with Scoremg.Dest in onDestroy.
	 * It then builds the game view, whose constructor already starts the loop thread, and shows
	 * the title screen over the ad strip. The game view is created only here and is reused for
	 * every run.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Scoremg.Init(this);
		gameview = new DrawSurfaceView(this);
		FrameLayout fl = new FrameLayout(this);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		Title titlescr = new Title(getApplication());
		fl.addView(titlescr, flp);
		flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		fl.addView(adSet(), flp);
		setContentView(fl);

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_TITLE, 0, "TITLE MENU");
		menu.add(0, MENU_EXIT, 0, "EXIT");
		return true;
	}
	/**
	 * Builds a fresh ad strip each time a screen is assembled: an AdMob banner that starts hidden,
	 * with a 480-pixel-wide AdMaker view shown over it. The fields adview and ad always point at
	 * the most recent strip, which is the one onFailedToReceiveAdMaker switches.
	 */
	public View adSet(){

		adview = new AdView(this,AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		AdRequest adrequest = new AdRequest();
		adrequest.setTesting(false);
		adview.loadAd(adrequest);
		adview.setVisibility(View.GONE);

		ad = new libAdMaker(this);
		ad.siteId = "YOUR_ADMAKER_SITE_ID";
		ad.zoneId = "YOUR_ADMAKER_ZONE_ID";
		ad.setUrl("http://images.ad-maker.info/apps/YOUR_ADMAKER_APP_ID.html");

		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
				480, FrameLayout.LayoutParams.WRAP_CONTENT);
		fp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		ad.setLayoutParams(fp);
		ad.start();
		ad.setAdMakerListener(this);

		FrameLayout fl = new FrameLayout(this);
		fl.addView(adview);
		fl.addView(ad);
		return fl;
	}
	/**
	 * Falls back to the AdMob banner when AdMaker delivers nothing: the banner is shown and the
	 * AdMaker view is removed from layout.
	 */
	@Override
	public void onFailedToReceiveAdMaker(String error) {
		adview.setVisibility(View.VISIBLE);
		ad.setVisibility(View.GONE);
		Log.d("admaker", "no ads");
	}
	@Override
	public void onReceiveAdMaker() {
		Log.d("admaker", "ok");
	}
	/**
	 * Title menu drawn entirely on a Canvas. Its three text buttons and the top-right badge are
	 * hit-tested by hand in onTouchEvent against coefficient-scaled boxes like the ones onDraw
	 * uses.
	 */
	class Title extends View{
		private Bitmap bg,badge;
		String[] menu = {"START","HIGH SCORES","OPTIONS"};
		/**
		 * Highlight flags for START, HIGH SCORES and OPTIONS. Each is 1 from a press until a
		 * release over the same button.
		 */
		int[] touchflag = new int [3];
		public Title(Context context) {
			super(context);
			Resources r = this.getResources();
			bg = BitmapFactory.decodeResource(r, R.drawable.bg);
			badge = BitmapFactory.decodeResource(r, R.drawable.badge);
			setFocusable(true);
			viewmode = 0;
		}
		/**
		 * Also publishes the view size into the shared w and h and the density into coefficient,
		 * which the ranking and result screens reuse for their layout.
		 */
		@Override protected void onDraw(Canvas canvas) {
			w = this.getWidth();
			h = this.getHeight();
			paint.setAntiAlias(true);
			WindowManager wm = getWindowManager();
			Display disp = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			disp.getMetrics(metrics);
			coefficient = metrics.scaledDensity;
			paint.setColor(Color.BLACK);
			Rect src = new Rect(0, 0, bg.getWidth(), bg.getHeight());
			Rect dst = new Rect(0, 0, w, h);
			canvas.drawBitmap(bg, src, dst, paint);
			src = new Rect(0, 0, badge.getWidth(), badge.getHeight());
			// Badge box, 40 by 25 units and 20 units in from the right edge. The badge is drawn
			// again after the translucent backing box so that it stays on top.
			dst = new Rect((int)(w - 60*coefficient), (int)(20*coefficient), (int)(w - 20*coefficient),(int)(45*coefficient));
			canvas.drawBitmap(badge, src, dst, paint);
			paint.setTextSize(50*coefficient);
			paint.setColor(Color.argb(60, 0, 0, 0));
			paint.setTypeface(Typeface.createFromAsset(getAssets(), "font/lastninja.ttf"));
			canvas.drawText("Ninja",w/2 - 110*coefficient,95*coefficient,paint);
			canvas.drawText("Marathon",w/2 - 195*coefficient,175*coefficient,paint);

			paint.setColor(Color.argb(120, 255,255,255));
			canvas.drawRoundRect(new RectF(w/2 - 85*coefficient,40*coefficient,w/2 + 68*coefficient,75*coefficient),8*coefficient,8*coefficient,paint);
			canvas.drawRoundRect(new RectF(w/2 - 150*coefficient,93*coefficient,w/2 + 150*coefficient,130*coefficient),8*coefficient,8*coefficient,paint);
			canvas.drawRoundRect(new RectF(w/2 - 95*coefficient,147*coefficient,w/2 + 90*coefficient,185*coefficient),8*coefficient,8*coefficient,paint);


			// Rounded backing for the badge, slightly larger than the badge itself. The
			// leaderboard branch of ACTION_UP tests against this box's horizontal span.
			canvas.drawRoundRect(new RectF(w - 65*coefficient,15*coefficient,w - 15*coefficient,50*coefficient),10*coefficient,10*coefficient,paint);

			paint.setColor(Color.BLACK);
			src = new Rect(0, 0, badge.getWidth(), badge.getHeight());
			dst = new Rect((int)(w - 60*coefficient), (int)(20*coefficient), (int)(w - 20*coefficient),(int)(45*coefficient));
			canvas.drawBitmap(badge, src, dst, paint);

			paint.setColor(Color.BLACK);
			paint.setTextSize(30*coefficient);
			canvas.drawText(menu[0],w/2 - 80*coefficient,70*coefficient + 0*coefficient,paint);
			canvas.drawText(menu[1],w/2 - 145*coefficient,70*coefficient + 55*coefficient,paint);
			canvas.drawText(menu[2],w/2 - 90*coefficient,70*coefficient + 110*coefficient,paint);
			paint.setColor(Color.argb(150, 255,255,255));
			// A pressed button gets a second translucent white box over the first, which makes it
			// look brighter.
			if(touchflag[0] == 1)
				canvas.drawRoundRect(new RectF(w/2 - 85*coefficient,40*coefficient,w/2 + 68*coefficient,75*coefficient),8*coefficient,8*coefficient,paint);
			if(touchflag[1] == 1)
				canvas.drawRoundRect(new RectF(w/2 - 150*coefficient,93*coefficient,w/2 + 150*coefficient,130*coefficient),8*coefficient,8*coefficient,paint);
			if(touchflag[2] == 1)
				canvas.drawRoundRect(new RectF(w/2 - 95*coefficient,147*coefficient,w/2 + 90*coefficient,185*coefficient),8*coefficient,8*coefficient,paint);
		}

		/**
		 * A press only highlights a button. The action runs on release, and only if the finger is
		 * then inside a button's box. The badge has no press highlight.
		 */
		@Override public boolean onTouchEvent(MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(event.getX() > w/2 - 90*coefficient && event.getX() < w/2 + 75*coefficient && event.getY() > 40*coefficient && event.getY() < 75*coefficient) {
					touchflag[0] = 1;
					invalidate();
				}
				else if(event.getX() > w/2 - 150*coefficient && event.getX() < w/2 + 150*coefficient && event.getY() > 93*coefficient && event.getY() < 130*coefficient)  {
					touchflag[1] = 1;
					invalidate();
				}
				else if(event.getX() > w/2 - 95*coefficient && event.getX() < w/2 + 90*coefficient && event.getY() > 147*coefficient && event.getY() < 180*coefficient)  {
					touchflag[2] = 1;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if(event.getX() > w/2 - 90*coefficient && event.getX() < w/2 + 75*coefficient && event.getY() > 40*coefficient && event.getY() < 75*coefficient) {
					touchflag[0] = 0;
					// Restart must come before setContentView: attaching gameview creates its
					// surface, and surfaceCreated positions the obstacle and ninja objects that
					// Restart builds.
					gameview.Restart();
					setContentView(gameview);
				}
				else if(event.getX() > w/2 - 150*coefficient && event.getX() < w/2 + 150*coefficient && event.getY() > 93*coefficient && event.getY() < 130*coefficient)  {
					touchflag[1] = 0;
					// Each visit builds a new Ranking view and a new ad strip; the previous screen
					// goes away with the old content view.
					Ranking rankscr = new Ranking(getApplication());
					FrameLayout fl = new FrameLayout(context);
					FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					fl.addView(rankscr, flp);
					flp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					fl.addView(adSet(), flp);
					setContentView(fl);
				}
				else if(event.getX() > w/2 - 95*coefficient && event.getX() < w/2 + 90*coefficient && event.getY() > 147*coefficient && event.getY() < 180*coefficient)  {
					touchflag[2] = 0;
					startActivity(new Intent(EvmeNo.this, Check.class));
				}
				else if(event.getX() > w - 65*coefficient && event.getX() < w - 15*coefficient && event.getY() > 15*coefficient && event.getY() < 55*coefficient) {
					startActivity(new Intent(EvmeNo.this, LeaderboardsScreenActivity.class));
					progressDialog = new ProgressDialog(context);
					dialogflag = 1;
					progressDialog.setMessage("Please Wait...");
					progressDialog.setIndeterminate(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
				}
				break;
			}
			return true;
		}
	}
	/**
	 * Read-only top-ten screen that lists the ten saved score and date pairs. Its Back button
	 * rebuilds the title screen.
	 */
	class Ranking extends View{
		int touchflag = 0;
		Bitmap back;
		/**
		 * Same preferences file that Result writes, using the keys this view reads.
		 */
		SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
		public Ranking(Context context) {
			super(context);
			back = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg);
			setFocusable(true);
			viewmode = 1;
		}
		@Override protected void onDraw(Canvas canvas) {
			String[] scorename = {"1stscore", "2ndscore", "3rdscore", "4thscore", "5thscore", "6thscore", "7thscore", "8thscore", "9thscore", "10thscore"};
			String[] datename = {"1stdate", "2nddate", "3rddate", "4thdate", "5thdate", "6thdate", "7thdate", "8thdate", "9thdate", "10thdate"};
			String[] number = {"1st", "2nd", "3rd", "4th","5th", "6th", "7th", "8th","9th", "10th"};
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			coefficient = metrics.scaledDensity; 
			canvas.drawColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			Rect src1 = new Rect(0, 0, back.getWidth(), back.getHeight());
			Rect dst = new Rect(0, 0, w, h);
			canvas.drawBitmap(back, src1, dst, paint);
			paint.setTypeface(Typeface.createFromAsset(getAssets(), "font/Freshman.ttf"));
			paint.setTextSize(30*coefficient);
			paint.setColor(Color.argb(160, 0,0,0));
			canvas.drawText("Ranking", 10*coefficient, 30*coefficient, paint);
			paint.setColor(Color.BLACK);
			paint.setTextSize(16*coefficient);
			for (int j = 0; j < number.length; j++) {
				canvas.drawText(number[j], 10*coefficient, 50*coefficient + j*18*coefficient, paint);
				// Missing entries show as score 0 and date "0", the defaults passed to the
				// getters, so an empty table shows ten lines of :0,0.
				canvas.drawText(":" + Integer.toString(settings.getInt(scorename[j],0)) + "," + settings.getString(datename[j], "0"), 60*coefficient, 50*coefficient + j*18*coefficient, paint);
			}
			paint.setColor(Color.argb(120, 255,255,255));
			// Back button box, 86 units wide and 40 tall, just below the vertical middle near the
			// right edge. onTouchEvent tests the same bounds.
			canvas.drawRoundRect(new RectF(w - 126*coefficient,h/2 + 30*coefficient,w - 40*coefficient,h/2 + 70*coefficient),8*coefficient,8*coefficient,paint);
			paint.setColor(Color.BLACK);
			paint.setTextSize(28*coefficient);
			canvas.drawText("Back",w - 120*coefficient,h/2 + 60*coefficient,paint);
			paint.setColor(Color.argb(150, 255,255,255));
			if(touchflag == 1)
				canvas.drawRoundRect(new RectF(w - 126*coefficient,h/2 + 30*coefficient,w - 40*coefficient,h/2 + 70*coefficient),8*coefficient,8*coefficient,paint);
		}
		@Override public boolean onTouchEvent(MotionEvent event) {
			Log.d("TouchEvent", "X:"+event.getX()+",Y:"+event.getY());
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				Log.d("TouchEvent", "getAction()ACTION_DOWN" );
				if(event.getX() > w - 126*coefficient && event.getX() < w - 40*coefficient && event.getY() > h/2 + 30*coefficient && event.getY() < h/2 + 70*coefficient) {
					touchflag = 1;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				Log.d("TouchEvent", "getAction()ACTION_MOVE" );
				break;
			case MotionEvent.ACTION_CANCEL:
				Log.d("TouchEvent", "getAction()ACTION_CANCEL" );
				break;
			case MotionEvent.ACTION_UP:
				Log.d("TouchEvent", "getAction()ACTION_UP" );
				// Back builds a fresh title screen and ad strip rather than returning to an
				// earlier view.
				if(event.getX() > w - 126*coefficient && event.getX() < w - 40*coefficient && event.getY() > h/2 + 30*coefficient && event.getY() < h/2 + 70*coefficient) {
					touchflag = 0;
					Title titlescr = new Title(getApplication());
					FrameLayout fl = new FrameLayout(context);
					FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					fl.addView(titlescr, flp);
					flp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					fl.addView(adSet(), flp);
					setContentView(fl);
				}
				break;
			}
			return true;
		}
	}

	/**
	 * Game-over screen. Its constructor merges score into the saved top ten once, and the screen
	 * offers Submit (upload to the online leaderboard), Retry and Back. It registers itself as the
	 * score-submit observer, so the leaderboard opens when an upload reports back.
	 */
	class Result extends View implements OnScoreSubmitObserver{
		/**
		 * Index of the slot the new score took, drawn in red. 11 lies outside 0..9, so no row is
		 * highlighted when the score did not enter the table.
		 */
		int rankin = 11;
		int[] touchflag = new int [3];
		Bitmap back;
		SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
		public Result(Context context) {
			super(context);
			ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
			viewmode = 1;
			String[] scorename = {"1stscore", "2ndscore", "3rdscore", "4thscore", "5thscore", "6thscore", "7thscore", "8thscore", "9thscore", "10thscore"};
			String[] datename = {"1stdate", "2nddate", "3rddate", "4thdate", "5thdate", "6thdate", "7thdate", "8thdate", "9thdate", "10thdate"};
			String[] number = {"1st", "2nd", "3rd", "4th","5th", "6th", "7th", "8th","9th", "10th"};
			SharedPreferences.Editor editor = settings.edit();
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			// Calendar.MONTH counts from 0, so 1 is added to get 1 for January.
			int month = cal.get(Calendar.MONTH) + 1;
			int date = cal.get(Calendar.DATE);
			int year = cal.get(Calendar.YEAR);
			// Insert the new score into the top ten, shifting lower entries down
			for (int i = 0; i < number.length; i++) {
				// The test is strictly greater: a score of 0 never enters, and a score equal to a
				// saved one goes below it. Example: with saved scores 50, 40, 30 and a new score
				// of 45, the loop stops at i = 1.
				if(score > settings.getInt(scorename[i], 0)){
					for(int j = i; j < number.length - 1; j++){
						// Reads come from settings, not from the uncommitted editor, so each entry
						// moves down from its old slot without being overwritten first. With i =
						// 1, slot 2 gets the old 40, slot 3 gets the old 30, and the old tenth
						// entry is dropped.
						editor.putInt(scorename[j+1], settings.getInt(scorename[j], 0));
						editor.putString(datename[j+1], settings.getString(datename[j], "0"));
					}
					rankin = i;
					editor.putInt(scorename[i], score);
					// Stored as year/month/day/hour:minute with no zero padding, so minute 5 of
					// hour 9 is written 9:5.
					editor.putString(datename[i], new StringBuilder(Integer.toString(year)).append("/").append(Integer.toString(month)).append("/").append(Integer.toString(date)).append("/").append(Integer.toString(hour)).append(":").append(Integer.toString(minute)).toString());
					break;
				}
			}
			// One commit writes the shift and the new entry together. When the score ranks
			// nowhere, the editor holds no changes.
			editor.commit();
			Resources r = this.getResources();
			back = BitmapFactory.decodeResource(r, R.drawable.bg);

			setFocusable(true);
		}
		@Override protected void onDraw(Canvas canvas) {
			String[] sname = {"1stscore", "2ndscore", "3rdscore", "4thscore", "5thscore", "6thscore", "7thscore", "8thscore", "9thscore", "10thscore"};
			String[] dname = {"1stdate", "2nddate", "3rddate", "4thdate", "5thdate", "6thdate", "7thdate", "8thdate", "9thdate", "10thdate"};
			String[] num = {"1st", "2nd", "3rd", "4th","5th", "6th", "7th", "8th","9th", "10th"};
			paint.setColor(Color.WHITE);
			canvas.drawColor(Color.WHITE);
			Rect src1 = new Rect(0, 0, back.getWidth(), back.getHeight());
			Rect dst = new Rect(0, 0, w, h);
			canvas.drawBitmap(back, src1, dst, paint);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setTextSize(16*coefficient);
			canvas.drawText("Your score is " + Integer.toString(score) ,10*coefficient, 18*coefficient,paint);

			paint.setTextSize(16*coefficient);
			for (int j = 0; j < num.length; j++) {
				// Only the row at rankin is red, marking where this run landed.
				if(j == rankin)
					paint.setColor(Color.RED);
				else
					paint.setColor(Color.BLACK);
				canvas.drawText(num[j], 10*coefficient, 40*coefficient + j*18*coefficient, paint);
				canvas.drawText(":" + Integer.toString(settings.getInt(sname[j],0)) + "," + settings.getString(dname[j], "0"), 60*coefficient, 40*coefficient + j*18*coefficient, paint);
			}
			paint.setColor(Color.argb(120, 255,255,255));
			canvas.drawRoundRect(new RectF(w - 125*coefficient,h/2 - 88*coefficient,w - 15*coefficient,h/2 - 55*coefficient),8*coefficient,8*coefficient,paint);
			canvas.drawRoundRect(new RectF(w - 125*coefficient,h/2 - 28*coefficient,w - 25*coefficient,h/2 + 5*coefficient),8*coefficient,8*coefficient,paint);
			canvas.drawRoundRect(new RectF(w - 125*coefficient,h/2 + 32*coefficient,w - 40*coefficient,h/2 + 65*coefficient),8*coefficient,8*coefficient,paint);

			paint.setTextSize(28*coefficient);
			paint.setColor(Color.BLACK);
			canvas.drawText("Submit",w - 120*coefficient,h/2 - 60*coefficient,paint);
			canvas.drawText("Retry",w - 120*coefficient,h/2,paint);
			canvas.drawText("Back",w - 120*coefficient,h/2 + 60*coefficient,paint);
			paint.setColor(Color.argb(120, 255,255,255));
			if(touchflag[0] == 1)
				canvas.drawRoundRect(new RectF(w - 125*coefficient,h/2 - 88*coefficient,w - 15*coefficient,h/2 - 55*coefficient),8*coefficient,8*coefficient,paint);
			if(touchflag[1] == 1)
				canvas.drawRoundRect(new RectF(w - 125*coefficient,h/2 - 28*coefficient,w - 25*coefficient,h/2 + 5*coefficient),8*coefficient,8*coefficient,paint);
			if(touchflag[2] == 1)
				canvas.drawRoundRect(new RectF(w - 125*coefficient,h/2 + 32*coefficient,w - 40*coefficient,h/2 + 65*coefficient),8*coefficient,8*coefficient,paint);
		}
		@Override public boolean onTouchEvent(MotionEvent event) {
			Log.d("TouchEvent", "X:"+event.getX()+",Y:"+event.getY());
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				Log.d("TouchEvent", "getAction()ACTION_DOWN" );
				if(event.getX() > w - 125*coefficient && event.getX() < w - 15*coefficient && event.getY() > h/2 - 85*coefficient && event.getY() < h/2 - 55*coefficient) {
					touchflag[0] = 1;
					invalidate();
				}
				else if(event.getX() > w - 125*coefficient && event.getX() < w - 25*coefficient && event.getY() > h/2 - 25*coefficient && event.getY() < h/2 + 5*coefficient) {
					touchflag[1] = 1;
					invalidate();
				}
				else if(event.getX() > w - 125*coefficient && event.getX() < w - 40*coefficient && event.getY() > h/2 + 35*coefficient && event.getY() < h/2 + 65*coefficient) {
					touchflag[2] = 1;
					invalidate();
				}

				break;
			case MotionEvent.ACTION_MOVE:
				Log.d("TouchEvent", "getAction()ACTION_MOVE" );
				break;
			case MotionEvent.ACTION_CANCEL:
				Log.d("TouchEvent", "getAction()ACTION_CANCEL" );
				break;
			case MotionEvent.ACTION_UP:
				Log.d("TouchEvent", "getAction()ACTION_UP" );
				if(event.getX() > w - 125*coefficient && event.getX() < w - 15*coefficient && event.getY() > h/2 - 85*coefficient && event.getY() < h/2 - 55*coefficient) {
					touchflag[0] = 0;
					// Hands the score to the Scoreloop manager. Completion arrives through
					// onScoreSubmit, and the spinner shown meanwhile is dismissed by onStop once
					// the leaderboard activity covers this one.
					ScoreloopManagerSingleton.get().onGamePlayEnded(Double.valueOf(score), null);
					dialogflag = 1;
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage("Please Wait...");
					progressDialog.setIndeterminate(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
				}
				else if(event.getX() > w - 125*coefficient && event.getX() < w - 25*coefficient && event.getY() > h/2 - 25*coefficient && event.getY() < h/2 + 5*coefficient) {
					touchflag[1] = 0;
					// Retry reuses the same game view; Restart resets every object and counter
					// before the surface is created again.
					gameview.Restart();
					setContentView(gameview);
				}
				else if(event.getX() > w - 125*coefficient && event.getX() < w - 40*coefficient && event.getY() > h/2 + 35*coefficient && event.getY() < h/2 + 65*coefficient) {
					touchflag[2] = 0;
					Title titlescr = new Title(getApplication());
					FrameLayout fl = new FrameLayout(context);
					FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					fl.addView(titlescr, flp);
					flp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					fl.addView(adSet(), flp);
					setContentView(fl);
				}
				break;
			}
			return true;
		}
		@Override
		public void onScoreSubmit(int status, Exception error) {
			startActivity(new Intent(EvmeNo.this, LeaderboardsScreenActivity.class));
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch(item.getItemId()) {
		case MENU_TITLE:
			Title titlescr = new Title(getApplication());
			FrameLayout fl = new FrameLayout(context);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			fl.addView(titlescr, flp);
			flp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			fl.addView(adSet(), flp);
			setContentView(fl);
			break;
		case MENU_EXIT:
			running = false;
			finish();
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		// Interrupting wakes the loop thread out of either of its sleeps. Both catch blocks
		// return, so the thread ends with the activity.
		mainLoop.interrupt();
		Scoremg.Dest();
	}
	@Override
	public void onStop() {
		super.onStop();
		if(dialogflag == 1){
			progressDialog.dismiss();
			dialogflag = 0;
		}
	}


	/**
	 * Paces a loop to a target frame rate. state is called once per frame after drawing and
	 * returns how long to sleep. getFps averages the rate estimates that state records in a ring
	 * buffer with one entry per target frame.
	 */
	public class FPSManager
	{
		private long ONE_SEC_TO_NANO = TimeUnit.SECONDS.toNanos(1);
		private final long ONE_MILLI_TO_NANO = TimeUnit.MILLISECONDS.toNanos(1);
		private int maxFps;
		private int[] fpsBuffer;
		private int fpsCnt;
		private long startTime;
		private long elapsedTime;
		private long oneCycle;
		private long sleepTime;

		/**
		 * Constructor
		 * @param fps The target frames per second
		 */
		public FPSManager(int fps)
		{
			this.maxFps = fps;
			// One slot per target frame, so at 30 fps the buffer covers about one second.
			this.fpsBuffer = new int[this.maxFps];
			this.fpsCnt = 0;
			this.startTime = System.nanoTime();
			// Target frame length in nanoseconds, for example floor(1e9 / 30) = 33,333,333 at 30
			// fps.
			this.oneCycle = (long)Math.floor((double)ONE_SEC_TO_NANO / (double)fps);
		}

		/**
		 * Get the delay time that you have to wait for. Mainly usable for threadings.
		 * @return The time you have to sleep
		 */
		public long state()
		{
			// At the end of each call, startTime is set to the moment the returned sleep should
			// end, so elapsedTime measures the work done since waking. Example at 30 fps: 20 ms of
			// work gives a sleep of 13,333,333 ns and records 1e9 / 33,333,333 = 30. With 50 ms of
			// work the sleep is clamped to 1 ms and the recorded rate is 1e9 / 51,000,000 = 19.
			int fps = 0;
			this.fpsCnt++;

			// fpsCnt is advanced before the write, so slots fill in the order 1, 2, ..., maxFps -
			// 1, then 0.
			if(this.maxFps <= this.fpsCnt)
			{
				this.fpsCnt = 0;
			}

			// get the elapsed time
			elapsedTime = System.nanoTime() - this.startTime;

			// get the approx time, I have to wait
			this.sleepTime = (this.oneCycle - elapsedTime);

			// sleep at least one millisecond
			if(this.sleepTime < ONE_MILLI_TO_NANO)
			{
				this.sleepTime = ONE_MILLI_TO_NANO;
			}

			// get the count of frames in the last second
			fps = (int)(this.ONE_SEC_TO_NANO / (elapsedTime + this.sleepTime));
			// set the fps to the current position in the buffer
			this.fpsBuffer[this.fpsCnt] = fps;

			// set the start time (after the sleep) for the next calculation
			this.startTime = (System.nanoTime() + this.sleepTime);

			return this.sleepTime;
		}

		/**
		 * Gives out the frames per second averaged over the buffered frames
		 * @return FPS
		 */
		public int getFps()
		{
			// Averages all maxFps slots, including those not yet written, which are 0. After 15
			// frames at a steady 30 fps it returns 15 * 30 / 30 = 15.
			int allFps = 0;

			for(int i = 0; i < this.maxFps; i++)
			{
				allFps += this.fpsBuffer[i];
			}

			return allFps/this.maxFps;
		}
	}

	/**
	 * Game view and its loop. run draws each frame on its own thread: it scrolls the background,
	 * moves the ninja and whichever obstacles are flagged, and draws particles, the life bar and
	 * stats. onTouchEvent on the UI thread starts, pauses, jumps, throws and opens the result
	 * screen. The nested obstacle classes share x/y/flag/set bookkeeping: an active obstacle
	 * scrolls left by dx, hands off to a different random obstacle through NextObstacle once it
	 * nears the ninja, and resets to the right edge when fully off screen.
	 */
	class DrawSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
		Canvas canvas;
		Block block;
		Ninja ninja;
		Hole hole;
		Bridge bridge;
		Wall wall;
		Hammer hammer;
		/**
		 * Seeds the generator from the current free heap size, so obstacle order and particle
		 * drift vary between launches.
		 */
		long seed = Runtime.getRuntime().freeMemory();
		Random rnd = new Random(seed);
		/**
		 * Fixed pool of 100 hit particles that Hit reuses; inactive ones have flag false.
		 */
		Particle[] particle = new Particle[100];
		private Bitmap back;
		private Bitmap flame;
		private Bitmap[] ninjapic = new Bitmap[3];
		private Bitmap shuriken,shuriken2;
		private Bitmap object;
		private Bitmap shurikenbtn;
		private Bitmap jumpbtn;
		private Bitmap wallpic;
		private Bitmap hammerpic;
		/**
		 * Running-animation order of ninjapic indices: pictures 0, 1, 2, 1, repeating.
		 */
		int[]ninnum = {0,1,2,1};
		/**
		 * dx is the per-frame scroll step in units, -6 at start and -12 at most. flagnum names the
		 * obstacle to activate: 1 block, 2 hole, 3 bridge, 4 wall, 5 hammer. startchk counts the
		 * first frames up to the start prompt and is set to 20 once play begins.
		 */
		int dx = -6, backpos = 0, nincnt = 0, flagnum, startchk = 0;
		boolean vflag;
		float distance = 0;
		/**
		 * Loads every bitmap and starts the loop thread at once. Until a surface exists,
		 * lockCanvas returns null and the loop only paces itself. The obstacles and ninja are not
		 * created here, so Restart must run before the surface is created.
		 */
		public DrawSurfaceView(Context context) {
			super(context);
			viewmode = 1;
			// vflag decides whether hits vibrate. Restart reads it again for each run.
			vflag = Check.SetFlag(getBaseContext());
			jumpflag = 0;
			throwflag = 0;

	
			for (int i = 0; i < particle.length; i++) {
				particle[i] = new Particle();
			}
			getHolder().addCallback(this);
			Resources r = this.getResources();
			back = BitmapFactory.decodeResource(r, R.drawable.back);
			flame = BitmapFactory.decodeResource(r, R.drawable.flame);
			ninjapic[0] = BitmapFactory.decodeResource(r, R.drawable.ninja1);
			ninjapic[1] = BitmapFactory.decodeResource(r, R.drawable.ninja2);
			ninjapic[2] = BitmapFactory.decodeResource(r, R.drawable.ninja3);
			shuriken = BitmapFactory.decodeResource(r, R.drawable.shuriken);
			object = BitmapFactory.decodeResource(r, R.drawable.object);
			shurikenbtn = BitmapFactory.decodeResource(r, R.drawable.shurikenbtn);
			jumpbtn = BitmapFactory.decodeResource(r, R.drawable.jumpbtn);
			wallpic = BitmapFactory.decodeResource(r, R.drawable.wall);
			hammerpic = BitmapFactory.decodeResource(r, R.drawable.hammer);
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.createFromAsset(getAssets(), "font/Freshman.ttf"));
			mainLoop = new Thread(this);
			mainLoop.start();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		/**
		 * Replaces every obstacle and the ninja with new instances (flag 0, set 1). It also resets
		 * speed, distance, animation and start counters, so the next surface creation brings back
		 * the Tap to Start prompt after two frames.
		 */
		public void Restart(){
			block = new Block(); 
			ninja = new Ninja();
			hole = new Hole();
			bridge = new Bridge();
			wall = new Wall();
			hammer = new Hammer();
			distance = 0;
			dx = -6;
			backpos=0;
			nincnt=0;
			flagnum=0;
			startchk=0;
			jumpflag = 0;
			throwflag = 0;
			vflag = Check.SetFlag(getBaseContext());
			paint.setTypeface(Typeface.createFromAsset(getAssets(), "font/Freshman.ttf"));
		}

		/**
		 * Runs each time gameview is attached. It measures the surface, places each obstacle at
		 * the right edge at its own height, and puts the ninja 130 units from the left. It then
		 * picks the first obstacle with NextObstacle(0), which allows any of the five, and paints
		 * one background frame so the surface is not blank before the loop draws.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			running = true;
			WindowManager wm = getWindowManager();
			Display disp = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			disp.getMetrics(metrics);
			coefficient = metrics.scaledDensity; 
			w = this.getWidth();
			h = this.getHeight();
			// Heights above the bottom edge: block 110, hole 90, bridge base 70, wall 130 and
			// hammer pivot 70 units.
			block.y = (int)(h - 110*coefficient);
			block.x = w;
			hole.y = (int)(h - 90*coefficient);
			hole.x = w;
			bridge.y = (int)(h - 70*coefficient);
			bridge.x = w;
			wall.y = (int)(h - 130*coefficient);
			wall.x = w;
			hammer.y = (int)(h - 70*coefficient);
			hammer.x = w;
			ninja.x = 130*coefficient;
			NextObstacle(0);
			Canvas canvas = holder.lockCanvas();
			canvas.drawColor(Color.WHITE);
			// The source is the first w pixels of the bitmap, matching what Scrollback draws at
			// backpos 0.
			Rect src = new Rect(0, 0, w, back.getHeight());
			Rect dst = new Rect(0, 0, w, h);
			canvas.drawBitmap(back, src, dst, paint);
			holder.unlockCanvasAndPost(canvas);
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
		/**
		 * Each iteration either draws one frame and sleeps for the rest of it, or, while running
		 * is false, sleeps 100 ms. Within a frame the background is drawn first. The ninja moves
		 * before the obstacles, so their collision tests see its current position. Overlays come
		 * last.
		 */
		public void run() {
			// 30 target frames per second, so one speed step every 300 frames is about every 10
			// seconds when frames keep up.
			FPSManager fpsM = new FPSManager(30);
			while (true) {
				// While running is false the thread polls every 100 ms instead of drawing. This is
				// how the start prompt, pause and game over hold their last frame.
				if(running == true){
					canvas = getHolder().lockCanvas();
					if (canvas != null) { 
						Scrollback();
						count++;
						// 0.33 m per frame, which is about 9.9 m per second at 30 fps. score is
						// this value truncated.
						distance += 0.33f;
						// Speed rises one step per 300 frames: dx goes -6, -7, ... -12. Once dx is
						// -12, count is no longer reset here.
						if(count % 300 == 0 && dx > -12){
							dx--;
							count = 0;
						}
						paint.setColor(Color.argb(255, 20, 20, 20));
						canvas.drawRect(0, (int)(h - 80*coefficient), w, (int)(h - 60*coefficient), paint);
						int width, height;
						Rect src, dst;
						width = shurikenbtn.getWidth();
						height = shurikenbtn.getHeight();
						src = new Rect(0, 0, width, height);
						dst = new Rect((int)(20*coefficient), (int)(h - 55*coefficient), (int)(100*coefficient),(int)(h - 2*coefficient));
						canvas.drawBitmap(shurikenbtn, src, dst, paint);

						width = jumpbtn.getWidth();
						height = jumpbtn.getHeight();
						src = new Rect(0, 0, width, height);
						dst = new Rect((int)(w - 100*coefficient), (int)(h - 55*coefficient), (int)(w - 20*coefficient),(int)(h - 2*coefficient));
						canvas.drawBitmap(jumpbtn, src, dst, paint);
						// flagnum is applied again each frame, so an obstacle goes live on the
						// frame after it is chosen. Each obstacle chooses a different successor
						// before it scrolls off, so the flag it clears on reset is not set again
						// unless it is chosen again.
						switch(flagnum){
						case 1:
							block.flag = 1;
							break;
						case 2:
							hole.flag = 1;
							break;
						case 3:
							bridge.flag = 1;
							break;
						case 4:
							wall.flag = 1;
							break;
						case 5:
							hammer.flag = 1;
							break;
						}
						ninja.Show();
						block.Show();
						hole.Show();
						bridge.Show();
						wall.Show();
						hammer.Show();
						paint.setColor(Color.argb(180, 150, 150, 150));
						canvas.drawRect(w/2 - 50*coefficient, h - 40*coefficient, w/2 + 50*coefficient, h - 20*coefficient, paint);
						paint.setColor(Color.BLACK);
						// Life bar at 5 units per life point, so the starting 20 fills the
						// 100-unit grey track from w/2 - 50 to w/2 + 50 units.
						canvas.drawRect(w/2 - 50*coefficient, h - 40*coefficient, w/2 - 50*coefficient + ninja.life*5*coefficient, h - 20*coefficient, paint);
						paint.setColor(Color.BLACK);
						paint.setTextSize(15*coefficient);
						canvas.drawText("Distance:" + Integer.toString((int)distance) + "m",10*coefficient,60*coefficient,paint);
						canvas.drawText("FPS:" + Integer.toString(fpsM.getFps()),10*coefficient,20*coefficient,paint);
						// The shown speed is -5 - dx: 1 at start, 6 at dx = -11, and MAX at -12.
						if(dx != -12)
							canvas.drawText("Speed:" + Integer.toString(-5 - dx),10*coefficient,40*coefficient,paint);
						else
							canvas.drawText("Speed:MAX",10*coefficient,40*coefficient,paint);
						// Clearing running freezes the loop on this frame. The next tap on the view
						// opens the result screen.
						if(ninja.life <= 0){
							running = false;
							paint.setColor(Color.argb(100, 0,0,0));
							canvas.drawRect(0, 0, w, h, paint);
							paint.setColor(Color.RED);
							paint.setTextSize(25*coefficient);
							canvas.drawText("GAME OVER",w/2 - 80*coefficient,h/2,paint);
						}
						// startchk counts drawn frames up to 10. On the second frame the loop
						// draws the prompt and stops itself, which leaves that frame on screen
						// until a tap.
						if(startchk < 10)
							startchk++;
						if(startchk == 2){
							running = false;
							paint.setColor(Color.argb(100, 0,0,0));
							canvas.drawRect(0, 0, w, h, paint);
							paint.setColor(Color.BLACK);
							paint.setTextSize(25*coefficient);
							canvas.drawText("Tap to Start",w/2 - 80*coefficient,h/2,paint);
						}
						// Update changes nothing for inactive particles, and only active ones are
						// drawn: 1-pixel red dots faded by alpha.
						for (int j = 0; j < particle.length; j++) {

							particle[j].Update();
							paint.setColor(Color.argb(particle[j].alpha, 255, 0, 0));
							if(particle[j].flag == true)
								canvas.drawCircle(particle[j].x, particle[j].y, 1, paint);
						}

						getHolder().unlockCanvasAndPost(canvas);
					}

					// wait for the rest of the frame
					try {
						// Sleeps even when no canvas was available, so the loop keeps its pace
						// instead of spinning.
						TimeUnit.NANOSECONDS.sleep(fpsM.state());
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
					else
						try {
							// Idle poll while paused, at the prompt or after game over; the last
							// posted frame stays visible.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
			}
		}
		/**
		 * Only ACTION_DOWN acts, and only after the start prompt (startchk >= 2). Once play has
		 * begun (startchk == 20), taps in the band below h - 80 units jump in the right half and
		 * throw in the left half. The ninja.y != 0 test rejects such taps before the ninja has
		 * been drawn once. Any other tap pauses or resumes.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(startchk>=2){
					if(ninja.life <= 0){
						for (int j = 0; j < particle.length; j++) {
							particle[j].flag = false;
						}
						// Clearing every particle empties the pool for the next run. score must be
						// set before Result is built, because its constructor ranks score straight
						// away.
						score = (int)distance; 
						Result resultscr = new Result(getApplication());
						FrameLayout fl = new FrameLayout(EvmeNo.this);
						FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								FrameLayout.LayoutParams.FILL_PARENT);
						fl.addView(resultscr, flp);
						flp = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
						fl.addView(adSet(), flp);
						setContentView(fl);
					}
					if(startchk == 20 && (event.getX() > w/2 && event.getY() > h - 80*coefficient) && ninja.y != 0)
						jumpflag = 1;
					else if(startchk == 20 && (event.getY() > h - 80*coefficient) && ninja.y != 0) {
						if(throwflag==0){
							throwflag = 1;
							// The shuriken starts 20 units below the ninja's current top and keeps
							// that height for its whole flight. Further throws are ignored until
							// throwflag clears.
							ninja.sy = ninja.y + 20*coefficient;
						}
					}
					else{
						// Any other tap pauses or resumes the run by flipping running; the first tap
						// after the prompt resumes it.
						startchk = 20;
						if(running == true)
							running = false;
						else
							running = true;
					}	
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.d("TouchEvent", "X:"+event.getX()+",Y:"+event.getY()+","+event.getDownTime() +"," +event.getEventTime());
				// Only logs; holding for more than a second has no effect on the game.
				if(event.getEventTime() - event.getDownTime() > 1000)
					Log.d("long press", "LongPress");
				break;
			}
			return true;
		}

		// Picks the next obstacle, never repeating the given one
		void NextObstacle(int last){
			// Stores in flagnum a value in 1..5 that differs from last, so an obstacle never
			// follows itself. Passing 0 allows any of the five.
			while(true){
				// With last in 1..5, each of the other four comes out with equal chance; with 0,
				// all five do.
				flagnum = rnd.nextInt(5)+1; 
				if(flagnum != last)
					break;
			}
		}

		/**
		 * Two ground objects 120 units apart, drawn 30 units wide each, with hit boxes x..x+20 and
		 * x+120..x+140. While flag is 1, Show tests the hit, draws, scrolls by dx, and resets past
		 * -140 units. Once x drops below 140 units it picks the next obstacle; set limits that to
		 * one pick per pass.
		 */
		class Block{
			int x,y,set = 1,flag;
			public void Show(){
				Rect src,dst; 
				if(flag == 1){			
					// Hits when the ninja's 23-unit-wide body overlaps either hit box while its
					// bottom (y + 58 units) is at or below the objects' top. On the ground that
					// bottom is at h - 77 units, below this top at h - 110, so only a jump clears
					// it. The lift exceeds the 33 units needed from jump frame 2 to frame 15.
					if(((ninja.x + 23*coefficient > x && ninja.x< x+20*coefficient) && ninja.y + 58*coefficient >= y) || ((ninja.x + 23*coefficient > x+120*coefficient && ninja.x< x+140*coefficient) && ninja.y + 58*coefficient >= y) ) {
						ninja.cnt++;
						// Tested every frame, so overlapping for 3 frames costs 3 life and spawns
						// particles each time.
						ninja.life -= 1;
						Hit();
						if(vflag == true){
							Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
							vibrator.vibrate(30);
						}
					}
					src = new Rect(0, 0, object.getWidth(), object.getHeight());
					dst = new Rect((int)(x-5*coefficient), y, (int)(x + 25*coefficient),(int)(y+30*coefficient));
					canvas.drawBitmap(object, src, dst, paint);
					src = new Rect(0, 0, object.getWidth(), object.getHeight());
					dst = new Rect((int)(x + 115*coefficient), y , (int)(x+145*coefficient), (int)(y+30*coefficient));
					canvas.drawBitmap(object, src, dst, paint);
					// x is an int, so the scaled step is truncated each frame; for example, dx =
					// -6 at coefficient 1.5 moves 9 pixels.
					x += dx*coefficient;
					if(x < -140*coefficient){
						x = w;
						flag = 0;
						set = 1;
					}
					if(x < 140*coefficient && set == 1){
						NextObstacle(1);
						set = 0;
					}

				}}};
				/**
				 * Two flame patches 50 units wide with an 80-unit gap between them (x..x+50 and
				 * x+130..x+180), using the same flag/set cycle as Block. The flames' top, h - 90
				 * units, is 13 units above a grounded ninja's bottom, and the lift exceeds 13 on
				 * every airborne jump frame.
				 */
				class Hole{
					int x,y,set = 1,flag;
					public void Show(){
						Rect src,dst; 
						if(flag == 1){			
							if(((ninja.x + 23*coefficient > x && ninja.x< x+50*coefficient) && ninja.y + 58*coefficient >= y) || ((ninja.x + 23*coefficient > x+130*coefficient && ninja.x< x+180*coefficient) && ninja.y + 58*coefficient >= y) ) {
								ninja.cnt++;
								ninja.life -= 1;
								Hit();
								if(vflag == true){
									Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
									vibrator.vibrate(30);
								}
							}
							paint.setColor(Color.argb(180, 255, 255, 255));
							src = new Rect(0, 0, flame.getWidth(), flame.getHeight());
							dst = new Rect(x, y, (int)(x + 50*coefficient), (int)(y+30*coefficient));
							canvas.drawBitmap(flame, src, dst, paint);
							src = new Rect(0, 0, flame.getWidth(), flame.getHeight());
							dst = new Rect((int)(x + 130*coefficient), y, (int)(x+180*coefficient), (int)(y+30*coefficient));
							canvas.drawBitmap(flame, src, dst, paint);
							x += dx*coefficient;
							if(x < -180*coefficient){
								x = w;
								flag = 0;
								set = 1;
							}
							// Hands off when x drops below 130 units. It resets only past -180
							// units, because its second patch ends 180 units right of x.
							if(x < 130*coefficient && set == 1){
								NextObstacle(2);
								set = 0;
							}
						}}};
						/**
						 * A bar 100 units long, hinged at its base (x, y) and drawn at angle pi/2
						 * - theta above the horizontal: theta = 0 is upright, and 1.57 lies flat
						 * pointing right. A shuriken that reaches the upright bar sets downflag,
						 * after which theta grows by 0.3 per frame until it is pinned at 1.57.
						 */
						class Bridge{
							int x,y,set = 1,flag,downflag = 0;
							double theta = 0;
							double radius = 0;
							Matrix matrix = new Matrix();
							public Bridge(){
								matrix.postScale(0.5f, 0.5f);
								matrix.postRotate(90);
							}
							public void Show(){
								if(flag == 1){			
									// radius is the distance from the bridge base to the point 20
									// right of and 40 below the ninja's top.
									radius = Math.sqrt((x-ninja.x - 20*coefficient) * (x-ninja.x- 20*coefficient) + (y-ninja.y- 40*coefficient) * (y-ninja.y- 40*coefficient));
									// radius is the distance from the base to the ninja's
									// reference point. The test takes the point that far along the
									// bar and hits a jumping ninja when that point lies left of
									// the reference point and at or above it. For an upright bar,
									// that point is straight above the base.
									if(((x + radius*Math.cos(pi/2-theta) < ninja.x+ 20*coefficient) && y - radius*Math.sin(pi/2-theta) <= ninja.y + 40*coefficient) && jumpflag == 1){
										ninja.cnt++;
										ninja.life -= 1;
										Hit();
										if(vflag == true){
											Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
											vibrator.vibrate(30);
										}
									}
									else if(x + 20*coefficient<ninja.x + 20*coefficient&& x + 80*coefficient>ninja.x && ninja.y == h - 135*coefficient && theta == 1.57){
										ninja.cnt++;
										ninja.life -= 1;
										Hit();
										if(vflag == true){
											Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
											vibrator.vibrate(30);
										}
									}
									else if(theta == 0 && ninja.y == h - 135*coefficient && x - 10*coefficient< ninja.x + 23*coefficient && x + 10*coefficient > ninja.x){
										ninja.cnt++;
										ninja.life -= 1;
										Hit();
										if(vflag == true){
											Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
											vibrator.vibrate(30);
										}
									}
									// A shuriken knocks the bar down only while it is upright, the
									// ninja is still left of the base, and the shuriken flies
									// below the bar's top at y - 100 units. The hit clears
									// throwflag and sx, which ends the throw.
									if(ninja.x + 30*coefficient + ninja.sx > x && throwflag == 1){
										if( ninja.x < x && ninja.sy+ 20*coefficient > y - 100*coefficient && theta == 0){	
											downflag = 1;
											throwflag = 0;
											ninja.sx = 0;
										}
									}
									// On successive frames after the hit, theta takes 0.3, 0.6,
									// ... 1.5, then 1.8, and the frame after that sets it to 1.57.
									if(theta < 1.57){
										if(downflag == 1)
											theta += 0.3;
									}
									else {
										theta = 1.57;
									}
									paint.setStrokeWidth(20*coefficient);
									paint.setColor(Color.GRAY);
									canvas.drawLine(x, y, (float)(x + 100*Math.cos(pi/2-theta) * coefficient), (float)(y - 100*Math.sin(pi/2-theta) * coefficient), paint);
									// Overlays 30 shorter lines from 20+i to 80-i units along the
									// bar, each with less green, which shades the middle of the
									// bar.
									for(int i = 0; i <30; i++){
										paint.setColor(Color.argb(255, 180, 170 - i*5, 180));
										canvas.drawLine((float)(x + (i+20)*Math.cos(pi/2-theta) * coefficient), (float)(y - (i+20)*Math.sin(pi/2-theta) * coefficient),(float)( x + (80-i)*Math.cos(pi/2-theta) * coefficient), (float)(y - (80-i)*Math.sin(pi/2-theta) * coefficient), paint);
									}
									x += dx*coefficient;
									// The reset also raises the bar (theta 0) and clears downflag
									// for its next appearance.
									if(x < -100*coefficient){
										x = w;
										flag = 0;
										theta = 0;
										set = 1;
										downflag = 0;
									}
									if(x < 130*coefficient && set == 1){
										NextObstacle(3);
										set = 0;
									}
								}}};
								/**
								 * Three bricks, 20 units wide and 50 tall, at x, x + 60 and x +
								 * 120 units. A missing brick neither draws nor hurts. Their top at
								 * h - 130 units sits 53 units above a grounded ninja's bottom, so
								 * a jump clears them only from frame 3 to frame 14.
								 */
								class Wall{
									int x,y,set = 1,flag;
									/**
									 * 1 while brick i stands. All three are restored when the wall
									 * resets past -140 units.
									 */
									int[] wallflag = {1 ,1, 1};
									public void Show(){
										Rect src,dst; 
										int i;
										if(flag == 1){
											paint.setColor(Color.BLACK);
											for(i = 0; i <3; i++){
												// Bricks are checked from left to right, and a hit
												// clears throwflag. One shuriken therefore removes
												// at most the first standing brick it has passed,
												// and only while the ninja is still left of that
												// brick and the shuriken is below the brick's top.
												if(ninja.x + 30*coefficient + ninja.sx > x + i*60*coefficient && wallflag[i] == 1 && throwflag == 1){
													if( ninja.x + 23*coefficient < x + i*60*coefficient && ninja.sy+ 10*coefficient > y ){
														wallflag[i] = 0;
														throwflag = 0;
														ninja.sx = 0;
													}
												}
												if(wallflag[i] == 1){
													if((ninja.x + 23*coefficient > x + i*60*coefficient && ninja.x< x+20*coefficient+ i*60*coefficient) && ninja.y + 58*coefficient >= y){
														ninja.cnt++;
														ninja.life -= 1;
														Hit();
														if(vflag == true){
															Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
															vibrator.vibrate(30);
														}
													}
													paint.setColor(Color.BLACK);
													src = new Rect(0, 0, wallpic.getWidth(), wallpic.getHeight());
													dst = new Rect((int)(x + i*60*coefficient), y, (int)(x+20*coefficient +i*60*coefficient), (int)(y+50*coefficient));
													canvas.drawBitmap(wallpic, src, dst, paint);
													paint.setColor(Color.argb(100, 0, 0, 0));
													canvas.drawRect((int)(x + i*60*coefficient), y, (int)(x+20*coefficient +i*60*coefficient), (int)(y+50*coefficient), paint);

												}}
											x += dx*coefficient;
											if(x < -140*coefficient){
												for(i = 0; i <3; i++)
													wallflag[i] = 1;
												x = w;
												flag = 0;
												set = 1;
											}
											if(x < 130*coefficient && set == 1){
												NextObstacle(4);
												set = 0;
											}
										}}};
										/**
										 * A weight swinging round a pivot at (x, y), 80 units out,
										 * turning 0.3 radians per frame. A shuriken that hits the
										 * head sets breakflag; the head then neither draws nor
										 * hurts until the hammer resets, while the chain keeps
										 * spinning.
										 */
										class Hammer{
											int x,y,set = 1,flag,breakflag = 0;
											double theta = 0, px, py;
											public void Show(){
												Rect src,dst; 
												if(flag == 1){
													theta += 0.3;
													// theta goes back to 0 after passing 2*pi, which
													// takes 21 frames (0.3 * 21 = 6.3).
													if(theta> 2*pi)
														theta = 0;
													paint.setColor(Color.GRAY);
													paint.setStrokeWidth(2*coefficient);
													// Chain of six dashes: dash i runs from 15i to 15i +
													// 10 units along the arm, giving 10-unit dashes with
													// 5-unit gaps from the pivot out to 85 units.
													for(int i = 0; i <6; i++)
														canvas.drawLine((int)(x + i*15*Math.cos(theta)*coefficient), (int)(y + i*15*Math.sin(theta)*coefficient), (int)(x + ((i+1)*10+ i*5) *Math.cos(theta)*coefficient), (int)(y + ((i+1)*10+ i*5) *Math.sin(theta)*coefficient), paint);
													// Head centre. The ninja is hit when its
													// 23-unit-wide body overlaps the head's 20-unit box
													// horizontally and its band from y + 10 to y + 40
													// units overlaps the box vertically.
													px = x + 80 *Math.cos(theta)*coefficient;
													py = y + 80 *Math.sin(theta)*coefficient;
													if(throwflag == 1){
														if(ninja.x + 20*coefficient + 24 + ninja.sx > px -10*coefficient && ninja.x + 20*coefficient + ninja.sx < px+10*coefficient ){	
															if( ninja.sy+24 > py - 10*coefficient && ninja.sy < py + 10*coefficient ){
																breakflag = 1;
																throwflag = 0;
																ninja.sx = 0;
															}}}
													if(breakflag == 0){
														if((ninja.x + 23*coefficient > px - 10*coefficient && ninja.x< px+10*coefficient) && (ninja.y + 40*coefficient > py - 10*coefficient && ninja.y + 10*coefficient < py + 10*coefficient)){
															ninja.cnt++;
															ninja.life -= 1;
															Hit();
															if(vflag == true){
																Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
																vibrator.vibrate(30);
															}
														}

														src = new Rect(0, 0, hammerpic.getWidth(), hammerpic.getHeight());
														dst = new Rect((int)(px-12*coefficient), (int)(py-12*coefficient),(int)(px+12*coefficient), (int)(py+12*coefficient));
														canvas.drawBitmap(hammerpic, src, dst, paint);
													}
													x += dx*coefficient;
													// The reset also restores the head for the next
													// appearance.
													if(x < -140*coefficient){
														x = w;
														flag = 0;
														set = 1;
														breakflag = 0;
													}
													if(x < 130*coefficient && set == 1){
														NextObstacle(5);
														set = 0;
													}
												}}};
												/**
												 * Player state and drawing. x is fixed after
												 * surfaceCreated, y follows the jump curve while
												 * jumpflag is 1, and sx/sy hold the flying
												 * shuriken's offset from the ninja and its height.
												 * life starts at 20, and the loop ends the run at 0
												 * or below.
												 */
												class Ninja{
													float x = 0,y = 0,time = 0,sx,sy,dsx = 22,theta = 0,life = 20;
													int cnt;
													Matrix matrix = new Matrix();
													public Ninja(){
														matrix.postScale(0.4f, 0.4f);
													}
													public void Restart(){
														x = 0;
														y = 0;
														time = 0;
														sx = 0;
														sy = 0;
														dsx = 22;
														theta = 0;
														life = 20;
														cnt = 0;
													}
													public void Show(){
														paint.setColor(Color.BLACK);
														// time counts the frames of a jump. With u =
														// time/30, the lift is 700u - 1250u² units: 21.9 at
														// time 1, about 98 at its peak near time 8 to 9, and
														// negative at time 17. Time 17 is the landing frame,
														// so a jump has 16 airborne frames.
														if(jumpflag == 1)
															time++;
														// jump height follows a parabola over time
														y = h-(135 + 700*(time/30) - 2500*(time/30)*(time/30)/2)*coefficient;
														// Landing ends the jump: jumpflag is cleared so the
														// next tap can start a new one, and time restarts at
														// 0.
														if(y >= h - 135*coefficient){
															jumpflag = 0;
															time = 0;
														}
														// Pins y to exactly h - 135 units on the ground; the
														// bridge tests compare against this value with ==.
														if(jumpflag == 0)
															y = h - 135*coefficient;
														Rect src = new Rect(0, 0, ninjapic[0].getWidth(), ninjapic[0].getHeight());
														Rect dst = new Rect((int)(x-5*coefficient), (int)y, (int)(x+23*coefficient),(int)(y+58*coefficient));
														canvas.drawBitmap(ninjapic[ninnum[nincnt]], src, dst, paint);
														// The animation advances every third frame of count.
														// nincnt resets once it exceeds ninjapic.length (3),
														// so it indexes ninnum 0..3, and it is held at 0
														// during a jump.
														if(count % 3 == 0)
															nincnt++;
														if(jumpflag == 1)
															nincnt = 0;
														if(nincnt > ninjapic.length)
															nincnt = 0;
														if(throwflag == 1){
															// The shuriken moves 22 units per frame, for example
															// 33 pixels at coefficient 1.5. matrix keeps its 0.4
															// scale from the constructor and builds up every
															// postRotate, so the turn added each frame grows by
															// 7 degrees (7, 14, 21, ...). A new rotated bitmap
															// is made every frame.
															sx += dsx*coefficient;
															theta += 7;
															matrix.postRotate(theta);
															Rect rc = new Rect(0, 0, shuriken.getWidth(), shuriken.getHeight());
															Rect st = new Rect((int)(x+ 20*coefficient + sx), (int)sy, (int)(x+ 30*coefficient + sx),(int)(sy+10*coefficient));
															shuriken2 = Bitmap.createBitmap(shuriken, 0, 0,
																	shuriken.getWidth(), shuriken.getHeight(), matrix, true);
															canvas.drawBitmap(shuriken2, (int)(x+ 20*coefficient + sx),(int)sy,null);
														}
														// Ends the throw when the shuriken passes the right
														// edge, or tidies up after an obstacle has already
														// cleared throwflag. The rotation step restarts at
														// 0.
														if(x + 20*coefficient + sx > w || throwflag == 0){
															sx = 0;
															throwflag = 0;
															theta = 0;
														}
													}}
													/**
													 * A blood droplet. Hit activates it at a position;
													 * each Update then fades alpha by 10 and moves it by
													 * dx and dy until alpha goes negative, when it
													 * deactivates with alpha back at 255. From 255 this
													 * takes 26 updates, under a second at 30 fps.
													 */
													public class Particle{
														int alpha = 255;
														float x = 0;
														float y = 0;
														float dx,dy;
														boolean flag = false;

														Particle(){
															// nextInt(2) - 1 gives -1 or 0, so each droplet
															// drifts left, up, both, or not at all. The
															// direction is fixed for the particle's life and
															// survives reuse.
															dx = rnd.nextInt(2)-1;
															dy = rnd.nextInt(2)-1;
														}

														void SetPos(float x,float y){
															this.x = x;
															this.y = y;
														}

														void Update(){
															if(flag == true){
																alpha -=10;
																x += dx;
																y += dy;
																if(alpha < 0){
																	alpha = 255;
																	flag = false;
																}
															}
														}
													}

													// Spawns up to ten blood particles around the ninja
													void Hit(){
														// Activates the first ten inactive particles found,
														// or fewer if the pool runs short. Positions fall
														// between ninja.x - 8 and + 21 pixels across, and
														// between ninja.y + 35 units - 15 and + 14 pixels
														// down. Every frame of contact calls this, so
														// sustained contact drains the pool quickly.
														int cnt = 0;
														for (int j = 0; j < particle.length; j++) {
															if(particle[j].flag == false){
																particle[j].flag = true;
																particle[j].SetPos(ninja.x + rnd.nextInt(30)-8, ninja.y+rnd.nextInt(30)-15 + 35*coefficient);
																cnt++;
															}
															if(cnt == 10)
																break;
														}
													}

													// Scrolls the background, wrapping around at its end
													public void Scrollback(){
														// The background scrolls 2 pixels per frame at the
														// bitmap's own scale, not scaled by coefficient, and
														// is stretched only vertically. backpos wraps to 0
														// once it passes the bitmap width.
														backpos += 2;
														if(backpos > back.getWidth())
															backpos = 0;
														// When less than a view's width of bitmap remains
														// after backpos, the tail is drawn and then the
														// start of the bitmap fills the rest. With a
														// 1000-pixel bitmap, a 480-pixel view and backpos
														// 700, columns 700..1000 fill 0..300 and columns
														// 0..180 fill 300..480.
														if(backpos > back.getWidth()-this.getWidth()){
															Rect src = new Rect(backpos, 0, back.getWidth(),back.getHeight());
															Rect dst = new Rect(0, 0, back.getWidth()-backpos,this.getHeight());
															paint.setColor(Color.WHITE);
															canvas.drawBitmap(back, src, dst, paint);
															Rect sr = new Rect(0, 0, -back.getWidth()+backpos+this.getWidth(),back.getHeight());
															Rect ds = new Rect(back.getWidth()-backpos, 0, this.getWidth(),this.getHeight());
															canvas.drawBitmap(back, sr, ds, paint);
														}
														else{
															Rect src = new Rect(backpos, 0, this.getWidth()+backpos,back.getHeight());
															Rect dst = new Rect(0, 0, this.getWidth(),this.getHeight());
															paint.setColor(Color.WHITE);
															canvas.drawBitmap(back, src, dst, paint);
														}}}
}
