/*
 * Checked I/O exception that carries only a message, for app errors.
 */
package app.errors;

import java.io.IOException;

public final class AppIoException extends IOException {

	public AppIoException(String message) {
		super(message);
	}
}
