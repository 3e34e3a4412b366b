package com.sonyericsson.advancedwidget.recentcalls;

import android.graphics.Bitmap;

/**
 * Data for one recent call entry; a contact id of 0 means no matching contact.
 */
public class RecentCallsInfo {

    private String mCallNumber;

    private int mCallType;

    private long mContactId;

    private String mContactName;

    private Bitmap mContactPicture;

    private boolean mUsingDefaultPicture;

    /**
     * Constructor.
     *
     * @param callNumber the call number
     * @param callType the call type
     */
    public RecentCallsInfo(String callNumber, int callType) {

        mCallNumber = callNumber;
        mCallType = callType;
        mContactId = 0;
        mContactName = null;
        mContactPicture = null;
        // Starts out using the default picture until a contact photo is set.
        mUsingDefaultPicture = true;
    }

    /**
     *
     * @return the call number as String
     */
    public String getCallNumber() {
        return mCallNumber;
    }

    /**
     * Returns one of Calls.INCOMING_TYPE, OUTGOING_TYPE, or MISSED_TYPE.
     *
     * @return the call type as int
     */
    public int getCallType() {
        return mCallType;
    }

    /**
     *
     * @return the contact id as long
     */
    public long getContactId() {
        return mContactId;
    }

    /**
     * @return the contact name as String
     */
    public String getContactName() {
        return mContactName;
    }

    /**
     *
     * @return the contact picture as Bitmap
     */
    public Bitmap getContactPicture() {
        return mContactPicture;
    }

    /**
     *
     * @param callNumber the call number
     */
    public void setCallNumber(String callNumber) {
        mCallNumber = callNumber;
    }

    /**
     *
     * @param callType the call type
     */
    public void setCallType(int callType) {
        mCallType = callType;
    }

    /**
     *
     * @param contactId the contact id
     */
    public void setContactId(long contactId) {
        mContactId = contactId;
    }

    /**
     * @param contactName the contact name
     */
    public void setContactName(String contactName) {
        mContactName = contactName;
    }

    /**
     * @param contactPicture the contact picture
     * @param usingDefault true if the picture is the default picture
     */
    public void setContactPicture(
            Bitmap contactPicture, boolean usingDefault) {
        mContactPicture = contactPicture;
        // The flag is set independently of the bitmap; setting it false decides that the button
        // shows no name label.
        mUsingDefaultPicture = usingDefault;
    }

    /**
     * @return true if using default picture.
     */
    public boolean usingDefaultPicture() {
        return mUsingDefaultPicture;
    }
}
