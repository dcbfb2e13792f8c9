/*
 * Bundles the file setup and server start that the login and update tests share.
 */
package com.zalleza;

import com.sun.net.httpserver.HttpServer;
import com.zalleza.server.PlatformServer;
import com.zalleza.utility.AppConfig;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

/**
 * Starts the platform server's stand-in on this machine, at the port of the settings' server_url,
 * with a folder holding version.json and game.apk (2 MiB of random bytes), and the accounts
 * 1001 (adult, 18) and 1002 (minor, 12).
 */
public class TestPlatform {
    /**
     * Read from the same config the library uses, so the library's requests and the server's port
     * agree.
     */
    public static final String SERVER_URL = AppConfig.getInstance().getConfigValue("server_url");

    public static HttpServer start(Path folder) throws Exception {
        byte[] apk = new byte[2 * 1024 * 1024];
        // The fixed seed gives the same bytes on every run; tests compare the downloaded copy with
        // this file.
        new Random(7).nextBytes(apk);
        Files.write(folder.resolve("game.apk"), apk);
        writeVersion(folder, "1");
        // Each account string reads id:adult flag:age.
        return PlatformServer.start(URI.create(SERVER_URL).getPort(), folder, "1001:1:18", "1002:0:12");
    }

    /**
     * Rewrites version.json in place so a test can change isMust between checks.
     */
    public static void writeVersion(Path folder, String isMust) throws Exception {
        Files.writeString(folder.resolve("version.json"), "{\"versionCode\":3,\"versionName\":\"1.3.0\",\"versionUrl\":\""
                + SERVER_URL + "/files/game.apk\",\"isMust\":\"" + isMust + "\",\"updateTime\":\"2026-12-01\"}");
    }
}
