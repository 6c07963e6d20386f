package io.atlassian.userbasesearch.client.exceptions;

/** The service gave a 4xx answer, or a 3xx that was not followed. */
public class BadRequestException extends UserbaseSearchRequestException {
    public BadRequestException(final String message) {
        super(message);
    }
}
