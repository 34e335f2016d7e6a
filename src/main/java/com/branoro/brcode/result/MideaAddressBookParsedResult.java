/*
 * Presents a ZXing contact card as this app's ParsedResult of type ADDRESS_BOOK, with the card's
 * display text as the shown result. ResultParser builds it and passes in the X-IDENTIFY value it
 * found in the raw text. Each getter reads straight from the wrapped card, so the values and
 * arrays are the ones ZXing's card returns.
 */
package com.branoro.brcode.result;

import com.google.zxing.client.result.AddressBookParsedResult;

/**
 * A contact card (vCard or MECARD, read by ZXing) with the app's X-IDENTIFY field
 * ("bean#msg_type#id#appkey", "" when the card has none).
 */
public class MideaAddressBookParsedResult extends ParsedResult {
    /**
     * The ZXing card that every getter reads from; it is set once, in the constructor.
     */
    private final AddressBookParsedResult card;
    private final String xIdentify;

    /**
     * The identify value is kept as given; ResultParser passes "" rather than null when the raw
     * text has no such line.
     */
    public MideaAddressBookParsedResult(AddressBookParsedResult card, String xIdentify) {
        super(ADDRESS_BOOK, card.getDisplayResult());
        this.card = card;
        this.xIdentify = xIdentify;
    }

    public String getXIdentify() {
        return xIdentify;
    }

    public String[] getNames() {
        return card.getNames();
    }

    public String[] getNicknames() {
        return card.getNicknames();
    }

    public String getPronunciation() {
        return card.getPronunciation();
    }

    public String[] getPhoneNumbers() {
        return card.getPhoneNumbers();
    }

    public String[] getPhoneTypes() {
        return card.getPhoneTypes();
    }

    public String[] getEmails() {
        return card.getEmails();
    }

    public String[] getEmailTypes() {
        return card.getEmailTypes();
    }

    public String getNote() {
        return card.getNote();
    }

    public String getInstantMessenger() {
        return card.getInstantMessenger();
    }

    public String[] getAddresses() {
        return card.getAddresses();
    }

    public String[] getAddressTypes() {
        return card.getAddressTypes();
    }

    public String getOrg() {
        return card.getOrg();
    }

    public String getTitle() {
        return card.getTitle();
    }

    public String[] getURLs() {
        return card.getURLs();
    }

    public String getBirthday() {
        return card.getBirthday();
    }

    public String[] getGeo() {
        return card.getGeo();
    }
}
