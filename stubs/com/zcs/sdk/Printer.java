/*
 * Stand-in for the POS terminal maker's SDK (com.zcs.sdk): the printer's QR code helper.
 */
package com.zcs.sdk;

import android.graphics.Bitmap;

public class Printer {
    public static Bitmap createQRCode(String text, int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
