/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Both directions build the key from the seed's bytes through getRawKey and use
 * the same shared IV, so decrypt only recovers text that encrypt produced with an equal seed.
 */
package com.welrivo.carduola.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AESEncrypt {
	
	/**
	 * Shared by encrypt and decrypt. It is 16 bytes, one AES block, and both directions must use
	 * the same bytes for a round trip to work.
	 */
	private static byte[] ivBytes = new byte[] {
			0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF,
			0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF
	};
	
	private AESEncrypt(){
		
	}
	
	public static String encrypt(String seed, String clear){
		
		String strResult = null;

		// Any exception, including one from a null seed or text, is caught below and gives a null
		// result.
		try {
			byte[] raw = getRawKey(seed.getBytes());
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			byte[] encrypted = cipher.doFinal(clear.getBytes());
			strResult = Base64.encodeToString(encrypted, Base64.DEFAULT);

			// Base64.DEFAULT ends its output with a newline, and only that last one is dropped
			// here. Base64.decode in decrypt accepts the text either way.
			if (strResult.endsWith("\n") && strResult.length() > 1) {
				strResult = strResult.substring(0, strResult.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			strResult = null;
		}
		
		return strResult;

	}

	public static String decrypt(String seed, String encrypted) {
		String strResult = null;

		try {
			byte[] raw = getRawKey(seed.getBytes());
			byte[] enc = Base64.decode(encrypted, Base64.DEFAULT);
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			byte[] bytesDecrypted = cipher.doFinal(enc);
			strResult = new String(bytesDecrypted);
		} catch (Exception e) {
			e.printStackTrace();
			strResult = null;
		}
		
		return strResult;
	}

	// Pads or truncates the seed to a 32-byte AES key
	private static byte[] getRawKey(byte[] seed) throws Exception {


		byte[] password = new byte[32];
		// For example, a 20-byte seed fills bytes 0 to 19 and leaves 12 zero bytes, while a
		// 40-byte seed keeps only its first 32 bytes.
		for (int i = 0; i < password.length; ++i) {
			if (i < seed.length) {
				password[i] = seed[i];
			} else
				password[i] = 0x00;
		}
		
		return password;
	}	

}
