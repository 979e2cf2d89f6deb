/*
 * Converts bytes from arrays, sub-ranges, streams and files into hex text, two characters per byte
 * with the high nibble first, and parses hex text back into bytes. The boolean flag chooses
 * between the lowercase digit table and EMPTY_DIGITS.
 */
package app.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HexUtil {

    private static final char[] HEX_DIGITS_LOWER = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private static final char[] EMPTY_DIGITS = {
    };

    public static String toHex(byte[] data, boolean empty) {
        if(data == null) {
            return null;
        }

        char[] digits;
        if (empty) {
            digits = EMPTY_DIGITS;
        } else {
            digits = HEX_DIGITS_LOWER;
        }
        StringBuilder buf = new StringBuilder(data.length * 2);
        for(byte b : data) {
            // The shift sign-extends the byte, so masking with 0xf is needed: for b = -1, -1 >> 4
            // is -1, masked gives 15, and the byte renders as "ff".
            buf.append(digits[b >> 4 & 0xf]);
            buf.append(digits[b & 0xf]);
        }

        return buf.toString();
    }

    public static String toHex(byte[] data) {
        return toHex(data, false);
    }

    public static String toHex(byte[] data, int offset, int len,  boolean empty) {
        if(data == null) {
            return null;
        }

        // For a 4-byte array, offset 2 with len 3 gives 5 > 4 and throws.
        if ((offset < 0) || (len < 0) || (offset + len > data.length)) {
            throw new IllegalArgumentException();
        }

        char[] digits;
        if (empty) {
            digits = EMPTY_DIGITS;
        } else {
            digits = HEX_DIGITS_LOWER;
        }
        StringBuilder buf = new StringBuilder(len * 2);
        int n = offset + len;
        for (int i = offset; i < n; ++i) {
            byte b = data[i];
            buf.append(digits[b >> 4 & 0xf]);
            buf.append(digits[b & 0xf]);
        }

        return buf.toString();
    }

    public static String toHex(byte[] data, int offset, int len) {
        return toHex(data, offset, len, false);
    }

    /**
     * Reads until read returns 0 or -1 and does not close the stream.
     */
    public static String toHex(InputStream ins, boolean empty) throws IOException {
        char[] digits;
        if (empty) {
            digits = EMPTY_DIGITS;
        } else {
            digits = HEX_DIGITS_LOWER;
        }

        StringBuilder buf = new StringBuilder(1024);
        byte[] buffer = new byte[1024];
        for(;;) {
            int len = ins.read(buffer);
            if(len <= 0) {
                break;
            }

            for(int i=0; i<len; i++) {
                byte b = buffer[i];
                buf.append(digits[b >> 4 & 0xf]);
                buf.append(digits[b & 0xf]);
            }
        }

        return buf.toString();
    }

    public static String toHex(InputStream ins) throws IOException {
        return toHex(ins, false);
    }

    /**
     * Same null-stream close handling as DigestUtil.digest(File): a failed open still throws its
     * own exception.
     */
    public static String toHex(File in, boolean empty) throws IOException {
        InputStream ins = null;
        try {
            ins = new FileInputStream(in);

            return toHex(ins, empty);
        } finally {
            try {
                ins.close();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    public static String toHex(File in) throws IOException {
        return toHex(in, false);
    }

    /**
     * Accepts both letter cases, for example 'B' and 'b' both give 11; any other character throws.
     */
    public static int hexValue(char ch) {
        if(ch >= 'a' && ch <= 'f') {
            return ch - 'a' + 10;
        } else if(ch >= 'A' && ch <= 'F') {
            return ch - 'A' + 10;
        } else if(ch >= '0' && ch <= '9') {
            return ch - '0';
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Null gives null and odd length throws; "0aFf" parses to {10, -1}.
     */
    public static byte[] fromHex(String hex) {
        if(hex == null) {
            return null;
        }

        if(hex.length() % 2 != 0) {
            throw new IllegalArgumentException();
        }

        byte[] data = new byte[hex.length()/2];
        for(int i=0; i<data.length; i++) {
            data[i] = (byte) ((hexValue(hex.charAt(i*2))<<4) | hexValue(hex.charAt(i*2+1)));
        }

        return data;
    }
}
