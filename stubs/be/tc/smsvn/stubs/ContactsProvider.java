// Stand-in for the phone's contacts provider, which Robolectric lacks: it answers PhoneLookup
// filter queries with the display name of a contact inserted into it.
package be.tc.smsvn.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import java.util.HashMap;
import java.util.Map;

public class ContactsProvider extends ContentProvider {

    private final Map<String, String> names = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String name = names.get(uri.getLastPathSegment());
        if (name != null) {
            // The name goes in the first projected column whatever was asked for, and numbers must
            // match exactly, unlike the real contacts provider.
            cursor.addRow(new Object[] {name});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        names.put(values.getAsString(PhoneLookup.NUMBER), values.getAsString(PhoneLookup.DISPLAY_NAME));
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
