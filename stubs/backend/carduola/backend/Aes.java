/*
 * Part of the backend stand-in (test scope; the real remote backend can't be had here):
 * the request-signing cipher the app uses, AES/CBC/PKCS5Padding with a fixed IV and the
 * seed's bytes zero-padded (or cut) to a 32-byte key, Base64 text. Written with javax.crypto.
 */
package carduola.backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Aes {

	private static final byte[] IV = { 0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD,
			(byte) 0xEF, 0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };

	private Aes() {
	}

	private static Cipher cipher(int mode, String seed) throws Exception {
		byte[] key = Arrays.copyOf(seed.getBytes(StandardCharsets.UTF_8), 32);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
		return c;
	}

	static String encrypt(String seed, String clear) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, seed).doFinal(clear.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			return null;
		}
	}

	/** The clear text, or null when the text is missing, not Base64, or not made with this seed. */
	static String decrypt(String seed, String text) {
		try {
			byte[] in = Base64.getMimeDecoder().decode(text.trim());
			return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
