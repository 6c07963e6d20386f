package io.atlassian.userbasesearch.client.exceptions;

/** The service gave a 5xx answer other than 503. */
public class ServerException extends UserbaseSearchRequestException {
    public ServerException(final String message) {
        super(message);
    }
}
