/*
 * Stand-in for the POS terminal maker's SDK (com.zcs.sdk): the contact card reader. No card is in
 * any slot, so each exchange answers no bytes.
 */
package com.zcs.sdk.card;

public class ICCard {
    public static final int SDK_OK = 0;
    public static final int SDK_ICC_NO_CARD = -1;

    public int icCardReset(CardSlotNoEnum slot) {
        return SDK_ICC_NO_CARD;
    }

    public int icExchangeAPDU(CardSlotNoEnum slot, byte[] command, byte[] response, int[] responseLength) {
        responseLength[0] = 0;
        return SDK_ICC_NO_CARD;
    }
}
