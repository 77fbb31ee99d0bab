// Stand-in for the phone's contacts provider: it answers phone_lookup/<number> from the contacts
// added to it whose number matches.
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
	private final List<String[]> contacts = new ArrayList<>();
	public int lookups;

	public void add(String name, String number) {
		contacts.add(new String[] {name, number});
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		lookups++;
		// Only _ID and DISPLAY_NAME are filled, and selection, arguments and order are ignored,
		// unlike the real phone lookup, which honours them.
		MatrixCursor found = new MatrixCursor(projection);
		for (int id = 1; id <= contacts.size(); id++) {
			String[] contact = contacts.get(id - 1);
			if (PhoneNumberUtils.compare(uri.getLastPathSegment(), contact[1])) {
				found.newRow().add(PhoneLookup._ID, id).add(PhoneLookup.DISPLAY_NAME, contact[0]);
			}
		}
		return found;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
}
