/* Stand-in for the archive framework: RSA encryption with a public key resource. */
package esac.archive.absi.modules.common.encryption;

import esac.archive.absi.modules.common.encryption.exceptions.TextTooLongException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts text with RSA/ECB/PKCS1Padding and the X.509 (DER) public key of a classpath resource;
 * the result is Base64.
 */
public class RSAEncryptStrategy implements EncryptStrategy {

	/** Bytes PKCS#1 v1.5 padding takes from each block. */
	private static final int PADDING = 11;

	private final RSAPublicKey key;

	/**
	 * @param publicKeyResource classpath resource of the DER public key
	 * @throws InvalidKeyException when the resource is missing or holds no RSA public key
	 */
	public RSAEncryptStrategy(final String publicKeyResource) throws InvalidKeyException {
		try (InputStream in = RSAEncryptStrategy.class.getResourceAsStream(publicKeyResource)) {
			if (in == null) {
				throw new InvalidKeyException("No key resource " + publicKeyResource);
			}
			key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(in.readAllBytes()));
		} catch (InvalidKeyException e) {
			throw e;
		} catch (Exception e) {
			throw new InvalidKeyException("Cannot read key " + publicKeyResource, e);
		}
	}

	@Override
	public String encrypt(final String text) throws TextTooLongException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		int max = (key.getModulus().bitLength() + 7) / 8 - PADDING;
		if (bytes.length > max) {
			throw new TextTooLongException("Text of " + bytes.length + " bytes, the key allows " + max);
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(cipher.doFinal(bytes));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
