/*
 * Serves a folder on loopback: /recordings/ answers 401 without the Bearer token, else redirects
 * to /files/, which streams the file, or gives 404.
 */
package com.gartatia;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the backend's recording route, on 127.0.0.1 only. Run as:
 * java stubs/com/gartatia/RecordingServer.java <port> <token> <folder>
 */
public class RecordingServer {
  public static HttpServer start(int port, String token, Path folder) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    String files = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
    server.createContext("/recordings/", exchange -> {
      String name = exchange.getRequestURI().getPath().substring("/recordings/".length());
      boolean authorized = ("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"));
      int status = !authorized ? 401 : Files.isRegularFile(folder.resolve(name)) ? 302 : 404;
      if (status == 302) {
        exchange.getResponseHeaders().set("Location", files + name);
      }
      exchange.sendResponseHeaders(status, -1);
      exchange.close();
    });
    server.createContext("/files/", exchange -> {
      Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/files/".length()));
      if (Files.isRegularFile(file)) {
        exchange.sendResponseHeaders(200, Files.size(file));
        Files.copy(file, exchange.getResponseBody());
      } else {
        exchange.sendResponseHeaders(404, -1);
      }
      exchange.close();
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]), args[1], Path.of(args[2]));
    System.out.println("Serving " + args[2] + " on 127.0.0.1:" + args[0]);
  }
}
