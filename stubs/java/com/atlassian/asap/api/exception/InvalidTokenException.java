// Stand-in for the ASAP error for a token that cannot be made.
package com.atlassian.asap.api.exception;

public class InvalidTokenException extends Exception {
}
