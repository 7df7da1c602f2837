/* Stand-in for the archive framework: a way to encrypt text. */
package esac.archive.absi.modules.common.encryption;

import esac.archive.absi.modules.common.encryption.exceptions.TextTooLongException;

/**
 * Encrypts text.
 */
public interface EncryptStrategy {

	/**
	 * @return the encrypted text
	 * @throws TextTooLongException when the text is too long to encrypt
	 */
	String encrypt(String text) throws TextTooLongException;
}
