package phonestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's call log (authority call_log) and contacts (authority
 * com.android.contacts) providers, which belong to the phone and are not part of this app.
 * It keeps the rows that a run inserts in SQLite and answers the widget's three queries from
 * them: the call log, the phone lookup of a number and a contact's photo. An insert notifies its
 * URI, as the phone's providers do.
 * <p>
 * Rows go in as {@link ContentValues}: a call with number, type and date into
 * {@link CallLog.Calls#CONTENT_URI}; a contact with display_name, number and an optional photo
 * blob (data15) into {@link ContactsContract.Contacts#CONTENT_URI}.
 */
public class PhoneProvider extends ContentProvider {
    private static final int CALLS = 1;
    private static final int PHONE_LOOKUP = 2;
    private static final int CONTACTS = 3;
    private static final int CONTACT_PHOTO = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
    }

    private SQLiteOpenHelper mHelper;

    /**
     * Registers a fresh, empty call log and contacts provider with Robolectric.
     */
    public static void register() {
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT,"
                        + " type INTEGER, date INTEGER)");
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                        + " number TEXT, data15 BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CALLS:
                // Unlike the phone's call log provider, this ignores the selection and its
                // arguments, so every call row comes back.
                return db.query("calls", projection, null, null, null, null, sortOrder);
            case PHONE_LOOKUP:
                return db.query("contacts", projection, "number = ?",
                        new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
            case CONTACT_PHOTO:
                return db.query("contacts", projection, "_id = ?",
                        new String[] { uri.getPathSegments().get(1) }, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (MATCHER.match(uri)) {
            case CALLS:
                table = "calls";
                break;
            case CONTACTS:
                table = "contacts";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = mHelper.getWritableDatabase().insertOrThrow(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI, where the phone's providers give a MIME type.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
