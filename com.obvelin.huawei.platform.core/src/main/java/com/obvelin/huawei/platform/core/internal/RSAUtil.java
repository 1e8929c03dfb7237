package com.obvelin.huawei.platform.core.internal;

import com.obvelin.huawei.platform.core.PlatformCoreActivator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

/**
 * Decrypts chip-list files: RSA/ECB/PKCS1Padding blocks, made with the public half of the key
 * that this bundle holds.
 */
public class RSAUtil {

	private static final String PRIVATE_KEY = "keys/chips-private.pem"; //$NON-NLS-1$

	public static void decrypt(File in, File out) throws Exception {
		RSAPrivateKey key = (RSAPrivateKey) loadPrivateKey();
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); //$NON-NLS-1$
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] data = Files.readAllBytes(in.toPath());
		// each block is as long as the key's modulus
		int blockSize = key.getModulus().bitLength() / 8;
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += blockSize) {
			plain.write(cipher.doFinal(data, i, Math.min(blockSize, data.length - i)));
		}
		Files.write(out.toPath(), plain.toByteArray());
	}

	/**
	 * Reads the PKCS#8 PEM key from this bundle.
	 */
	public static PrivateKey loadPrivateKey() throws Exception {
		try (InputStream stream = FileLocator.openStream(PlatformCoreActivator.getDefault().getBundle(),
				new Path(PRIVATE_KEY), false)) {
			String pem = new String(stream.readAllBytes(), StandardCharsets.US_ASCII);
			String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return KeyFactory.getInstance("RSA") //$NON-NLS-1$
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
		}
	}
}
