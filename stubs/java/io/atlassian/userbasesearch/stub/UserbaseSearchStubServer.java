// Stand-in for the userbase search service: serves the SCIM users and groups of a JSON file.
package io.atlassian.userbasesearch.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserbaseSearchStubServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern PATH = Pattern.compile(".*/v1/site/([^/]+)/(Users|Groups)");
    private static final Pattern MEMBERS = Pattern.compile("(^|&)attributes=([^&]*,)?members([,&]|$)");

    public static void main(final String[] args) throws IOException {
        final HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Userbase search stand-in at http://localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(final int port, final Path userbases) throws IOException {
        final JsonNode data = JSON.readTree(userbases.toFile());
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                if (!"userbase-search".equals(audience(exchange.getRequestHeaders().getFirst("Authorization")))) {
                    send(exchange, 403, "text/plain", "Missing or wrong ASAP token".getBytes());
                    return;
                }
                final Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
                final JsonNode userbase = path.matches() ? data.get(path.group(1)) : null;
                if (userbase == null) {
                    send(exchange, 404, "text/plain", ("Not found: " + exchange.getRequestURI()).getBytes());
                    return;
                }
                final ArrayNode resources = userbase.withArray(path.group(2)).deepCopy();
                if (!MEMBERS.matcher(String.valueOf(exchange.getRequestURI().getQuery())).find()) {
                    resources.forEach(resource -> ((ObjectNode) resource).remove("members"));
                }
                final ObjectNode body = JSON.createObjectNode().put("totalResults", resources.size());
                body.set("Resources", resources);
                send(exchange, 200, "application/scim+json", JSON.writeValueAsBytes(body));
            }
        });
        server.start();
        return server;
    }

    private static String audience(final String authorization) {
        try {
            final String payload = authorization.substring("Bearer ".length()).split("\\.")[1];
            return JSON.readTree(Base64.getUrlDecoder().decode(payload)).path("aud").asText();
        } catch (RuntimeException | IOException e) {
            return null;
        }
    }

    private static void send(final HttpExchange exchange, final int status, final String type, final byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
