// Stand-in for the ASAP error for a private key that cannot be read.
package com.atlassian.asap.api.exception;

public class CannotRetrieveKeyException extends Exception {
    public CannotRetrieveKeyException(final Throwable cause) {
        super(cause);
    }
}
