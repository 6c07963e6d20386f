package io.atlassian.userbasesearch.client.exceptions;

/** The service gave a 503 answer that outlasted the retries. */
public class ServiceUnavailableException extends UserbaseSearchRequestException {
    public ServiceUnavailableException(final String message) {
        super(message);
    }
}
