/*
 * Pairs each picture type with the MIME string that the picker's MediaStore query matches;
 * ofImageWithoutGif returns all the types except GIF.
 */
package com.drarezo.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * The picture types the picker can offer.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public static Set<MimeType> ofImageWithoutGif() {
        return EnumSet.of(JPEG, PNG, BMP, WEBP);
    }
}
