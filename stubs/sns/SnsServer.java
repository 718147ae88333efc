package sns;

// Stands in for Amazon SNS, the AWS service that sends push notifications to phones and that
// cannot be reached here. AppDelegate.registerInBackground talks to it through the real
// aws-android-sdk-sns client: stubs/sns/regions.xml (system property
// com.amazonaws.regions.RegionUtils.fileOverride) gives eu-west-1's sns the host 127.0.0.1:18443,
// and stubs/sns/keystore.p12 (password changeit) is both this server's key and the client's
// trust store (javax.net.ssl.trustStore).
//
// It answers the AWS query requests (POST form fields) the client sends:
// CreatePlatformEndpoint and Subscribe. Any other action gets an AWS-style error.
//
// Run: java stubs/sns/SnsServer.java [port] [keystore]   (default 18443 stubs/sns/keystore.p12)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SnsServer {

    private static final String PASSWORD = "changeit";
    private static final String NAMESPACE = "http://sns.amazonaws.com/doc/2010-03-31/";

    // "Action key=value ..." for every request received, in order
    private final List<String> requests = new ArrayList<>();
    // endpoint ARNs returned by CreatePlatformEndpoint, in order
    private final List<String> endpoints = new ArrayList<>();
    // subscription ARNs returned by Subscribe, in order
    private final List<String> subscriptions = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18443;
        File keystore = new File(args.length > 1 ? args[1] : "stubs/sns/keystore.p12");
        start(port, keystore);
        System.out.println("SNS stand-in on https://127.0.0.1:" + port + "/");
    }

    /** Starts the server on 127.0.0.1:port with the key of the PKCS12 keystore (password changeit). */
    public static SnsServer start(int port, File keystore) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        SnsServer sns = new SnsServer();
        https.createContext("/", sns::handle);
        https.start();
        return sns;
    }

    public List<String> requests() {
        synchronized (this) {
            return new ArrayList<>(requests);
        }
    }

    public List<String> endpoints() {
        synchronized (this) {
            return new ArrayList<>(endpoints);
        }
    }

    public List<String> subscriptions() {
        synchronized (this) {
            return new ArrayList<>(subscriptions);
        }
    }

    /** The endpoint ARN given for a token: the application ARN as endpoint, plus an id of the token. */
    public static String endpointArn(String platformApplicationArn, String token) {
        return platformApplicationArn.replace(":app/", ":endpoint/") + "/"
                + UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8));
    }

    /** The subscription ARN given for an endpoint on a topic: the topic ARN plus an id of both. */
    public static String subscriptionArn(String topicArn, String endpoint) {
        return topicArn + ":" + UUID.nameUUIDFromBytes((topicArn + " " + endpoint).getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        try (InputStream in = exchange.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), form);
        }
        String action = form.getOrDefault("Action", "");

        StringBuilder line = new StringBuilder(action);
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (!e.getKey().equals("Action")) {
                line.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        synchronized (this) {
            requests.add(line.toString());
        }

        String requestId = UUID.randomUUID().toString();
        int status = 200;
        String xml;
        if (action.equals("CreatePlatformEndpoint")) {
            String arn = endpointArn(form.getOrDefault("PlatformApplicationArn", ""), form.getOrDefault("Token", ""));
            synchronized (this) {
                endpoints.add(arn);
            }
            System.out.println("CreatePlatformEndpoint token=" + form.get("Token") + " -> " + arn);
            xml = "<CreatePlatformEndpointResponse xmlns=\"" + NAMESPACE + "\">"
                    + "<CreatePlatformEndpointResult><EndpointArn>" + escape(arn) + "</EndpointArn></CreatePlatformEndpointResult>"
                    + "<ResponseMetadata><RequestId>" + requestId + "</RequestId></ResponseMetadata>"
                    + "</CreatePlatformEndpointResponse>";
        } else if (action.equals("Subscribe")) {
            String arn = subscriptionArn(form.getOrDefault("TopicArn", ""), form.getOrDefault("Endpoint", ""));
            synchronized (this) {
                subscriptions.add(arn);
            }
            System.out.println("Subscribe topic=" + form.get("TopicArn") + " endpoint=" + form.get("Endpoint")
                    + " protocol=" + form.get("Protocol") + " -> " + arn);
            xml = "<SubscribeResponse xmlns=\"" + NAMESPACE + "\">"
                    + "<SubscribeResult><SubscriptionArn>" + escape(arn) + "</SubscriptionArn></SubscribeResult>"
                    + "<ResponseMetadata><RequestId>" + requestId + "</RequestId></ResponseMetadata>"
                    + "</SubscribeResponse>";
        } else {
            status = 400;
            System.out.println("Refused action: " + action);
            xml = "<ErrorResponse xmlns=\"" + NAMESPACE + "\">"
                    + "<Error><Type>Sender</Type><Code>InvalidAction</Code>"
                    + "<Message>" + escape("The action " + action + " is not valid for this web service.") + "</Message></Error>"
                    + "<RequestId>" + requestId + "</RequestId>"
                    + "</ErrorResponse>";
        }

        byte[] body = ("<?xml version=\"1.0\"?>\n" + xml + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.getResponseHeaders().set("x-amzn-RequestId", requestId);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String encoded, Map<String, String> form) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
