/*
 * Checks the back-key exit flow and the store links. A first back shows a toast. A second back
 * shows RateDialog, unless the stored rating answer is "Y"; in that case a second back within two
 * seconds finishes the activity. The dialog's yes button stores "Y", opens the store and finishes;
 * its later button finishes without storing anything. StoreLauncher is checked on its own: each
 * store name maps to an activity intent, a broadcast, or nothing.
 */
package co.kr.zalvizo.babybubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The test seeds and reads the rating answer in this preference file.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("babybubbles", Context.MODE_PRIVATE);

	/**
	 * A whole press, down then up, as a real key gives.
	 */
	private static void pressBack(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * On a fresh launch with no stored answer, two backs bring up the rating dialog.
	 */
	private RateDialog rateDialog() throws Exception {
		MainActivity activity = DisplayShadow.launch().get();
		pressBack(activity);
		pressBack(activity);
		return (RateDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void backShowsToastThenRatingDialog() throws Exception {
		MainActivity activity = DisplayShadow.launch().get();
		pressBack(activity);
		assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		pressBack(activity);
		assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void onceRatedSecondBackWithinTwoSecondsEnds() throws Exception {
		// Seeding "Y" takes the dialog out of the exit path.
		prefs.edit().putString("fivestar_yn", "Y").commit();
		MainActivity activity = DisplayShadow.launch().get();
		pressBack(activity);
		// Waiting past two seconds makes the next press a new first press, so it only shows a
		// second toast; the third press falls within the window and finishes.
		Thread.sleep(2100);
		pressBack(activity);
		assertFalse(activity.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		pressBack(activity);
		assertTrue(activity.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateYesStoresAnswerOpensStoreAndEnds() throws Exception {
		RateDialog dialog = rateDialog();
		dialog.findViewById(R.id.txt_yes).performClick();
		assertEquals("Y", prefs.getString("fivestar_yn", "N"));
		// The dialog's context field holds the activity that started the store intent.
		Intent store = shadowOf((MainActivity) dialog.context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.babybubbles", store.getDataString());
		assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(dialog.isShowing());
		assertTrue(((MainActivity) dialog.context).isFinishing());
	}

	@Test
	public void rateLaterEndsWithoutStoring() throws Exception {
		RateDialog dialog = rateDialog();
		dialog.findViewById(R.id.txt_later).performClick();
		assertFalse(prefs.contains("fivestar_yn"));
		assertNull(shadowOf((MainActivity) dialog.context).getNextStartedActivity());
		assertFalse(dialog.isShowing());
		assertTrue(((MainActivity) dialog.context).isFinishing());
	}

	@Test
	public void eachStoreGetsItsOwnIntentAndOthersNone() {
		StoreLauncher launcher = new StoreLauncher(app);
		ShadowApplication shadowApp = shadowOf(app);
		// Each of these stores gets an ACTION_VIEW intent. The intents are started from the
		// application context, where Android requires FLAG_ACTIVITY_NEW_TASK, so the flag is
		// checked too.
		String[][] stores = { { "google", "market://details?id=com.example.babybubbles" },
				{ "samsung", "samsungapps://ProductDetail/com.example.babybubbles" },
				{ "onestore", "onestore://common/product/YOUR_ONESTORE_PRODUCT_ID?view_type=1" } };
		for (String[] store : stores) {
			launcher.storeName = store[0];
			launcher.launchStore();
			Intent intent = shadowApp.getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(store[1], intent.getDataString());
			assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}

		// This store is reached by a broadcast to its receiver, not by starting an activity.
		launcher.storeName = "lgsmart";
		launcher.launchStore();
		Intent lg = shadowApp.getBroadcastIntents().get(0);
		assertEquals("com.lge.lgworld.intent.action.VIEW", lg.getAction());
		assertEquals("com.lge.lgworld.LGReceiver", lg.getComponent().getClassName());
		assertEquals("LGSW_INVOKE_DETAIL", lg.getStringExtra("lgworld.receiver"));
		assertEquals("YOUR_LG_APP_PID", lg.getStringExtra("APP_PID"));

		// An unknown store name starts nothing and sends no further broadcast, so the count stays
		// at one.
		launcher.storeName = "amazon";
		launcher.launchStore();
		assertNull(shadowApp.getNextStartedActivity());
		assertEquals(1, shadowApp.getBroadcastIntents().size());
	}
}
