/*
 * Runs the game activity under Robolectric in landscape and swaps the holder of every SurfaceView
 * for a GameHolder backed by a Bitmap, so the frames that the game posts can be read back as drawn
 * text. launch opens the title before each test. The helpers then reach the other screens by taps
 * that are given in units of the game's coefficient and scaled to pixels in tap. Work on the
 * surface runs on the game's own thread, so tests poll it with await rather than stepping it. park
 * leaves running false after each test.
 */
package com.EvmeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = EvmeNoTest.ShadowGameSurface.class)
public class EvmeNoTest {
	/** The device's surface: gives a canvas on a Bitmap once created, null before, as a real one does. */
	static class GameHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Written by the test thread and read by whichever thread locks the canvas; volatile makes
		 * a new bitmap, or null, visible to that thread.
		 */
		volatile Bitmap surface;
		/**
		 * The last frame posted, whose recorded text tells the tests what the game showed most
		 * recently.
		 */
		volatile Canvas posted;

		@Override public Canvas lockCanvas() {
			// The field is read once so that a null set between the check and the use cannot reach
			// new Canvas.
			Bitmap b = surface;
			// A fresh Canvas per lock means each posted canvas's text history holds only that one
			// frame.
			return b == null ? null : new Canvas(b);
		}

		@Override public void unlockCanvasAndPost(Canvas canvas) {
			posted = canvas;
		}
	}

	@Implements(SurfaceView.class)
	public static class ShadowGameSurface extends ShadowSurfaceView {
		/**
		 * Static because Robolectric builds the shadows itself; launch sets it before the activity
		 * exists.
		 */
		static GameHolder holder;

		@Implementation protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	ActivityController<EvmeNo> controller;
	EvmeNo game;
	GameHolder holder = new GameHolder();

	@Before public void launch() {
		// Set before the activity is built, so any getHolder call made during creation already
		// gets this test's holder.
		ShadowGameSurface.holder = holder;
		controller = Robolectric.buildActivity(EvmeNo.class).setup();
		game = controller.get();
		draw(screen());
	}

	@After public void park() {
		// The tests treat running false as a held run (see the pause check), so nothing keeps
		// advancing after a test.
		game.running = false;
	}

	View content() {
		return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	View screen() {
		View content = content();
		// A screen placed in a FrameLayout with the banners at child 1 sits at child 0. A screen
		// set as the content by itself, such as the game view, is returned as it is.
		return content instanceof FrameLayout ? ((FrameLayout) content).getChildAt(0) : content;
	}

	/** Draws the view as the system would and gives the text it drew. */
	static String draw(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return text(canvas);
	}

	static String text(Canvas canvas) {
		ShadowCanvas shadow = shadowOf(canvas);
		StringBuilder text = new StringBuilder();
		// Robolectric's ShadowCanvas records every drawText call; they are joined one per line, in
		// drawing order.
		for (int i = 0; i < shadow.getTextHistoryCount(); i++)
			text.append(shadow.getDrawnTextEvent(i).text).append('\n');
		return text.toString();
	}

	void tap(View view, float x, float y) {
		float c = game.coefficient;
		// Coordinates are scaled by the coefficient, so with a coefficient of 2 a tap at (60, 30)
		// lands on pixel (120, 60).
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * c, y * c, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * c, y * c, 0));
		// Runs whatever the tap posted to the main thread, such as a screen swap, before the test
		// looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the title at a point given in units of coefficient. */
	void tapTitle(float x, float y) {
		assertTrue(screen() instanceof EvmeNo.Title);
		tap(screen(), x, y);
	}

	static void await(BooleanSupplier state) throws InterruptedException {
		// Polls at most 6000 times with 10 ms sleeps, about one minute, then asserts, so a state
		// never reached fails the test.
		for (int i = 0; i < 6000 && !state.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(state.getAsBoolean());
	}

	float wc() {
		// Screen width in coefficient units, so wc() / 2 is the centre at any density.
		return game.w / game.coefficient;
	}

	float hc() {
		return game.h / game.coefficient;
	}

	/** START on the title, then the surface appears; the run holds at its start prompt. */
	EvmeNo.DrawSurfaceView startRun() throws InterruptedException {
		// On the title, START is tapped 57 units down, HIGH SCORES 110 and OPTIONS 165, as the
		// other tests use them.
		tapTitle(wc() / 2, 57);
		EvmeNo.DrawSurfaceView view = game.gameview;
		assertSame(view, content());
		shadowOf(Looper.getMainLooper()).idle();
		// The run is held before the surface appears. The await then needs startchk at 2 and a
		// posted frame that carries the prompt.
		game.running = false;
		// The surface's Bitmap matches the view's size; until it exists, lockCanvas returns null.
		holder.surface = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.surfaceCreated(holder);
		await(() -> !game.running && view.startchk == 2 && holder.posted != null && text(holder.posted).contains("Tap to Start"));
		return view;
	}

	/** A run that has started, covered some distance and ended; the next tap shows the result. */
	EvmeNo.Result resultScreen() throws InterruptedException {
		EvmeNo.DrawSurfaceView view = startRun();
		// The first centre tap starts the run. Waiting for a distance above 2 gives a score above
		// 0, and a life of 0 ends the run.
		tap(view, wc() / 2, hc() / 2);
		await(() -> view.distance > 2);
		view.ninja.life = 0;
		await(() -> !game.running);
		// After the run ends, the next centre tap leaves for the result screen.
		tap(view, wc() / 2, hc() / 2);
		// With no bitmap, any later lockCanvas returns null, as it does for a surface that is
		// gone.
		holder.surface = null; // the surface goes with the game view
		assertTrue(screen() instanceof EvmeNo.Result);
		return (EvmeNo.Result) screen();
	}

	SharedPreferences settings() {
		return game.getSharedPreferences(EvmeNo.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
	}

	CheckBox vibrationOption() {
		// A separate Check activity whose box writes the same preferences file that the game
		// reads.
		Check options = Robolectric.buildActivity(Check.class).setup().get();
		return (CheckBox) ((ViewGroup) options.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Puts the block on the parked ninja and lets it take its turn. */
	void hit(EvmeNo.DrawSurfaceView view) {
		// Show draws, so the view needs a canvas on the surface; flag 1 and x at the ninja's x put
		// the block on the ninja.
		view.canvas = new Canvas(holder.surface);
		view.block.flag = 1;
		view.block.x = (int) view.ninja.x;
		view.block.Show();
	}

	void assertTitle() {
		shadowOf(Looper.getMainLooper()).idle();
		String drawn = draw(screen());
		for (String text : new String[] {"Ninja", "Marathon", "START", "HIGH SCORES", "OPTIONS"})
			assertTrue(text, drawn.contains(text));
	}

	@Test public void launchShowsTheTitleWithBannersAtTheBottomAndStartsTheLoop() {
		assertTitle();
		// Child 1 of the title's FrameLayout holds the banners.
		FrameLayout.LayoutParams banners = (FrameLayout.LayoutParams) ((FrameLayout) content()).getChildAt(1).getLayoutParams();
		assertEquals(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, banners.gravity);
		assertTrue(game.mainLoop.isAlive());
	}

	@Test public void aFailedAdMakerBannerGivesWayToTheAdMobOne() {
		game.adSet();
		assertEquals(View.GONE, game.adview.getVisibility());
		assertEquals(View.VISIBLE, game.ad.getVisibility());
		// Runs the failure that the AdMaker stub posted from start(); afterwards the AdMob view
		// shows and the AdMaker one hides.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, game.adview.getVisibility());
		assertEquals(View.GONE, game.ad.getVisibility());
	}

	@Test public void startShowsTheGameWhichHoldsOnItsSecondFrame() throws InterruptedException {
		EvmeNo.DrawSurfaceView view = startRun();
		assertEquals((int) (game.h - 110 * game.coefficient), view.block.y);
		assertEquals(130 * game.coefficient, view.ninja.x, 0);
		String drawn = text(holder.posted);
		for (String text : new String[] {"Tap to Start", "Distance:0m", "Speed:1", "FPS:"})
			assertTrue(text, drawn.contains(text));
	}

	@Test public void tapsStartPauseJumpAndThrowUntilHitsEndTheRun() throws InterruptedException {
		EvmeNo.DrawSurfaceView view = startRun();
		// Centre taps toggle the run: the first starts it, the second pauses it and the third
		// resumes it.
		tap(view, wc() / 2, hc() / 2);
		await(() -> view.distance > 1);
		tap(view, wc() / 2, hc() / 2);
		assertFalse(game.running);
		// Two 200 ms waits with no change in distance show that a paused run does not advance.
		Thread.sleep(200);
		float paused = view.distance;
		Thread.sleep(200);
		assertEquals(paused, view.distance, 0);
		tap(view, wc() / 2, hc() / 2);
		assertTrue(game.running);

		// A tap near the bottom right jumps; the await sees the ninja rise above ground and then
		// land, with jumpflag back at 0.
		tap(view, wc() - 60, hc() - 30);
		float ground = game.h - 135 * game.coefficient;
		await(() -> view.ninja.y < ground);
		await(() -> game.jumpflag == 0);
		// A tap near the bottom left throws, and the throw's sy is taken from the landed ninja:
		// ground plus 20 units.
		tap(view, 60, hc() - 30);
		assertEquals(ground + 20 * game.coefficient, view.ninja.sy, 0);

		// Left alone, the run takes hits until life reaches 0. The last frame reads GAME OVER, and
		// at least one particle is flagged.
		await(() -> view.ninja.life <= 0 && !game.running);
		assertTrue(text(holder.posted).contains("GAME OVER"));
		boolean sprayed = false;
		for (EvmeNo.DrawSurfaceView.Particle particle : view.particle)
			sprayed |= particle.flag;
		assertTrue(sprayed);
	}

	@Test public void theResultStoresTheScoreAndRetryStartsANewRun() throws InterruptedException {
		EvmeNo.Result result = resultScreen();
		assertTrue(game.score > 0);
		// With empty preferences, any positive score takes first place and gets rankin 0.
		assertEquals(game.score, settings().getInt("1stscore", 0));
		assertEquals(0, result.rankin);
		String drawn = draw(result);
		assertTrue(drawn.contains("Your score is " + game.score));
		assertTrue(drawn.contains(":" + game.score + ","));

		// Retry sits 70 units from the right edge, just above the middle; a new run starts at life
		// 20 and distance 0.
		tap(result, wc() - 70, hc() / 2 - 10);
		assertSame(game.gameview, content());
		assertEquals(20, game.gameview.ninja.life, 0);
		assertEquals(0, game.gameview.distance, 0);
	}

	@Test public void submitOpensTheLeaderboardAndBackShowsTheTitle() throws InterruptedException {
		EvmeNo.Result result = resultScreen();
		// Submit sits 60 units above Retry; it shows a spinner and starts the leaderboard.
		// Stopping the activity hides the spinner.
		tap(result, wc() - 70, hc() / 2 - 70);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(LeaderboardsScreenActivity.class.getName(), next.getComponent().getClassName());
		controller.pause().stop();
		assertFalse(spinner.isShowing());

		controller.restart().resume();
		// Back sits 80 units from the right edge, 50 below the middle, on the result screen as on
		// the ranking.
		tap(result, wc() - 80, hc() / 2 + 50);
		assertTitle();
	}

	@Test public void highScoresListsTheTopTenAndBackReturnsToTheTitle() {
		settings().edit().putInt("1stscore", 50).putString("1stdate", "2026/12/15/9:5").commit();
		tapTitle(wc() / 2, 110);
		View ranking = screen();
		assertTrue(ranking instanceof EvmeNo.Ranking);
		String drawn = draw(ranking);
		assertTrue(drawn.contains(":50,2026/12/15/9:5"));
		// An empty slot reads as a score of 0 and a date of 0.
		assertTrue(drawn.contains(":0,0"));
		tap(ranking, wc() - 80, hc() / 2 + 50);
		assertTitle();
	}

	@Test public void optionsOpenCheckWhoseChoiceTheGameReads() throws InterruptedException {
		tapTitle(wc() / 2, 165);
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(Check.class.getName(), next.getComponent().getClassName());
		CheckBox vibration = vibrationOption();
		assertTrue(vibration.isChecked());
		vibration.performClick();
		// One click unchecks the default, and SetFlag reads the stored false; a new run copies
		// that into vflag.
		assertFalse(Check.SetFlag(game));
		assertFalse(startRun().vflag);
	}

	@Test public void theBadgeOpensTheLeaderboardOnceAndLeavesNoSpinner() {
		// The badge at the top right starts the leaderboard once, with a single dialog that
		// stopping hides.
		tapTitle(wc() - 40, 35);
		assertEquals(LeaderboardsScreenActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		controller.pause().stop();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test public void theMenuRebuildsTheTitleOrExits() {
		tapTitle(wc() / 2, 110);
		// Menu item 1 rebuilds the title; item 2 clears running and finishes the activity.
		assertTrue(shadowOf(game).clickMenuItem(1));
		assertTitle();
		assertTrue(shadowOf(game).clickMenuItem(2));
		assertFalse(game.running);
		assertTrue(game.isFinishing());
	}

	/**
	 * Only get() must throw: a failed assert throws AssertionError, which does not match the
	 * expected exception. The stub's get() throws once destroy has cleared its instance.
	 */
	@Test(expected = IllegalStateException.class) public void closeStopsTheLoopAndTheLeaderboardService() throws InterruptedException {
		controller.pause().stop().destroy();
		assertFalse(game.running);
		game.mainLoop.join(2000);
		assertFalse(game.mainLoop.isAlive());
		ScoreloopManagerSingleton.get();
	}

	@Test public void theTopTenTakesANewScoreBelowEqualOnesAndNeverAZero() {
		String[] order = {"1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "9th", "10th"};
		int[] stored = {50, 40, 30, 28, 26, 24, 22, 20, 18, 16};
		SharedPreferences.Editor editor = settings().edit();
		for (int i = 0; i < 10; i++)
			editor.putInt(order[i] + "score", stored[i]).putString(order[i] + "date", "d" + i);
		editor.commit();
		game.score = 45;
		// 45 ranks below 50, so it takes index 1 and everything below moves down one place; 16
		// drops out, and dates move with their scores, so the 3rd date is now d1.
		assertEquals(1, game.new Result(game).rankin);
		int[] expected = {50, 45, 40, 30, 28, 26, 24, 22, 20, 18};
		for (int i = 0; i < 10; i++)
			assertEquals(expected[i], settings().getInt(order[i] + "score", 0));
		assertEquals("d1", settings().getString("3rddate", ""));
		assertEquals("d8", settings().getString("10thdate", ""));

		game.score = 40;
		// A tie goes below the equal score: the earlier 40 stays 3rd, the new one is 4th and
		// rankin is 3.
		assertEquals(3, game.new Result(game).rankin);
		assertEquals(40, settings().getInt("3rdscore", 0));
		assertEquals(40, settings().getInt("4thscore", 0));

		settings().edit().clear().commit();
		game.score = 0;
		// A score of 0 gets rankin 11 and is not stored.
		assertEquals(11, game.new Result(game).rankin);
		assertFalse(settings().contains("1stscore"));
	}

	@Test public void theNextObstacleIsNeverTheLastOne() {
		EvmeNo.DrawSurfaceView view = game.gameview;
		for (int last = 1; last <= 5; last++)
			for (int i = 0; i < 100; i++) {
				// Each earlier obstacle from 1 to 5 is tried 100 times, checking that the pick
				// stays in 1 to 5 and differs from the earlier one.
				view.NextObstacle(last);
				assertNotEquals(last, view.flagnum);
				assertTrue(view.flagnum >= 1 && view.flagnum <= 5);
			}
	}

	@Config(qualifiers = "land-hdpi")
	@Test public void aHitCostsLifeAndVibratesOnlyWhileTheOptionIsOn() throws InterruptedException {
		EvmeNo.DrawSurfaceView view = startRun();
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		CheckBox vibration = vibrationOption();
		// Unchecks vibration; Restart follows, so the run picks up the new setting.
		vibration.performClick();
		view.Restart();
		hit(view);
		assertEquals(19, view.ninja.life, 0);
		// The hit still costs one life, but the vibrator was never run.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		vibration.performClick();
		view.Restart();
		hit(view);
		assertEquals(19, view.ninja.life, 0);
		// Once the option is back on, the same hit vibrates for 30 ms.
		assertEquals(30, shadowOf(vibrator).getMilliseconds());

		// A jump below a bridge that is falling onto it, 100 pixels behind and 50 above its base
		game.jumpflag = 1;
		view.bridge.flag = 1;
		view.bridge.theta = 0.9;
		view.bridge.y = (int) (game.h - 70 * game.coefficient);
		view.bridge.x = (int) (view.ninja.x + 20 * game.coefficient - 100);
		view.ninja.y = view.bridge.y - 50 - 40 * game.coefficient;
		view.bridge.Show();
		// The falling bridge takes a second life from the ninja in mid-jump.
		assertEquals(18, view.ninja.life, 0);
	}
}
