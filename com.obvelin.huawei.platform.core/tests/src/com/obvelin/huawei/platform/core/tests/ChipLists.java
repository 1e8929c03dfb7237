/*
 * Test helper that encrypts a chip-list XML string with RSA/ECB/PKCS1Padding into a temporary
 * file, in the block format that RSAUtil.decrypt reads back.
 */
package com.obvelin.huawei.platform.core.tests;

import com.obvelin.huawei.platform.core.internal.RSAUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts chip lists the way the README's openssl lines do.
 */
public class ChipLists {

	/**
	 * Builds the public key from the bundle private key's modulus and public exponent, so the
	 * output decrypts with that key.
	 */
	public static File encrypt(String xml) throws Exception {
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) RSAUtil.loadPrivateKey();
		return encrypt(xml, KeyFactory.getInstance("RSA")
				.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
	}

	public static File encrypt(String xml, Key publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] plain = xml.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For a 2048-bit key, 245 bytes is the PKCS#1 v1.5 limit per block (256 minus 11) and each
		// block becomes 256 bytes, the size decrypt takes from the modulus; e.g. 600 bytes become
		// 245, 245 and 110, or 768 encrypted.
		for (int i = 0; i < plain.length; i += 245) {
			out.write(cipher.doFinal(plain, i, Math.min(245, plain.length - i)));
		}
		File file = File.createTempFile("chips", ".enc");
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}
}
