package io.atlassian.userbasesearch.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.atlassian.asap.api.JwtBuilder;
import com.atlassian.asap.core.client.http.AuthorizationHeaderGeneratorImpl;
import com.atlassian.idp.model.ScimUser;
import com.sun.net.httpserver.HttpServer;

import io.atlassian.userbasesearch.client.exceptions.AuthorizationException;
import io.atlassian.userbasesearch.client.exceptions.BadRequestException;
import io.atlassian.userbasesearch.client.exceptions.ServerException;
import io.atlassian.userbasesearch.client.exceptions.ServiceUnavailableException;
import io.atlassian.userbasesearch.stub.UserbaseSearchStubServer;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.HttpClients;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserbaseSearchClientImplTest {
    private static HttpServer server;
    private static URI baseUrl;
    private static URI key;

    @BeforeClass
    public static void startServer() throws Exception {
        server = UserbaseSearchStubServer.start(0, Path.of("stubs/userbases.json"));
        baseUrl = URI.create("http://localhost:" + server.getAddress().getPort());
        final byte[] der = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded();
        final Path pem = Files.createTempFile("key", ".pem");
        Files.writeString(pem, "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(der)
            + "\n-----END PRIVATE KEY-----\n");
        key = pem.toUri();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void defaultClientListsUsersAndRejectsUnknownUserbase() throws Exception {
        try (UserbaseSearchClient client = UserbaseSearchClientImpl.defaultClient(baseUrl, "test", "test/key1", key)) {
            assertEquals(List.of("alice@example.com", "bob@example.com", "carol@example.com"),
                client.getAllUsers("site-1").map(ScimUser::userName).toList());
            assertEquals("Not found: /v1/site/unknown/Users",
                assertThrows(BadRequestException.class, () -> client.getAllUsers("unknown")).getMessage());
        }
    }

    @Test
    public void publicConstructorListsGroupsWithMembersUnderThisAudience() throws Exception {
        try (UserbaseSearchClient client = new UserbaseSearchClientImpl(HttpClients.createDefault(), baseUrl,
                AuthorizationHeaderGeneratorImpl.createDefault(key),
                JwtBuilder.newJwt().issuer("test").keyId("test/key1").audience("other").build())) {
            assertEquals(List.of("admins 1", "staff 3"),
                client.getAllGroups("site-1").map(g -> g.displayName() + " " + g.members().size()).toList());
        }
    }

    @Test
    public void missingKeyGivesAuthorizationException() throws Exception {
        try (UserbaseSearchClient client = UserbaseSearchClientImpl.defaultClient(baseUrl, "test", "test/key1",
                Path.of("no-such-key.pem").toUri())) {
            assertThrows(AuthorizationException.class, () -> client.getAllUsers("site-1"));
        }
    }

    @Test
    public void statusCodesMapToExceptions() throws Exception {
        Map.of(503, ServiceUnavailableException.class, 403, AuthorizationException.class, 500, ServerException.class,
                404, BadRequestException.class, 300, BadRequestException.class)
            .forEach((status, type) -> assertThrows(type,
                () -> UserbaseSearchClientImpl.mapStatusCodeException(status, new ByteArrayInputStream(new byte[0]))));
        UserbaseSearchClientImpl.mapStatusCodeException(200, new ByteArrayInputStream(new byte[0]));
    }

    @Test
    public void urisPutTheBasePathFirst() {
        assertEquals("http://h/v1/site/c/Users",
            UserbaseSearchClientImpl.getAllUserURI(URI.create("http://h"), "c").toString());
        assertEquals("http://h/api/v1/site/c/Groups?attributes=members%2Curn%3Ascim%3Aschemas%3Aextension%3Aatlassian%3A1.0.attributes",
            UserbaseSearchClientImpl.getAllGroupURI(URI.create("http://h/api"), "c").toString());
    }
}
