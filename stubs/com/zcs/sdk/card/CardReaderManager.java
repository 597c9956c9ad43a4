/*
 * Stand-in for the POS terminal maker's SDK (com.zcs.sdk): the card reader manager.
 */
package com.zcs.sdk.card;

public class CardReaderManager {
    private final ICCard icCard = new ICCard();

    public ICCard getICCard() {
        return icCard;
    }
}
