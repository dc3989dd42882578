/*
 * Robolectric tests of AdManager's banner chain and of AdBanner, driven by advancing the main
 * looper clock with idle. Each test gets a fresh activity, progress store, flipper and manager.
 * The unit ids are static, so the test that blanks them relies on restoreUnits to put back the
 * values saved in units. The cases cover the top banner being shown and kept, every unit failing
 * with a doubling back-off, the delayed switch to traffic mode after the CPC flag is set, and
 * banners that load only on wide screens.
 */
package com.games.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ViewFlipper;

import com.games.common.ads2.AdBanner;
import com.games.common.scores.PlayerProgress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	PlayerProgress progress = new PlayerProgress(activity, "game", false);
	ViewFlipper flipper = new ViewFlipper(activity);
	AdManager ads = new AdManager(activity, progress, flipper);
	/**
	 * Snapshot taken when the test instance is built, before any test changes the static ids.
	 */
	String[] units = { AdManager.bannerUnit100, AdManager.bannerUnit50, AdManager.bannerUnit25, AdManager.bannerUnit10, AdManager.interstitialUnit200 };

	@After
	public void restoreUnits() {
		AdManager.bannerUnit100 = units[0];
		AdManager.bannerUnit50 = units[1];
		AdManager.bannerUnit25 = units[2];
		AdManager.bannerUnit10 = units[3];
		AdManager.interstitialUnit200 = units[4];
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void bannerChainShowsTopBannerAndRotates() {
		ads.startBannerChain();
		idle(100);
		assertSame(ads.banner100.getAdView(), flipper.getChildAt(0));
		assertSame(ads.interstitial200.getInterstitial(), ads.getInterstitialView());
		assertTrue(ads.getInterstitialView().isLoaded());
		assertTrue(ads.opened);
		assertEquals(0, ads.backoffMillis);
		// After a long wait the flipper still holds only the same top banner view.
		idle(160000);
		assertSame(ads.banner100.getAdView(), flipper.getChildAt(0));
		assertEquals(1, flipper.getChildCount());
	}

	@Test
	public void failedUnitsFallBackAndTheBottomBacksOff() {
		// Every unit id is blanked, so the chain ends up on banner0 and interstitial100 with the
		// chain not opened.
		AdManager.bannerUnit100 = AdManager.bannerUnit50 = AdManager.bannerUnit25 = AdManager.bannerUnit10 = AdManager.interstitialUnit200 = "";
		ads.startBannerChain();
		idle(100);
		assertSame(ads.banner0.getAdView(), flipper.getChildAt(0));
		assertSame(ads.interstitial100.getInterstitial(), ads.getInterstitialView());
		assertFalse(ads.opened);
		assertEquals(10000, ads.backoffMillis);
		// This wait covers one more round at the bottom of the chain, after which the back-off has
		// doubled from 10000 to 20000.
		idle(25000 + 10000);
		assertEquals(20000, ads.backoffMillis);
	}

	@Test
	public void cpcTrafficSwitchesToTheTrafficChainAfterADelay() {
		ads.startBannerChain();
		idle(100);
		Object plain = flipper.getChildAt(0);
		progress.putBoolean("TrafficCPC", true);
		idle(160000);
		assertTrue(ads.paused);
		assertFalse(ads.trafficMode);
		// The switch is delayed: 160 s after the flag is set the chain is paused but not yet in
		// traffic mode, and 20 s more completes it with a new top banner view.
		idle(20000);
		assertTrue(ads.trafficMode);
		assertFalse(ads.paused);
		assertNotSame(plain, flipper.getChildAt(0));
		assertSame(ads.banner100.getAdView(), flipper.getChildAt(0));
		assertEquals(1, flipper.getChildCount());
		// A manager started after the flag is already stored enters traffic mode at once, and a
		// Tracker log line names the traffic source.
		AdManager direct = new AdManager(activity, progress, new ViewFlipper(activity));
		direct.startBannerChain();
		assertTrue(direct.trafficMode);
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.contains("AdwordsCPC")));
	}

	@Test
	public void adBannerOnlyOnWideScreens() {
		final int[] told = { 0 };
		AdBanner.LoadCallback callback = () -> told[0]++;
		AdBanner narrow = new AdBanner();
		narrow.loadBanner(activity, callback, 480, "unit", false);
		AdBanner wide = new AdBanner();
		wide.loadBanner(activity, callback, 720, "unit", true);
		AdBanner failing = new AdBanner();
		failing.loadBanner(activity, callback, 720, "", false);
		idle(100);
		// Only two of the three loads report through the callback. The 480-wide banner and the one
		// with an empty unit both stay unloaded.
		assertEquals(2, told[0]);
		assertFalse(narrow.isLoaded());
		assertTrue(wide.isLoaded());
		assertFalse(failing.isLoaded());
		assertTrue(wide.canRecordImpression(progress));
	}
}
