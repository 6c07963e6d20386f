/*
 * Checked exception for userbase search request failures; each constructor forwards unchanged to
 * the matching Exception constructor.
 */
package io.atlassian.userbasesearch.client.exceptions;

public class UserbaseSearchRequestException extends Exception {
    public UserbaseSearchRequestException() {
    }

    public UserbaseSearchRequestException(final String message) {
        super(message);
    }

    public UserbaseSearchRequestException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public UserbaseSearchRequestException(final Throwable cause) {
        super(cause);
    }

    /**
     * enableSuppression and writableStackTrace reach Exception as given, controlling suppressed
     * exceptions and stack-trace filling.
     */
    public UserbaseSearchRequestException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
