/*
 * Fetches every SCIM user or group of a userbase with one HTTP GET and returns them as a stream.
 * Each call builds a site-scoped URI, adds an ASAP bearer header minted from a shared JWT
 * prototype, asks for SCIM JSON and executes the request on the shared Apache HttpClient. It then
 * turns 3xx, 4xx and 5xx statuses into typed exceptions and only after that parses the body. The
 * HTTP client, prototype and ObjectMapper are set once at construction and reused; close shuts the
 * HTTP client down.
 */
package io.atlassian.userbasesearch.client;

import com.atlassian.asap.api.Jwt;
import com.atlassian.asap.api.JwtBuilder;
import com.atlassian.asap.api.client.http.AuthorizationHeaderGenerator;
import com.atlassian.asap.api.exception.CannotRetrieveKeyException;
import com.atlassian.asap.api.exception.InvalidTokenException;
import com.atlassian.asap.core.client.http.AuthorizationHeaderGeneratorImpl;
import com.atlassian.asap.core.keys.publickey.S3ServiceUnavailableRetryStrategy;
import com.atlassian.idp.model.ScimGroup;
import com.atlassian.idp.model.ScimListResponse;
import com.atlassian.idp.model.ScimUser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;

import io.atlassian.userbasesearch.client.exceptions.AuthorizationException;
import io.atlassian.userbasesearch.client.exceptions.BadRequestException;
import io.atlassian.userbasesearch.client.exceptions.ServerException;
import io.atlassian.userbasesearch.client.exceptions.ServiceUnavailableException;
import io.atlassian.userbasesearch.client.exceptions.UserbaseSearchRequestException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class UserbaseSearchClientImpl implements UserbaseSearchClient {
    private static final String AUDIENCE = "userbase-search";
    private static final String ACCEPT_HEADER_VALUE = "application/scim+json";

    private final CloseableHttpClient httpClient;
    private final URI baseUrl;
    private final AuthorizationHeaderGenerator authorizationHeaderGenerator;
    private final ObjectMapper objectMapper;
    /**
     * Template carrying issuer, key id and audience; it is never sent itself, only copied into a
     * new token for each request.
     */
    private final Jwt jwtPrototype;

    /**
     * Wires a production client: an HttpClient using the ASAP library's service-unavailable retry
     * strategy, a header generator reading the private key from privateKeyPath, and a prototype
     * JWT from the given issuer and key id.
     */
    public static UserbaseSearchClient defaultClient(final URI baseUrl, final String asapIssuer, final String asapKeyId, final URI privateKeyPath) {
        final CloseableHttpClient client = HttpClients.custom()
            .setServiceUnavailableRetryStrategy(new S3ServiceUnavailableRetryStrategy(5, 100L)).build();
        return new UserbaseSearchClientImpl(
            client,
            baseUrl,
            AuthorizationHeaderGeneratorImpl.createDefault(privateKeyPath),
            JwtBuilder.newJwt().issuer(asapIssuer).keyId(asapKeyId).audience(AUDIENCE).build()
        );
    }

    /**
     * Collaborators are passed in so tests can inject a mock HttpClient or header generator; the
     * ObjectMapper is always created here.
     */
    public UserbaseSearchClientImpl(final CloseableHttpClient httpClient, final URI baseUrl, final AuthorizationHeaderGenerator authorizationHeaderGenerator, final Jwt jwtPrototype) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
        this.authorizationHeaderGenerator = authorizationHeaderGenerator;
        this.objectMapper = new ObjectMapper();
        this.jwtPrototype = jwtPrototype;
    }

    @Override
    public void close() throws Exception {
        httpClient.close();
    }

    /**
     * The whole user list is deserialised into memory before returning, so the returned stream
     * never reads from the HTTP body, which is closed when the inner try exits.
     */
    @Override
    public Stream<ScimUser> getAllUsers(final String userbaseId) throws UserbaseSearchRequestException {
        final HttpGet httpRequest = new HttpGet(getAllUserURI(baseUrl, userbaseId));
        addAuthHeader(httpRequest);
        httpRequest.setHeader(HttpHeaders.ACCEPT, ACCEPT_HEADER_VALUE);

        try {
            final HttpResponse response = httpClient.execute(httpRequest);
            // try-with-resources closes the body whether parsing succeeds or a status exception is
            // thrown.
            try (InputStream content = response.getEntity().getContent()) {
                // Must precede readValue so an error body is consumed as the exception message
                // instead of being parsed as a SCIM list; statuses below 300 pass through.
                mapStatusCodeException(response.getStatusLine().getStatusCode(), content);
                final ScimListResponse<ScimUser> scimUserListResponse = objectMapper
                    .readValue(content, ScimListResponse.USER_TYPE_REFERENCE);
                return scimUserListResponse.getResources().stream();
            }
        } catch (IOException e) {
            // Network failures, JSON mapping errors (Jackson's are IOExceptions) and failures
            // reading an error body all surface here with the cause kept.
            throw new UserbaseSearchRequestException(e);
        }
    }

    /**
     * Same flow as getAllUsers; only the URI and the SCIM type reference used for deserialisation
     * differ.
     */
    @Override
    public Stream<ScimGroup> getAllGroups(final String userbaseId) throws UserbaseSearchRequestException {
        final HttpGet httpRequest = new HttpGet(getAllGroupURI(baseUrl, userbaseId));
        addAuthHeader(httpRequest);
        httpRequest.setHeader(HttpHeaders.ACCEPT, ACCEPT_HEADER_VALUE);

        try {
            final HttpResponse response = httpClient.execute(httpRequest);
            try (InputStream content = response.getEntity().getContent()) {
                mapStatusCodeException(response.getStatusLine().getStatusCode(), content);
                final ScimListResponse<ScimGroup> scimGroupListResponse = objectMapper.
                    readValue(content, ScimListResponse.GROUP_TYPE_REFERENCE);
                return scimGroupListResponse.getResources().stream();
            }
        } catch (IOException e) {
            throw new UserbaseSearchRequestException(e);
        }
    }

    /**
     * Builds a new token from the prototype on each call, reapplying the audience, and wraps the
     * library's token and key-lookup failures in AuthorizationException.
     */
    private void addAuthHeader(final HttpGet httpRequest) throws AuthorizationException {
        final Jwt jwt = JwtBuilder.newFromPrototype(jwtPrototype).audience(AUDIENCE).build();
        try {
            httpRequest.setHeader(
                HttpHeaders.AUTHORIZATION,
                authorizationHeaderGenerator.generateAuthorizationHeader(jwt)
            );
        } catch (final InvalidTokenException | CannotRetrieveKeyException e) {
            throw new AuthorizationException("Could not generate ASAP Token", e);
        }
    }

    /**
     * The order lets specific codes win: 503 is checked before the generic 5xx rule and 403 before
     * the generic 4xx rule. For example, 404 gives BadRequestException with the body as message,
     * 302 gives BadRequestException with the 3xx prefix, and 200 returns without reading the
     * stream.
     */
    @VisibleForTesting
    static void mapStatusCodeException(int statusCode, InputStream content) throws ServiceUnavailableException, AuthorizationException, ServerException, BadRequestException, IOException {
        if(statusCode == 503) {
            throw new ServiceUnavailableException(IOUtils.toString(content));
        }
        if(statusCode == 403){
            throw new AuthorizationException(IOUtils.toString(content));
        }
        if(statusCode >= 500){
            throw new ServerException(IOUtils.toString(content));
        }
        if(statusCode >= 400){
            throw new BadRequestException(IOUtils.toString(content));
        }
        if(statusCode >= 300){
            throw new BadRequestException("Unexpected 3xx status code: " + IOUtils.toString(content));
        }
    }

    @VisibleForTesting
    static URI getAllUserURI(final URI baseUrl, String cloudId) {
        URIBuilder builder = new URIBuilder(baseUrl);
        // The base URL's existing path is placed after a leading slash and before
        // /v1/site/<cloudId>/Users, replacing the path URIBuilder copied; scheme, host and query
        // still come from baseUrl.
        builder = builder.setPath(String.format("/%s/v1/site/%s/Users", builder.getPath(), cloudId));
        try {
            return builder.build();
        } catch (URISyntaxException e) {
            // URISyntaxException is turned into an unchecked error so callers need not declare it.
            throw new AssertionError("IDPlatform URI Cannot be invalid", e);
        }
    }

    @VisibleForTesting
    static URI getAllGroupURI(final URI baseUrl, String cloudId) {
        URIBuilder builder = new URIBuilder(baseUrl);
        // The SCIM attributes parameter asks for members and the Atlassian extension attributes on
        // each returned group.
        builder = builder.setPath(String.format("/%s/v1/site/%s/Groups", builder.getPath(), cloudId))
            .addParameter("attributes", "members,urn:scim:schemas:extension:atlassian:1.0.attributes");

        try {
            return builder.build();
        } catch (URISyntaxException e) {
            throw new AssertionError("IDPlatform URI Cannot be invalid", e);
        }
    }
}
