/*
 * Stand-in for the POS terminal maker's SDK (com.zcs.sdk): the contact card reader. Its SAM slot
 * holds the simulated fiscal card while the setting zcs.card.present is true; an empty slot, and
 * every other slot, answers no bytes.
 */
package com.zcs.sdk.card;

public class ICCard {
    public static final int SDK_OK = 0;
    public static final int SDK_ICC_NO_CARD = -1;

    private static boolean holdsCard(CardSlotNoEnum slot) {
        return slot == CardSlotNoEnum.SDK_ICC_SAM1 && SimulatedCard.isPresent();
    }

    public int icCardReset(CardSlotNoEnum slot) {
        if (!holdsCard(slot)) return SDK_ICC_NO_CARD;
        SimulatedCard.getInstance().reset();
        return SDK_OK;
    }

    public int icExchangeAPDU(CardSlotNoEnum slot, byte[] command, byte[] response, int[] responseLength) {
        if (!holdsCard(slot)) {
            responseLength[0] = 0;
            return SDK_ICC_NO_CARD;
        }
        byte[] answer = SimulatedCard.getInstance().process(command);
        responseLength[0] = Math.min(answer.length, response.length);
        System.arraycopy(answer, 0, response, 0, responseLength[0]);
        return SDK_OK;
    }
}
