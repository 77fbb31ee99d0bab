package com.zalnerel.smstoast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static phone.Phone.deliverSms;
import static phone.Phone.shownSuperToast;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.github.johnpersano.supertoasts.SuperToast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import phone.ContactsProvider;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SMSBroadcastReceiverTest {
    private final ContactsProvider contacts = Phone.addContact("Ann Lee", "555-123-4567");
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void cancelToasts() {
        SuperToast.cancelAllSuperToasts();
    }

    @Test
    public void smsShowsSenderNameAndText() {
        deliverSms("+15551234567", "See you\tat\nsix");
        assertEquals("Sender : Ann Lee(551234567)\nMessage :See you at six", shownSuperToast(0));
    }

    @Test
    public void toastOffShowsNothing() {
        prefs.edit().putBoolean("toast", false).commit();
        deliverSms("+15551234567", "Hello");
        assertNull(shownSuperToast(0));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, contacts.lookups);
    }

    @Test
    public void failuresShowErrorToast() {
        deliverSms("12", "Hello");
        assertNull(shownSuperToast(0));
        assertEquals("Error :java.lang.StringIndexOutOfBoundsException: begin 3, end 2, length 2",
                ShadowToast.getTextOfLatestToast());

        prefs.edit().putString("duration", "long").commit();
        deliverSms("+15551234567", "Hello");
        assertNull(shownSuperToast(0));
        assertEquals("Error :java.lang.NumberFormatException: For input string: \"long\"", ShadowToast.getTextOfLatestToast());
    }
}
