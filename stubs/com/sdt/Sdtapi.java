// Stand-in for the SDT ID-card reader API. No reader and no card exist here: the SAM reports OK,
// finding a card reports "no card" (0x80), and the later steps fail.
package com.sdt;

public class Sdtapi {
    /** Status codes of the reader protocol. */
    protected static final int OK = 0x90, NO_CARD = 0x80, SELECT_FAILED = 0x81, READ_FAILED = 0x41;

    public int SDT_GetSAMStatus() {
        return OK;
    }

    public int SDT_ResetSAM() {
        return OK;
    }

    public int SDT_StartFindIDCard() {
        return NO_CARD;
    }

    public int SDT_SelectIDCard() {
        return SELECT_FAILED;
    }

    public int SDT_ReadBaseMsg(byte[] textMsg, int[] textLen, byte[] photoMsg, int[] photoLen) {
        textLen[0] = 0;
        photoLen[0] = 0;
        return READ_FAILED;
    }
}
