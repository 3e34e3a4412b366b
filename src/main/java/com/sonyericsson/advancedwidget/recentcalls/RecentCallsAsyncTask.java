package com.sonyericsson.advancedwidget.recentcalls;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loads the recent calls off the UI thread and hands them to the listener on the UI thread.
 */
public class RecentCallsAsyncTask extends AsyncTask<Void, Void, ArrayList<RecentCallsInfo>> {

    private final InfoPreparedListener mListener;
    private final ContentResolver mResolver;
    private final int mMaxCalls;
    private Bitmap mDefaultPicture;

    /**
     * Interface for communication of performance of the AsyncTask.
     */
    public interface InfoPreparedListener {
        /**
         * Called when data has been fetched.
         *
         * @param info the entries.
         */
        void onDataFetched(final ArrayList<RecentCallsInfo> info);
    }

    /**
     * Constructor for the RecentCallsAsyncTask.
     *
     * @param contentResolver the content resolver used for the queries
     * @param listener the listener that will receive the data
     * @param maxCalls maximum number of recent calls
     * @param defaultPicture the image to use if contact doesn't have a picture
     */
    public RecentCallsAsyncTask(
            ContentResolver contentResolver,
            InfoPreparedListener listener,
            int maxCalls,
            Bitmap defaultPicture) {

        if (contentResolver == null) {
            throw new IllegalArgumentException("The Context mustn't be null");
        }

        if (listener == null) {
            throw new IllegalArgumentException("The Listener mustn't be null");
        }

        mResolver = contentResolver;
        mListener = listener;
        mMaxCalls = maxCalls;
        mDefaultPicture = defaultPicture;
    }

    /**
     * Fetches the recent calls and tries to look up more data about the callers
     * using the supplied contentResolver.
     * Returns an ArrayList with RecentCallsInfo entries.
     */
    @Override
    protected ArrayList<RecentCallsInfo> doInBackground(Void... params) {
        // Photos are loaded only after the list has been deduplicated and capped, so no photo is
        // fetched for a dropped entry.
        final ArrayList<RecentCallsInfo> data = getRecentCallsInfo();
        populateContactsImage(data);
        return data;
    }

    /**
     * Searches the CallLog content provider and returns the most recent
     * entries.
     * @return The ArrayList containing RecentCallsInfo objects with call number
     * and call type.
     */
    private ArrayList<RecentCallsInfo> getRecentCallsInfo() {

        ArrayList<String> contactNameList = new ArrayList<String>();
        ArrayList<String> callLogNumberList = new ArrayList<String>();

        ArrayList<RecentCallsInfo> recentCallsList = new ArrayList<RecentCallsInfo>();

        final String CALL_LOG_SORT_ORDER = CallLog.Calls.DATE + " DESC";

        final String NUMBER_COLUMN = CallLog.Calls.NUMBER;
        final String TYPE_COLUMN = CallLog.Calls.TYPE;

        // Only type and number are needed; the contact name comes from a separate phone lookup.
        final String[] CALL_LOG_PROJECTION = {TYPE_COLUMN, NUMBER_COLUMN};
        RecentCallsInfo callInfo = null;
        Cursor allCallsCursor = null;

        try {
            allCallsCursor = mResolver.query(
                    CallLog.Calls.CONTENT_URI,
                    CALL_LOG_PROJECTION,
                    null,
                    null,
                    CALL_LOG_SORT_ORDER);

            // A null or empty cursor gives an empty list.
            if ((allCallsCursor != null) && (allCallsCursor.moveToFirst())) {

                final int numberColumnIndex = allCallsCursor.getColumnIndex(NUMBER_COLUMN);
                final int typeColumnIndex = allCallsCursor.getColumnIndex(TYPE_COLUMN);
                String callNumber = null;

                // do-while because moveToFirst has already placed the cursor on the first row.
                do {

                    if (allCallsCursor.isNull(numberColumnIndex)) {
                        callNumber = null;
                    } else {
                        callNumber = allCallsCursor.getString(numberColumnIndex);
                    }
                    final int callType = allCallsCursor.getInt(typeColumnIndex);

                    // withheld numbers can not be displayed, since we have no widgets for that
                    // also some emergency numbers can be denied
                    if ((callNumber == null)
                            || (callNumber.equals(""))
                            || (callNumber.charAt(0) == '-')
                            || (PhoneNumberUtils.isEmergencyNumber(callNumber))
                            || (callLogNumberList.contains(callNumber))) {
                        // Entries are dropped when the number is null, empty, starts with '-', is
                        // an emergency number, or was already listed, so each number shows once.
                        callInfo = null;
                    } else {
                        callInfo = new RecentCallsInfo(callNumber, callType);
                        // Two numbers that belong to one contact resolve to the same name; only
                        // the first, most recent one is kept.
                        if (lookupContact(callInfo)) {
                            // Skip contacts whose name has already been added
                            if (contactNameList.contains(callInfo.getContactName())) {
                                callInfo = null;
                            } else {
                                contactNameList.add(callInfo.getContactName());
                            }
                        }
                    }

                    if (callInfo != null) {
                        callLogNumberList.add(callInfo.getCallNumber());
                        recentCallsList.add(callInfo);
                    }

                } while ((recentCallsList.size() < mMaxCalls)
                        && (allCallsCursor.moveToNext()));
            }
        } catch (Exception e) {
            Log.w(RecentCallsAsyncTask.class.getPackage().getName(),
                    "Error when fetching recent calls info from database");
            // Any failure discards partial results so the widget never shows a half-built list.
            recentCallsList.clear();
        } finally {
            if (allCallsCursor != null) {
                allCallsCursor.close();
            }
        }
        return recentCallsList;
    }

    /**
     * Uses supplied information to look up more data in the Contacts database.
     *
     * @param callInfo the recent calls info object
     * @return true if a match was found
     */
    private boolean lookupContact(RecentCallsInfo callInfo) {

        boolean contactFound = false;

        final String CONTACT_NAME_COLUMN =
                ContactsContract.PhoneLookup.DISPLAY_NAME;

        final String[] CONTACT_QUERY_PROJECTION =
        {
            ContactsContract.Contacts._ID,
            CONTACT_NAME_COLUMN,
        };

        Cursor contactCursor = null;

        Uri contactUri = null;

        try {
            // The number is encoded because it is appended as a path segment of the filter URI.
            contactUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(callInfo.getCallNumber()));

            contactCursor = mResolver.query(contactUri,
                    CONTACT_QUERY_PROJECTION,
                    null,
                    null,
                    null);

            // Only the first match is used when several contacts share the number.
            if ((contactCursor != null) && (contactCursor.moveToFirst())) {

                callInfo.setContactName(contactCursor.getString(
                        contactCursor.getColumnIndex(CONTACT_NAME_COLUMN)));
                callInfo.setContactId(contactCursor.getLong(
                        contactCursor.getColumnIndex(ContactsContract.Contacts._ID)));
                contactFound = true;
            }

        } catch (Exception e) {
            Log.w(RecentCallsAsyncTask.class.getPackage().getName(),
                    "Error when fetching contact info from database");

            // Clear values on failure
            callInfo.setContactName(null);
            // Zero marks "no contact"; populateContactsImage skips entries with this id.
            callInfo.setContactId(0);

        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
        return contactFound;
    }

    /**
     * Calls the listener with the results.
     *
     * @param info the results
     */
    @Override
    protected void onPostExecute(final ArrayList<RecentCallsInfo> info) {
        mListener.onDataFetched(info);
    }

    /**
     * Finds the contacts images and replace the default images with them.
     *
     * @param recentCalls the list of calls
     */
    private void populateContactsImage(ArrayList<RecentCallsInfo> recentCalls) {

        if (recentCalls != null) {
            for (RecentCallsInfo info : recentCalls) {
                InputStream stream = null;
                try {
                    // Entries without a contact keep no picture and fall through to the default
                    // below.
                    if (info.getContactId() != 0) {
                        stream = ContactsContract.Contacts.openContactPhotoInputStream(
                                mResolver,
                                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                        info.getContactId()));
                        if (stream != null) {
                            Bitmap image = BitmapUtils.decodeImageStream(stream,
                                    mDefaultPicture.getWidth(), mDefaultPicture.getHeight());
                            // The decoder can return null; the default is then applied after the
                            // finally block.
                            info.setContactPicture(image, false);
                        }
                    }
                } catch (Exception e) {
                    Log.w(RecentCallsAsyncTask.class.getPackage().getName(),
                            "Error when fetching contact info from database");
                    info.setContactPicture(null, true);
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (Exception e) {
                        Log.w(RecentCallsAsyncTask.class.getPackage().getName(),
                                "Error when closing stream.");
                    }
                }
                // If an error occurred or no image was found set default.
                if (info.getContactPicture() == null) {
                    info.setContactPicture(mDefaultPicture, true);
                }
            }
        }
    }
}
