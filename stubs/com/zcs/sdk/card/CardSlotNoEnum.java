/*
 * Stand-in for the POS terminal maker's SDK (com.zcs.sdk): the card reader's slots.
 */
package com.zcs.sdk.card;

public enum CardSlotNoEnum {
    SDK_ICC_USERCARD, SDK_ICC_SAM1, SDK_ICC_SAM2
}
