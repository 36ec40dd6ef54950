// Stand-in for an ID-card reader helper library: decoding the card's WLT photo format needs the
// vendor decoder, which is not here, so no bitmap is produced.
package com.sabirjan.reader.tools;

import android.graphics.Bitmap;

public final class Tool {
    private Tool() {
    }

    /** The photo, or null when it cannot be decoded. */
    public static Bitmap getBitmap2(byte[] wlt) {
        return null;
    }
}
