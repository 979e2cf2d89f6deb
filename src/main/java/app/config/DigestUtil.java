/*
 * Hashing helpers that feed byte arrays, strings, streams or files through MessageDigest and
 * render the result with HexUtil.toHex. Overloads taking a boolean pass it straight to toHex as
 * the digit-table flag, while the shorter forms pass false. Strings are hashed as their UTF-8
 * bytes.
 */
package app.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    public static String digestHex(byte[] data, boolean empty) throws NoSuchAlgorithmException {
        return HexUtil.toHex(digest(data), empty);
    }

    public static String digestHex(byte[] data) throws NoSuchAlgorithmException {
        return digestHex(data, false);
    }

    public static String digestHex(String str, boolean empty) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return HexUtil.toHex(digest(str), empty);
    }

    public static String digestHex(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return digestHex(str, false);
    }

    public static String digestHex(InputStream ins, boolean empty) throws NoSuchAlgorithmException, IOException {
        return HexUtil.toHex(digest(ins), empty);
    }

    public static String digestHex(InputStream ins) throws NoSuchAlgorithmException, IOException {
        return digestHex(ins, false);
    }

    public static String digestHex(File file, boolean empty) throws NoSuchAlgorithmException, IOException {
        return HexUtil.toHex(digest(file), empty);
    }

    public static String digestHex(File file) throws NoSuchAlgorithmException, IOException {
        return digestHex(file, false);
    }

    public static byte[] digest(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("").digest(data);
    }

    public static byte[] digest(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return digest(str.getBytes("utf-8"));
    }

    /**
     * Reads 1024-byte chunks and stops when read returns 0 or -1; the stream is left open for the
     * caller to close.
     */
    public static byte[] digest(InputStream ins) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance("");
        byte[] buffer = new byte[1024];
        for (; ; ) {
            int len = ins.read(buffer);
            if (len <= 0) {
                break;
            }

            digest.update(buffer, 0, len);
        }

        return digest.digest();
    }

    /**
     * If FileInputStream throws, ins stays null and the close in finally throws a
     * NullPointerException that is swallowed, so the original exception still propagates.
     */
    public static byte[] digest(File file) throws NoSuchAlgorithmException, IOException {
        InputStream ins = null;
        try {
            ins = new FileInputStream(file);
            return digest(ins);
        } finally {
            try {
                ins.close();
            } catch (Throwable e) {
                ;
            }
        }
    }
}
