/* Stand-in for the archive framework: text too long for the encryption key. */
package esac.archive.absi.modules.common.encryption.exceptions;

/**
 * The text is longer than the key can encrypt.
 */
public class TextTooLongException extends Exception {

	private static final long serialVersionUID = 1L;

	/** @param message what went wrong */
	public TextTooLongException(final String message) {
		super(message);
	}
}
