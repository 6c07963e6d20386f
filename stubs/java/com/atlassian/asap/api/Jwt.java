// Stand-in for the ASAP token claims that the client sets.
package com.atlassian.asap.api;

public record Jwt(String issuer, String keyId, String audience) {
}
