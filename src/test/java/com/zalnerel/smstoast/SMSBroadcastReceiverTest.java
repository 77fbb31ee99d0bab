/*
 * Robolectric tests that deliver SMS broadcasts through Phone and check what appears: a SuperToast
 * with sender and text styled by the settings screen, a plain Toast holding the exception when
 * handling fails, or nothing with the toast setting off. Preferences are changed through the
 * settings activity built in a field, and SuperToast timing is checked by advancing the main
 * looper.
 */
package com.zalnerel.smstoast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static phone.Phone.deliverSms;
import static phone.Phone.shownSuperToast;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.SuperToast.Background;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import phone.ContactsProvider;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SMSBroadcastReceiverTest {
	/**
	 * Registers the provider for the contacts authority with one contact; its lookups counter
	 * shows how often it was queried.
	 */
	private final ContactsProvider contacts = Phone.addContact("Ann Lee", "555-123-4567");
	private final PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

	@After
	public void cancelToasts() {
		SuperToast.cancelAllSuperToasts();
	}

	@Test
	public void smsShowsSenderNameAndText() {
		// 80 characters, so deliverSms sends a 70 and a 10 character part; the expected text joins
		// them, shows tab and newline as spaces and drops the number's first three characters.
		deliverSms("+15551234567", "See you\tat\nsix. ".repeat(5)); // two parts
		assertEquals("Sender : Ann Lee(551234567)\nMessage :" + "See you at six. ".repeat(5), shownSuperToast(0).getText().toString());
	}

	@Test
	public void toastOffShowsNothing() {
		((CheckBoxPreference) settings.findPreference("toast")).setChecked(false);
		deliverSms("+15551234567", "Hi");
		assertNull(shownSuperToast(0));
		assertNull(ShadowToast.getLatestToast());
		// The contact is still looked up once even though no toast appears.
		assertEquals(1, contacts.lookups);
	}

	@Test
	public void failuresShowErrorToast() {
		// A two-character sender makes the substring from index 3 fail, and the exception's text
		// appears in a plain Toast instead of a SuperToast.
		deliverSms("12", "Hi");
		assertNull(shownSuperToast(0));
		assertEquals("Error :java.lang.StringIndexOutOfBoundsException: begin 3, end 2, length 2", ShadowToast.getTextOfLatestToast());
		((ListPreference) settings.findPreference("duration")).setValue("long");
		deliverSms("+15551234567", "Hi");
		assertNull(shownSuperToast(0));
		assertEquals("Error :java.lang.NumberFormatException: For input string: \"long\"", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launcherScreenStylesTheToast() {
		assertEquals(settings.getComponentName(), settings.getPackageManager().getLaunchIntentForPackage(settings.getPackageName()).getComponent());
		// With no setting changed, the defaults give a red background, an image left of the text
		// and 2500 ms on screen.
		deliverSms("+15551234567", "Unset");
		TextView text = shownSuperToast(0);
		assertEquals(Background.RED, shadowOf(text.getRootView().getBackground()).getCreatedFromResId());
		assertNotNull(text.getCompoundDrawables()[0]);
		assertShownFor(2500); // SuperToast's own 2000 ms, then its 500 ms

		choose("animation", 3); // Scale
		choose("duration", 2); // 3500 ms
		choose("background", 3); // Blue
		choose("textsize", 2); // 18
		choose("gravity", 0); // Top
		((CheckBoxPreference) settings.findPreference("showimage")).setChecked(false);
		deliverSms("+15551234567", "Set");
		text = shownSuperToast(0);
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) text.getRootView().getLayoutParams();
		assertEquals(Background.BLUE, shadowOf(text.getRootView().getBackground()).getCreatedFromResId());
		assertEquals(18, text.getTextSize(), 0);
		assertEquals(Gravity.TOP, window.gravity);
		assertEquals(3, window.x);
		assertEquals(android.R.style.Animation_Dialog, window.windowAnimations);
		assertNull(text.getCompoundDrawables()[0]);
		assertShownFor(4000); // 3500 ms, then SuperToast's 500 ms
	}

	private void choose(String key, int entry) {
		((ListPreference) settings.findPreference(key)).setValueIndex(entry);
	}

	/**
	 * Advances the clock to 100 ms before the expected end and expects the toast still shown, then
	 * 200 ms more and expects it gone; for 2500 it is present at 2400 and gone by 2600.
	 */
	private static void assertShownFor(long millis) { // give or take a few frames
		assertNotNull(shownSuperToast(millis - 100));
		assertNull(shownSuperToast(200));
	}
}
