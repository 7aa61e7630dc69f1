package com.cyvolor.mod.network;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted one-way password hashes, so a router stores no plain password. The stored form is
 * {@code salt:hash} in Base64; the router's identity is mixed into the salt.
 */
public final class Passwords {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int ITERATIONS = 10_000;

    private Passwords() {}

    /** A fresh salted hash of {@code password} for the router {@code identity}. */
    public static String hash(String identity, String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        Base64.Encoder base64 = Base64.getEncoder();
        return base64.encodeToString(salt) + ":" + base64.encodeToString(derive(salt, identity, password));
    }

    /** Whether {@code password} is the one {@code hash} was made from for {@code identity}. */
    public static boolean matches(String hash, String identity, String password) {
        int colon = hash.indexOf(':');
        if (colon < 0) return false;
        try {
            byte[] salt = Base64.getDecoder().decode(hash.substring(0, colon));
            byte[] expected = Base64.getDecoder().decode(hash.substring(colon + 1));
            // A constant-time comparison.
            return MessageDigest.isEqual(expected, derive(salt, identity, password));
        } catch (IllegalArgumentException malformed) {
            return false;
        }
    }

    private static byte[] derive(byte[] salt, String identity, String password) {
        byte[] id = identity.getBytes(StandardCharsets.UTF_8);
        byte[] full = new byte[salt.length + id.length];
        System.arraycopy(salt, 0, full, 0, salt.length);
        System.arraycopy(id, 0, full, salt.length, id.length);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), full, ITERATIONS, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e); // every JDK ships PBKDF2WithHmacSHA256
        }
    }
}
