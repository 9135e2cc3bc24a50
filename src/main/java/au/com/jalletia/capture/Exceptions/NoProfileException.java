package au.com.jalletia.capture.Exceptions;

/**
 * Checked exception, with or without a message, that passes straight to Exception.
 */
public class NoProfileException extends Exception {
    public NoProfileException() {

        super();
    }
    public NoProfileException(String message) {

        super(message);
    }
}
