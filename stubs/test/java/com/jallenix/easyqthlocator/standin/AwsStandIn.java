/*
 * Local stand-in for the two remote services of the elevation lookup, which can't be reached
 * here; stubs/regions.xml points the SDK's us-west-2 endpoints at it. Cognito Identity (a sign-in
 * service, not rebuilt) hands any caller an identity and temporary credentials. The Lambda
 * function getElevation answers the elevation of the point in stubs/elevations.csv nearest to the
 * request's latitude and longitude. No signature is checked. It speaks HTTPS with the key store
 * that the build makes (target/standin.p12, also the tests' trust store).
 */
package com.jallenix.easyqthlocator.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AwsStandIn {

    private final HttpsServer server;
    private final List<double[]> points;

    private AwsStandIn() throws Exception {
        points = Files.readAllLines(Paths.get(System.getProperty("standin.elevations"))).stream()
                .filter(line -> !line.startsWith("#"))
                .map(line -> line.split(","))
                .map(f -> new double[] {Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2])})
                .collect(Collectors.toList());
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", 18443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public static AwsStandIn start() throws Exception {
        return new AwsStandIn();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
        JsonObject body = new JsonParser().parse(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        int status = 200;
        // The pool and any logins in the body are ignored and the same identity is always
        // returned, where Cognito creates a new identity for each unauthenticated caller.
        if (target.endsWith(".GetId")) {
            reply.addProperty("IdentityId", "us-west-2:standin-identity");
        } else if (target.endsWith(".GetCredentialsForIdentity")) {
            JsonObject credentials = new JsonObject();
            credentials.addProperty("AccessKeyId", "STANDINKEY");
            credentials.addProperty("SecretKey", "standin-secret");
            credentials.addProperty("SessionToken", "standin-session");
            credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
            // The credentials are fixed strings, the same for every identity; only the expiry, one
            // hour ahead in epoch seconds, changes between calls.
            reply.addProperty("IdentityId", body.get("IdentityId").getAsString());
            reply.add("Credentials", credentials);
        } else if (path.equals("/2015-03-31/functions/getElevation/invocations")) {
            reply.addProperty("elevation", nearestElevation(body.get("latitude").getAsDouble(),
                    body.get("longitude").getAsDouble()));
        } else {
            status = 404;
            reply.addProperty("message", "No such function or action: " + path + " " + target);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private double nearestElevation(double latitude, double longitude) {
        double[] nearest = null;
        double best = Double.MAX_VALUE;
        for (double[] point : points) {
            double east = (point[1] - longitude) * Math.cos(Math.toRadians(latitude));
            double distance = (point[0] - latitude) * (point[0] - latitude) + east * east;
            if (distance < best) {
                best = distance;
                nearest = point;
            }
        }
        return nearest[2];
    }
}
