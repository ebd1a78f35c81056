package cn.telvebex.sdk.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the first eight bytes of the given key: the same input always
 * gives the same output.
 */
public class DESEncode {

    private final SecretKey mKey;

    public DESEncode(String key) {
        try {
            // DESKeySpec uses the first eight bytes of the key and throws on fewer. That failure,
            // and any other key error, surfaces as IllegalArgumentException.
            mKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes()));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) {
        try {
            // A new Cipher for each call lets one DESEncode serve several threads, since a Cipher
            // keeps state between init and doFinal.
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, mKey);
            // PKCS5 padding rounds up to whole 8-byte blocks: 5 bytes encrypt to 8, and 8 to 16.
            // Input of a wrong length or padding on decrypt throws.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
