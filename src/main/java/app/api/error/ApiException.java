/*
 * Checked exception that carries only a message and is used to report API replies that could not
 * be parsed.
 */
package app.api.error;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
