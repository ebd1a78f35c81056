package cn.telvebex.sdk.util;

import java.io.UnsupportedEncodingException;

/**
 * DES with the SDK's own key, for Charge.xml and the activation flags; data is carried as hex
 * text.
 */
public class DESUtils {

    private static final DESEncode DES = new DESEncode("tvbx#gb2");

    public static byte[] decryptDES(String hex) {
        // trim drops surrounding whitespace, such as a trailing newline from a file, before
        // parsing.
        return DES.decrypt(hexStringToBytes(hex.trim()));
    }

    public static String encryptToString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : DES.encrypt(data)) {
            // b & 0xff keeps negative bytes as two lowercase digits: (byte) -1 becomes "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String decryptToString(byte[] data) {
        try {
            return new String(DES.decrypt(data), Const.DEFAULT_CHAR_CODE);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] hexStringToBytes(String hex) {
        // An odd last digit is dropped: "abc" gives the single byte 0xab. Non-hex text throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
