/*
 * Seals card data in two layers on each encrypt call: a random AES key and nonce seal the UTF-8
 * data through ccm, the nonce is prepended to that output, and RSA seals the AES key. The
 * constructor parses the public key once, so one instance can encrypt repeatedly, each call with
 * its own fresh key and nonce.
 */
package com.zalnonia.passenger.wallet.adyen;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client-side encryption of card data for Adyen: a fresh AES-256 key encrypts the data with AES-CCM
 * (12-byte nonce, 8-byte tag), and the wallet's RSA public key ("exponentHex|modulusHex")
 * encrypts that key. The result is "adyenan0_1_1$" + base64(encrypted key) + "$" +
 * base64(nonce + cipher text + tag).
 */
public class AdyenEncrypter {

  private static final String PREFIX = "adyenan0_1_1$";
  private static final int KEY_BYTES = 32;
  private static final int NONCE_BYTES = 12;
  private static final int TAG_BYTES = 8;

  private final PublicKey publicKey;
  private final SecureRandom random = new SecureRandom();

  public AdyenEncrypter(String publicKeyString) throws AdyenException {
    try {
      // Expects at least two hex parts split on "|", exponent first and modulus second; a null,
      // short or non-hex string surfaces as AdyenException.
      String[] parts = publicKeyString.split("\\|");
      RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(parts[1], 16), new BigInteger(parts[0], 16));
      publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
    } catch (Exception e) {
      throw new AdyenException("Invalid public key", e);
    }
  }

  public String encrypt(String data) throws AdyenException {
    try {
      byte[] key = new byte[KEY_BYTES];
      random.nextBytes(key);
      byte[] nonce = new byte[NONCE_BYTES];
      random.nextBytes(nonce);

      // UTF-8 is fixed, so the sealed bytes do not depend on the device's default charset.
      byte[] sealed = ccm(key, nonce, data.getBytes(Charset.forName("UTF-8")));
      byte[] body = new byte[NONCE_BYTES + sealed.length];
      System.arraycopy(nonce, 0, body, 0, NONCE_BYTES);
      System.arraycopy(sealed, 0, body, NONCE_BYTES, sealed.length);

      Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      rsa.init(Cipher.ENCRYPT_MODE, publicKey);
      // PKCS#1 v1.5 padding adds at least 11 bytes, so sealing the 32-byte key needs a modulus of
      // at least 43 bytes.
      byte[] encryptedKey = rsa.doFinal(key);

      // NO_WRAP keeps each base64 part free of line breaks.
      return PREFIX + Base64.encodeToString(encryptedKey, Base64.NO_WRAP) + "$"
              + Base64.encodeToString(body, Base64.NO_WRAP);
    } catch (Exception e) {
      throw new AdyenException("Encryption failed", e);
    }
  }

  /**
   * AES-CCM (RFC 3610) without associated data: returns the cipher text followed by the tag.
   */
  private static byte[] ccm(byte[] key, byte[] nonce, byte[] message) throws Exception {
    Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
    aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
    // Width L of the length and counter fields: with the 12-byte nonce, 15 - 12 = 3 bytes.
    int lengthBytes = 15 - nonce.length;

    // CBC-MAC over B0 and the zero-padded message.
    byte[] block = new byte[16];
    // B0 flags: ((8 - 2) / 2) << 3 = 24 for the tag size, plus 3 - 1 = 2 for L, giving 26; the
    // associated-data bit stays 0.
    block[0] = (byte) ((((TAG_BYTES - 2) / 2) << 3) | (lengthBytes - 1));
    System.arraycopy(nonce, 0, block, 1, nonce.length);
    // Writes the message length big-endian into the last L bytes; for example, 300 bytes gives
    // 0x00 0x01 0x2C.
    for (int i = 0, len = message.length; i < lengthBytes; i++, len >>>= 8) {
      block[15 - i] = (byte) len;
    }
    byte[] mac = aes.doFinal(block);
    for (int offset = 0; offset < message.length; offset += 16) {
      // A short last block XORs only the bytes present, which equals XOR with zero padding; an
      // empty message leaves the MAC as the encryption of B0.
      for (int i = 0; i < 16 && offset + i < message.length; i++) {
        mac[i] ^= message[offset + i];
      }
      mac = aes.doFinal(mac);
    }

    // Counter mode: counter 0 masks the tag, counters 1.. encrypt the message.
    byte[] out = new byte[message.length + TAG_BYTES];
    byte[] counter = new byte[16];
    // Counter block A0 is the flags byte L - 1 = 2, then the nonce, then a zero counter.
    counter[0] = (byte) (lengthBytes - 1);
    System.arraycopy(nonce, 0, counter, 1, nonce.length);
    byte[] stream = aes.doFinal(counter);
    for (int i = 0; i < TAG_BYTES; i++) {
      out[message.length + i] = (byte) (mac[i] ^ stream[i]);
    }
    for (int offset = 0, n = 1; offset < message.length; offset += 16, n++) {
      // Counter n goes big-endian into the last L bytes, overwriting the previous value, so block
      // 1 uses counter 1.
      for (int i = 0; i < lengthBytes; i++) {
        counter[15 - i] = (byte) (n >>> (8 * i));
      }
      stream = aes.doFinal(counter);
      for (int i = 0; i < 16 && offset + i < message.length; i++) {
        out[offset + i] = (byte) (message[offset + i] ^ stream[i]);
      }
    }
    return out;
  }
}
