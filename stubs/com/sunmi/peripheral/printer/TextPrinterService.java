/*
 * Stand-in for Sunmi's printer service: renders each printed line as plain text, "<size> <L|C|R> |
 * <text>", and a QR code as "QR <alignment> | <content>". As on the printer, text is held until a
 * line feed, and the buffered job comes out when it is committed.
 */
package com.sunmi.peripheral.printer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

class TextPrinterService implements SunmiPrinterService {
    private static final float DEFAULT_SIZE = 24f;
    private static final String ALIGNMENTS = "LCR";

    private final String output;
    private final StringBuilder job = new StringBuilder();
    private final StringBuilder line = new StringBuilder();
    private float lineSize = 0;
    private int alignment = 0;

    TextPrinterService(String output) {
        this.output = output;
    }

    @Override
    public synchronized void enterPrinterBuffer(boolean clean) {
        if (clean) job.setLength(0);
    }

    @Override
    public void printText(String text, InnerResultCallback callback) {
        printTextWithFont(text, "", DEFAULT_SIZE, callback);
    }

    @Override
    public synchronized void printTextWithFont(String text, String typeface, float fontSize, InnerResultCallback callback) {
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                feedLine();
            } else {
                if (line.length() == 0) lineSize = fontSize;
                line.append(c);
            }
        }
        callback.onRunResult(true);
    }

    @Override
    public synchronized void setAlignment(int alignment, InnerResultCallback callback) {
        this.alignment = alignment;
        callback.onRunResult(true);
    }

    /**
     * Here moduleSize and errorLevel are ignored, and only the alignment and content are recorded;
     * the Sunmi printer uses them to draw the code at that module size and error-correction level.
     */
    @Override
    public synchronized void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback callback) {
        if (line.length() > 0) feedLine();
        job.append("QR ").append(ALIGNMENTS.charAt(alignment)).append(" | ").append(data).append('\n');
        callback.onRunResult(true);
    }

    @Override
    public synchronized void exitPrinterBufferWithCallback(boolean commit, InnerResultCallback callback) {
        if (commit) {
            try {
                OutputStream out = output.equals("stdout") ? new FileOutputStream(FileDescriptor.out) : new FileOutputStream(output, true);
                out.write(job.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (!output.equals("stdout")) out.close();
            } catch (IOException e) {
                callback.onPrintResult(1, e.getMessage());
                return;
            }
        }
        job.setLength(0);
        callback.onPrintResult(0, "Transaction print successful");
    }

    private void feedLine() {
        float size = line.length() == 0 ? DEFAULT_SIZE : lineSize;
        job.append(Math.round(size)).append(' ').append(ALIGNMENTS.charAt(alignment)).append(" | ").append(line).append('\n');
        line.setLength(0);
    }
}
