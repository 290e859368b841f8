package com.evlerix.stubserver;

import java.io.IOException;
import java.net.URLConnection;

/**
 * Media downloads: each file of the store's media collection (images, voice clips, videos that
 * the app's pages and attachments link to, e.g. http://img.cdn.example/media/a.png) is served
 * back by GET at its path, whole, with a content type guessed from its name.
 */
public class MediaService {
    private final StubServer server;

    MediaService(StubServer server) {
        this.server = server;
    }

    void register() {
        for (String path : server.getStore().media.keySet()) {
            route(server, path);
        }
    }

    /** Adds a file to the media collection (path like "/media/a.png") and serves it. */
    public static void publish(StubServer server, String path, byte[] data) {
        synchronized (server.getStore()) {
            server.getStore().media.put(path, data);
        }
        route(server, path);
    }

    private static void route(StubServer server, String path) {
        server.route(path, r -> {
            String type = URLConnection.guessContentTypeFromName(path);
            try {
                StubServer.send(r.exchange, 200, type == null ? "application/octet-stream" : type,
                        server.getStore().media.get(path));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The file is the whole answer: no envelope after it.
            throw new Served();
        });
    }

    /** Thrown once a file has been sent, so that no envelope follows it. */
    static class Served extends RuntimeException {
        Served() {
            super("file served", null, false, false);
        }
    }
}
