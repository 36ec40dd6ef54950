// Stand-in for the lvrenyang printer SDK: ESC/POS-style commands sent through an IO channel. Text
// is sent as plain bytes in the given encoding; a QR code is sent as its text on its own line.
package com.lvrenyang.io;

import java.io.UnsupportedEncodingException;

public class Pos {
    /** Starts on a channel that is not open, until Set gives it one. */
    public IO IO = new IO();

    public void Set(IO io) {
        IO = io;
    }

    public void POS_FeedLine() {
        write(new byte[]{0x0A});
    }

    public void POS_S_SetQRcode(String text, int size, int align, int ecLevel) {
        write((text + "\n").getBytes());
    }

    public void POS_S_TextOut(String text, String encoding, int x, int widthScale, int heightScale, int align, int style) {
        try {
            write(text.getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            write(text.getBytes());
        }
    }

    private void write(byte[] data) {
        if (IO != null) IO.Write(data, 0, data.length);
    }
}
