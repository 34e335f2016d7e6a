/*
 * Wraps one ParsedResult for a screen's activity and exposes its type and display text. It also
 * turns a contact card's fields into the address book's insert screen. addContact fills an
 * ACTION_INSERT_OR_EDIT intent: single-valued fields go in as Insert extras, and phones and
 * e-mails fill at most three slots named by the parallel key arrays. Fields with no slot of their
 * own travel as data rows. Empty values are dropped by putExtra, so the contacts screen only gets
 * fields that hold text.
 */
package com.branoro.brcode.result;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Acts on a parsed scan result for a screen: its type and text, and adding a contact card to the
 * address book.
 */
public class ResultHandler {

    /**
     * Slot keys for the first, second and third phone. Index i pairs with index i of
     * PHONE_TYPE_KEYS, and the array's length of three caps how many numbers are passed.
     */
    private static final String[] PHONE_KEYS = {ContactsContract.Intents.Insert.PHONE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE, ContactsContract.Intents.Insert.TERTIARY_PHONE};
    private static final String[] PHONE_TYPE_KEYS = {ContactsContract.Intents.Insert.PHONE_TYPE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE};
    /**
     * The same three-slot layout for e-mails, paired by index with EMAIL_TYPE_KEYS.
     */
    private static final String[] EMAIL_KEYS = {ContactsContract.Intents.Insert.EMAIL,
            ContactsContract.Intents.Insert.SECONDARY_EMAIL, ContactsContract.Intents.Insert.TERTIARY_EMAIL};
    private static final String[] EMAIL_TYPE_KEYS = {ContactsContract.Intents.Insert.EMAIL_TYPE,
            ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE};

    /**
     * Protected so that subclasses can start screens from the same activity.
     */
    protected final Activity activity;
    private final ParsedResult result;

    public ResultHandler(Activity activity, ParsedResult result) {
        this.activity = activity;
        this.result = result;
    }

    public ParsedResult getResult() {
        return result;
    }

    public int getType() {
        return result.getType();
    }

    public CharSequence getDisplayContents() {
        return result.getDisplayResult();
    }

    /**
     * Opens the address book's new-contact screen filled with the card (up to three phones and
     * e-mails; nicknames, web addresses and the birthday as extra rows; the position in the note).
     */
    public void addContact(String[] names, String[] nicknames, String pronunciation, String[] phoneNumbers,
                           String[] phoneTypes, String[] emails, String[] emailTypes, String note,
                           String instantMessenger, String address, String addressType, String org,
                           String title, String[] urls, String birthday, String[] geo) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        // Only the first name is used; a null or empty names array leaves the name out.
        putExtra(intent, ContactsContract.Intents.Insert.NAME, names != null && names.length > 0 ? names[0] : null);
        putExtra(intent, ContactsContract.Intents.Insert.PHONETIC_NAME, pronunciation);
        // For example, five numbers give i = 0..2, so the last two are dropped. A type is added
        // only when phoneTypes has an entry at the same index.
        for (int i = 0; phoneNumbers != null && i < Math.min(phoneNumbers.length, PHONE_KEYS.length); i++) {
            putExtra(intent, PHONE_KEYS[i], phoneNumbers[i]);
            if (phoneTypes != null && i < phoneTypes.length) {
                intent.putExtra(PHONE_TYPE_KEYS[i], phoneType(phoneTypes[i]));
            }
        }
        for (int i = 0; emails != null && i < Math.min(emails.length, EMAIL_KEYS.length); i++) {
            putExtra(intent, EMAIL_KEYS[i], emails[i]);
            if (emailTypes != null && i < emailTypes.length) {
                intent.putExtra(EMAIL_TYPE_KEYS[i], emailType(emailTypes[i]));
            }
        }
        // Nicknames, web addresses and the birthday have no Insert extras of their own. Each one
        // becomes a ContentValues row carrying its MIME type, and all the rows are sent together
        // under Insert.DATA.
        ArrayList<ContentValues> data = new ArrayList<>();
        for (int i = 0; nicknames != null && i < nicknames.length; i++) {
            data.add(row(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Nickname.NAME, nicknames[i]));
        }
        for (int i = 0; urls != null && i < urls.length; i++) {
            data.add(row(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Website.URL, urls[i]));
        }
        if (birthday != null) {
            ContentValues row = row(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Event.START_DATE, birthday);
            // Marks this event row as a birthday.
            row.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
            data.add(row);
        }
        // The DATA extra is left off when there are no rows.
        if (!data.isEmpty()) {
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        }
        StringBuilder fullNote = new StringBuilder(note == null ? "" : note);
        // The position is appended as "lat,lon" after a newline, and only when geo has at least
        // two values. For example, note "Desk" with geo {"30.1", "120.2"} gives
        // "Desk\n30.1,120.2"; with no note the result is just "30.1,120.2".
        if (geo != null && geo.length >= 2) {
            fullNote.append(fullNote.length() > 0 ? "\n" : "").append(geo[0]).append(',').append(geo[1]);
        }
        putExtra(intent, ContactsContract.Intents.Insert.NOTES, fullNote.length() > 0 ? fullNote.toString() : null);
        putExtra(intent, ContactsContract.Intents.Insert.IM_HANDLE, instantMessenger);
        putExtra(intent, ContactsContract.Intents.Insert.POSTAL, address);
        if (addressType != null) {
            // Any type containing WORK, in any case, maps to the work address; every other
            // non-null type, unknown ones included, becomes home.
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, addressType.toUpperCase().contains("WORK")
                    ? ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK
                    : ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
        }
        putExtra(intent, ContactsContract.Intents.Insert.COMPANY, org);
        putExtra(intent, ContactsContract.Intents.Insert.JOB_TITLE, title);
        activity.startActivity(intent);
    }

    /**
     * Skips null and empty values so that the intent carries no blank fields.
     */
    private static void putExtra(Intent intent, String key, String value) {
        if (value != null && !value.isEmpty()) {
            intent.putExtra(key, value);
        }
    }

    private static ContentValues row(String mimeType, String key, String value) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.MIMETYPE, mimeType);
        row.put(key, value);
        return row;
    }

    /**
     * The checks run in order, so FAX wins over WORK. "WORK;FAX" gives TYPE_FAX_WORK, "CELL" or
     * "mobile" give TYPE_MOBILE, and null or an unknown type gives TYPE_OTHER.
     */
    private static int phoneType(String type) {
        String t = type == null ? "" : type.toUpperCase();
        if (t.contains("FAX")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
        } else if (t.contains("CELL") || t.contains("MOBILE")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        } else if (t.contains("WORK")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        } else if (t.contains("HOME")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        }
        return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
    }

    /**
     * The same ordered contains test for e-mails: WORK, then HOME, otherwise TYPE_OTHER.
     */
    private static int emailType(String type) {
        String t = type == null ? "" : type.toUpperCase();
        if (t.contains("WORK")) {
            return ContactsContract.CommonDataKinds.Email.TYPE_WORK;
        } else if (t.contains("HOME")) {
            return ContactsContract.CommonDataKinds.Email.TYPE_HOME;
        }
        return ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
    }
}
