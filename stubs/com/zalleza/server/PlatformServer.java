/*
 * STAND-IN for the game platform's server, which cannot be had here. JDK only, on 127.0.0.1:
 * - POST /login (form uid, userName, token): verifies the channel account against the accounts
 *   it was given; answers {"code":0,"data":{uid, userName, token (its own), channelToken (the
 *   SDK session), realName, age, extra}}, or a non-zero code with a message for an unknown uid or
 *   an empty session;
 * - GET /version: the file version.json of its folder;
 * - GET /files/NAME: the file NAME of its folder (404 when there is none).
 * Run by itself:  java stubs/com/zalleza/server/PlatformServer.java PORT FOLDER UID:REALNAME:AGE...
 */
package com.zalleza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlatformServer {

    public static void main(String[] args) throws IOException {
        String[] accounts = new String[args.length - 2];
        System.arraycopy(args, 2, accounts, 0, accounts.length);
        start(Integer.parseInt(args[0]), Path.of(args[1]), accounts);
        System.out.println("platform server on http://127.0.0.1:" + args[0] + ", folder " + args[1]);
    }

    /**
     * Starts serving; each account is "uid:realName:age".
     */
    public static HttpServer start(int port, Path folder, String... accounts) throws IOException {
        Map<String, String[]> known = new HashMap<>();
        for (String account : accounts) {
            String[] parts = account.split(":");
            known.put(parts[0], new String[]{parts[1], parts[2]});
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String uid = form.getOrDefault("uid", "");
            String session = form.getOrDefault("token", "");
            String[] account = known.get(uid);
            String answer;
            if (account == null) {
                answer = "{\"code\":1,\"message\":\"unknown account " + quote(uid) + "\"}";
            } else if (session.isEmpty()) {
                answer = "{\"code\":2,\"message\":\"empty session\"}";
            } else {
                answer = "{\"code\":0,\"data\":{\"uid\":\"" + quote(uid)
                        + "\",\"userName\":\"" + quote(form.getOrDefault("userName", ""))
                        + "\",\"token\":\"" + UUID.randomUUID()
                        + "\",\"channelToken\":\"" + quote(session)
                        + "\",\"realName\":\"" + account[0]
                        + "\",\"age\":\"" + account[1]
                        + "\",\"extra\":\"\"}}";
            }
            send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/version", exchange -> sendFile(exchange, folder.resolve("version.json")));
        server.createContext("/files/", exchange -> sendFile(exchange,
                folder.resolve(exchange.getRequestURI().getPath().substring("/files/".length()))));
        server.start();
        return server;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void sendFile(HttpExchange exchange, Path file) throws IOException {
        if (Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
