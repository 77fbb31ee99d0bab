// Stand-in for the phone under Robolectric: contacts, radio (Android's own PDUs, 70 characters each)
// and screen. The README's run opens the app, adds a contact, delivers an SMS, prints the toast shown.
package phone;

import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnerel.smstoast.SettingsActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	public static ContactsProvider addContact(String name, String number) {
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		contacts.add(name, number);
		return contacts;
	}

	public static void deliverSms(String from, String text) {
		Object[] pdus = new Object[Math.max(1, (text.length() + 69) / 70)];
		for (int i = 0; i < pdus.length; i++) {
			byte[] message = SmsMessage.getSmsPdu(SmsManager.getDefaultSmsSubscriptionId(), SmsManager.STATUS_ON_ICC_READ,
					null, from, text.substring(i * 70, Math.min(text.length(), i * 70 + 70)), 0).encodedMessage;
			pdus[i] = new byte[message.length + 1]; // led by an empty service centre address
			System.arraycopy(message, 0, pdus[i], 1, message.length);
		}
		// The broadcast carries only the pdus extra, unlike the phone's own SMS_RECEIVED, which
		// also carries a format extra.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
	}

	public static TextView shownSuperToast(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			TextView text = view.findViewById(com.github.johnpersano.supertoasts.R.id.message_textview);
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	@Test
	public void receiveSms() {
		Robolectric.buildActivity(SettingsActivity.class).setup();
		addContact(System.getProperty("contact.name"), System.getProperty("contact.number"));
		deliverSms(System.getProperty("sms.from"), System.getProperty("sms.text"));
		TextView shown = shownSuperToast(0);
		System.out.println(shown != null ? "SuperToast: " + shown.getText() : "Toast: " + ShadowToast.getTextOfLatestToast());
	}
}
