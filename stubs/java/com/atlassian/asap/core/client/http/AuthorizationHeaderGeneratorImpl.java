// Stand-in for the ASAP header generator: signs an RS256 JWT with a PKCS#8 PEM RSA key.
package com.atlassian.asap.core.client.http;

import com.atlassian.asap.api.Jwt;
import com.atlassian.asap.api.client.http.AuthorizationHeaderGenerator;
import com.atlassian.asap.api.exception.CannotRetrieveKeyException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

public class AuthorizationHeaderGeneratorImpl implements AuthorizationHeaderGenerator {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Base64.Encoder BASE64URL = Base64.getUrlEncoder().withoutPadding();
    private final URI privateKeyPath;

    private AuthorizationHeaderGeneratorImpl(final URI privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
    }

    public static AuthorizationHeaderGenerator createDefault(final URI privateKeyPath) {
        return new AuthorizationHeaderGeneratorImpl(privateKeyPath);
    }

    @Override
    public String generateAuthorizationHeader(final Jwt jwt) throws CannotRetrieveKeyException {
        try (InputStream in = privateKeyPath.toURL().openStream()) {
            final String pem = new String(in.readAllBytes()).replaceAll("-----[^-]*-----|\\s", "");
            final Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))));
            final long now = System.currentTimeMillis() / 1000;
            final String token = BASE64URL.encodeToString(JSON.writeValueAsBytes(Map.of("alg", "RS256", "kid", jwt.keyId())))
                + "." + BASE64URL.encodeToString(JSON.writeValueAsBytes(Map.of("iss", jwt.issuer(), "aud", jwt.audience(),
                    "iat", now, "exp", now + 60, "jti", UUID.randomUUID().toString())));
            signature.update(token.getBytes());
            return "Bearer " + token + "." + BASE64URL.encodeToString(signature.sign());
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            throw new CannotRetrieveKeyException(e);
        }
    }
}
