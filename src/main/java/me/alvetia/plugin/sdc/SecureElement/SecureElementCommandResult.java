/*
 * Wraps a smart-card response buffer. The two bytes just before the response length become SW1 and
 * SW2, the pair 90 00 sets the success status, and the bytes before the last occurrence of SW1
 * become the payload. The signals* predicates let callers map specific 63 xx status pairs to
 * outcomes. A third constructor builds a failure result that carries a message and parses nothing.
 */
package me.alvetia.plugin.sdc.SecureElement;

import java.math.BigInteger;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class SecureElementCommandResult {

    public static int COMMAND_RESULT_FAIL = 0;

    public static int COMMAND_RESULT_SUCCESS = 1;

    private byte[] result;

    private byte sw1;

    private byte sw2;

    private int status = COMMAND_RESULT_FAIL;

    private byte[] data = null;

    private String errorMessage = null;

    public SecureElementCommandResult(byte[] APDUResult) {
        this.result = APDUResult;
        extractStatusBytes(APDUResult, APDUResult.length);
        parseResult();
    }

    public SecureElementCommandResult(byte[] APDUResult, int resultLength) {
        this.result = APDUResult;
        extractStatusBytes(APDUResult, resultLength);
        parseResult();
    }

    /**
     * Builds a result without parsing it: SW1 and SW2 stay 0, so isValidAPDUResponse is false and
     * getData returns null rather than an empty array.
     */
    public SecureElementCommandResult(byte[] APDUResult, int status, String message) {
        this.result = APDUResult;
        this.status = status;
        this.errorMessage = message;
    }

    private void extractStatusBytes(byte[] APDUResult, int resultLength) {

        // An empty response leaves both status bytes at 0, which isValidAPDUResponse reads as no
        // card answer, so parseResult then yields an empty payload.
        if (resultLength == 0) {
            return;
        }

        this.sw1 = APDUResult[resultLength - 2];
        this.sw2 = APDUResult[resultLength - 1];
    }

    private void parseResult() {
        // -112 is 0x90 as a signed byte, so only the pair 90 00 counts as success.
        this.status = (sw1 == -112 && sw2 == 0) ? COMMAND_RESULT_SUCCESS : COMMAND_RESULT_FAIL;
        // Cuts at the last byte equal to SW1. Example: 0A 0B 90 00 in a zero-filled 50-byte buffer
        // gives data 0A 0B. Without status words there is no data.
        this.data = isValidAPDUResponse() ? Arrays.copyOfRange(this.result, 0, ArrayUtils.lastIndexOf(this.result, this.sw1)) : new byte[0];
    }

    public int getStatus() {
        return status;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getResult() {
        return result;
    }

    /**
     * Reads the array as a signed big-endian two's-complement number, so a leading byte of 0x80 or
     * above gives a negative value.
     */
    public static BigInteger byteArrayDecimal(byte[] byteArray) {
        return new BigInteger(byteArray);
    }

    public boolean isSuccess() {
        return this.status == SecureElementCommandResult.COMMAND_RESULT_SUCCESS;
    }

    public boolean isValidAPDUResponse() {
        return this.sw1 != 0;
    }

    public boolean signalsRequiredPinVerification() {
        return sw1 == 99 && sw2 == 1;
    }

    public boolean signalsLockedCard() {
        return sw1 == 99 && sw2 == 16;
    }

    public boolean signalsDisabledInvoiceFiscalization() {
        return (sw1 == 99 && sw2 == 7) || (sw1 == 99 && sw2 == 5);
    }

}
