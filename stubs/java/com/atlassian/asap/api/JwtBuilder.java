// Stand-in for the ASAP token builder.
package com.atlassian.asap.api;

public class JwtBuilder {
    private String issuer;
    private String keyId;
    private String audience;

    public static JwtBuilder newJwt() {
        return new JwtBuilder();
    }

    public static JwtBuilder newFromPrototype(final Jwt prototype) {
        return newJwt().issuer(prototype.issuer()).keyId(prototype.keyId()).audience(prototype.audience());
    }

    public JwtBuilder issuer(final String issuer) {
        this.issuer = issuer;
        return this;
    }

    public JwtBuilder keyId(final String keyId) {
        this.keyId = keyId;
        return this;
    }

    public JwtBuilder audience(final String audience) {
        this.audience = audience;
        return this;
    }

    public Jwt build() {
        return new Jwt(issuer, keyId, audience);
    }
}
