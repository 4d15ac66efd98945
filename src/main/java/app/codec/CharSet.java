/*
 * Exposes 62 alphanumeric characters: digits, then uppercase, then lowercase letters.
 */
package app.codec;

public class CharSet {

    public static final char[] ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
}
