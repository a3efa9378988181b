// Stand-in for the settings and tickets API server, on this machine: it answers
// GET /api/v1/settings?panorama_id=N (the settings with that id, else 404) and
// GET /api/v1/tickets/availables?application_id=N ({"tickets": [...]} of that application whose
// expire_at is still ahead) from the data file stubs/api-data.json.
package com.ralrerex.mozart.cocople.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;

public class ApiServer {
  /** The port that the app's API URLs (res/values/strings.xml) name. */
  public static final int PORT = 8931;

  private final HttpServer server;
  private final JsonObject data;

  private ApiServer() throws IOException {
    data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/api-data.json")),
        StandardCharsets.UTF_8)).getAsJsonObject();
    server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
    server.createContext("/api/v1/settings", exchange -> {
      int panoramaId = intParam(exchange, "panorama_id");
      JsonObject settings = null;
      for (JsonElement each : data.getAsJsonArray("settings")) {
        if (each.getAsJsonObject().get("id").getAsInt() == panoramaId) {
          settings = each.getAsJsonObject();
        }
      }
      respond(exchange, settings);
    });
    server.createContext("/api/v1/tickets/availables", exchange -> {
      int applicationId = intParam(exchange, "application_id");
      JsonArray tickets = new JsonArray();
      for (JsonElement each : data.getAsJsonArray("tickets")) {
        JsonObject ticket = each.getAsJsonObject();
        if (ticket.get("application_id").getAsInt() == applicationId
            && OffsetDateTime.parse(ticket.get("expire_at").getAsString()).isAfter(OffsetDateTime.now())) {
          tickets.add(ticket);
        }
      }
      JsonObject answer = new JsonObject();
      answer.add("tickets", tickets);
      respond(exchange, answer);
    });
    server.start();
  }

  public static ApiServer start() throws IOException {
    return new ApiServer();
  }

  public void stop() {
    server.stop(0);
  }

  private static int intParam(HttpExchange exchange, String name) {
    String query = exchange.getRequestURI().getQuery();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      String[] parts = pair.split("=", 2);
      if (parts[0].equals(name) && parts.length == 2) {
        return Integer.parseInt(parts[1]);
      }
    }
    return -1;
  }

  private static void respond(HttpExchange exchange, JsonObject body) throws IOException {
    byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
