package me.alvetia.plugin.sdc.Helpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Modify inbuild byte conversion functionality to support needed
 * functions.
 *
 */

public class ByteUtils {

    /**
     * Big-endian, most significant byte first: 1 becomes 00 00 00 00 00 00 00 01.
     */
    public static byte[] longToByteArray(long number) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.putLong(number);
        return byteBuffer.array();
    }

    /**
     * Same eight bytes in little-endian order: 1 becomes 01 00 00 00 00 00 00 00.
     */
    public static byte[] longToByteArrayLE(long number) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putLong(number);
        return byteBuffer.array();
    }

    /** Convert double to byte array and pass it through zeroPad with the double's length of 8 */
    public static byte[] doubleToByteArray(Double number){
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.putDouble(number);

        return zeroPad(byteBuffer.array(), 8);
    }

    /** Returns a byte array from a given string */
    public static byte[] stringToByteArray(String string) {
        // Encodes with the platform default charset, so a non-ASCII character may take more than
        // one byte.
        return string.getBytes();
    }

    /** Return a byte array from a given string, from last to first byte */
    public static byte[] stringToByteArrayReversed(String string) {
        byte[] stringBytes = string.getBytes();
        ArrayUtils.reverse(stringBytes);
        return stringBytes;
    }

    public static byte[] stringToByteArrayWithPadding(String string, int length) {
        byte[] stringBytes = stringToByteArray(string);
        return zeroPad(stringBytes, length);
    }

    /**
     * Reversing here and again in zeroPad restores the original order, right-aligned: "AB" with
     * length 4 gives 00 00 'A' 'B'. The non-reversed variant gives 00 00 'B' 'A'.
     */
    public static byte[] stringToByteArrayReversedWithPadding(String string, int length){
        byte[] stringBytes = stringToByteArrayReversed(string);
        return zeroPad(stringBytes, length);
    }

    /** Converts int to byte array and keeps only its last length bytes */
    public static byte[] intToByteArrayAndTrim(int integer, int length) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putInt(integer);
        // Example: 0x00010203 with length 3 gives 01 02 03; higher bytes that do not fit are
        // dropped without notice.
        return trim(byteBuffer.array(), length);
    }

    public static byte[] intToByteArray(int integer) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putInt(integer);
        return byteBuffer.array();
    }

    public static byte[] intToByteArrayLE(int integer) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(integer);
        return byteBuffer.array();
    }

    /** Copy the bytes in reverse order into an array of the given length, leaving zeros at its start */
    public static byte[] zeroPad(byte[] inputArray,  int length) {
        // The input must not be longer than length, or the write index goes below zero and throws.
        int inputLength =  inputArray.length;
        byte[] outputArray = new byte[length];

        for (int i = 0; i < inputLength; i++) {
            outputArray[length - 1 - i] = inputArray[i];
        }

        return outputArray;
    }

    /** Keep only the last length bytes of the array */
    public static byte[] trim(byte[] inputArray, int length) {

        // length must not exceed the input length, otherwise the read index goes negative and
        // throws.
        byte[] outputArray = new byte[length];

        for (int i = 0; i < length; i++) {
            outputArray[i] = inputArray[inputArray.length - length + i];
        }

        return outputArray;
    }

    /**
     * Convert byte array to hex string
     */
    public static String byteArrayToHexString(byte[] byteArray) {
        StringBuilder result = new StringBuilder();
        for(byte bb:byteArray) {
            // Formatter treats a negative byte as unsigned, so -1 gives "FF"; every byte yields
            // exactly two characters.
            result.append(String.format("%02X", bb));
        }
        return result.toString();
    }

    /**
     * Convert hex string to byte array
     */
    public static byte[] hexStringToByteArray(String s) {
        // Expects an even number of hex digits, in either case; an odd length throws at
        // charAt(i+1). "0AFF" gives {0x0A, (byte)0xFF}.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static long byteArrayToLong(byte[] bytes) {
        // Reads up to 8 big-endian bytes, left-padded with zeros so a short array is never
        // sign-extended: {FF} gives 255, {01, 00} gives 256. More than 8 bytes overflows the
        // buffer and throws.
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);

        //Pad zeroes to 8 bytes
        for (int i = 0; i < 8 - bytes.length; i++){
            byteBuffer.put((byte) 0);
        }
        byteBuffer.put(bytes);
        // Without flip the position stays at 8 and getLong throws BufferUnderflowException.
        byteBuffer.flip();//need flip
        return byteBuffer.getLong();
    }

    /**
     * Keeps the low byteArraySize bytes, big-endian; the size must be 0 to 4. 258 with size 2
     * gives 01 02.
     */
    public static byte[] intToByteArray(Integer intData, Integer byteArraySize){
        ByteBuffer byteBuffer = ByteBuffer.allocate(4).putInt(intData);

        if (byteArraySize == 4){
            return byteBuffer.array();
        }

        //Trim
        ByteBuffer shortByteBuffer = ByteBuffer.allocate(byteArraySize);
        for (int i = 4 - byteArraySize; i < 4; i++){
            shortByteBuffer.put(i - (4 - byteArraySize), byteBuffer.get(i));
        }
        return shortByteBuffer.array();
    }

}
