/*
 * Encrypts a text with AES in ECB mode without padding, zero-filling it first to whole blocks; the
 * key and the algorithm names come from FrameCodec.
 */
package com.dh.bluelock.codec;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/NoPadding with FrameCodec.keyBytes. */
public final class CryptoUtil {

	// NoPadding takes whole 16-byte blocks, so the text is filled up with zero bytes.
	public static byte[] encrypt(String text)
	{
		byte[] plain = text.getBytes();
		// Rounds up to a multiple of 16: 5 bytes become 16, 17 become 32, and 16 stay 16.
		plain = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
		try
		{
			String algorithm = FrameCodec.getAesAlgorithm();
			Cipher cipher = Cipher.getInstance(algorithm + "/" + FrameCodec.getEcbMode() + "/" + FrameCodec.getNoPadding());
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(FrameCodec.keyBytes, algorithm));
			return cipher.doFinal(plain);
		} catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
