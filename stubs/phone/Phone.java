// Stand-in for the phone under Robolectric: its contacts, its radio (SMS_RECEIVED with PDUs built by
// Android's SmsMessage) and its screen. The README's run adds a contact, delivers an SMS and prints
// each toast shown.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    public static ContactsProvider addContact(String name, String number) {
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        ContentValues contact = new ContentValues();
        contact.put(PhoneLookup.DISPLAY_NAME, name);
        contact.put(PhoneLookup.NUMBER, number);
        contacts.insert(PhoneLookup.CONTENT_FILTER_URI, contact);
        return contacts;
    }

    public static void deliverSms(String from, String text) {
        Object[] pdus = new Object[Math.max(1, (text.length() + 69) / 70)]; // 70 characters fit any encoding
        for (int i = 0; i < pdus.length; i++) {
            byte[] message = SmsMessage.getSmsPdu(SmsManager.getDefaultSmsSubscriptionId(), SmsManager.STATUS_ON_ICC_READ,
                    null, from, text.substring(i * 70, Math.min(text.length(), i * 70 + 70)), 0).encodedMessage;
            pdus[i] = new byte[message.length + 1]; // led by an empty service centre address
            System.arraycopy(message, 0, pdus[i], 1, message.length);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
    }

    public static String shownSuperToast(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            TextView text = view.findViewById(com.github.johnpersano.supertoasts.R.id.message_textview);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void receiveSms() {
        addContact(System.getProperty("contact.name"), System.getProperty("contact.number"));
        deliverSms(System.getProperty("sms.from"), System.getProperty("sms.text"));
        String last = null;
        for (int step = 0; step < 120; step++) { // a minute, in half seconds
            String shown = shownSuperToast(500);
            if (shown != null && !shown.equals(last)) {
                System.out.println("SuperToast: " + (last = shown));
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
