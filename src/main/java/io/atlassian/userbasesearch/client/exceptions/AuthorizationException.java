package io.atlassian.userbasesearch.client.exceptions;

/** The service refused the token (403), or no token could be made. */
public class AuthorizationException extends UserbaseSearchRequestException {
    public AuthorizationException(final String message) {
        super(message);
    }

    public AuthorizationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
