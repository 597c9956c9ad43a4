/*
 * Stand-in for the POS terminal maker's SDK (com.zcs.sdk), which no registry serves: the entry
 * point that hands out the terminal's system device and card reader.
 */
package com.zcs.sdk;

import com.zcs.sdk.card.CardReaderManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DriverManager {
    private static DriverManager instance;
    private final Sys sys = new Sys();
    private final CardReaderManager cardReaderManager = new CardReaderManager();
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public static synchronized DriverManager getInstance() {
        if (instance == null) instance = new DriverManager();
        return instance;
    }

    public Sys getBaseSysDevice() {
        return sys;
    }

    public CardReaderManager getCardReadManager() {
        return cardReaderManager;
    }

    public ExecutorService getSingleThreadExecutor() {
        return singleThreadExecutor;
    }
}
