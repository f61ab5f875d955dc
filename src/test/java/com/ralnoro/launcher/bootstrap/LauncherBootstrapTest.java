/*
 * Runs the whole application against a loopback HTTP server that records every request and answers
 * with configurable statuses. The token endpoint always succeeds, GET requests return the found
 * contexts, and POST requests echo their body.
 */
package com.ralnoro.launcher.bootstrap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ralnoro.launcher.LauncherApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the program against a loopback Launcher service and checks what it sends.
 */
@ExtendWith(OutputCaptureExtension.class)
class LauncherBootstrapTest {
  private static final String LOOKUP =
      "GET /launcher/contexts?filter=in(name,'Batch%20context','Interactive%20context')";

  /**
   * Each entry is the method, URI, Authorization, Content-Type and body joined by spaces; a
   * missing header appears as the word null.
   */
  private final List<String> requests = new ArrayList<>();
  private HttpServer server;
  private String url;
  /**
   * JSON array placed under items in every GET answer; tests set it before starting the
   * application.
   */
  private String found = "[]";
  private int lookupStatus = 200;
  private int createStatus = 201;
  /**
   * Second configuration source, swapped to OwnLoader to register a loader bean of the test's own.
   */
  private Class<?> source = LauncherApplication.class;

  @BeforeEach
  void startServer() throws IOException {
    // Port 0 lets the system pick a free port, which the next lines turn into the base URL.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String method = exchange.getRequestMethod();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      requests.add(String.join(" ", method, exchange.getRequestURI().toString(),
          exchange.getRequestHeaders().getFirst("Authorization"),
          exchange.getRequestHeaders().getFirst("Content-Type"), body));
      boolean token = exchange.getRequestURI().getPath().equals("/oauth/token");
      byte[] answer = (token ? "{\"access_token\":\"t1\",\"token_type\":\"bearer\"}"
          : method.equals("GET") ? "{\"items\":" + found + "}" : body).getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(token ? 200 : method.equals("GET") ? lookupStatus : createStatus,
          answer.length);
      exchange.getResponseBody().write(answer);
      exchange.close();
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterEach
  void stopServer() {
    server.stop(0);
  }

  private ConfigurableApplicationContext start(boolean oauth, String... args) {
    List<String> all = new ArrayList<>(List.of(args));
    // Added after the caller's arguments so every run targets this test's server.
    all.add("--sas.services.url=" + url);
    if (oauth) {
      all.addAll(List.of("--security.oauth2.client.client-id=bootstrap",
          "--security.oauth2.client.client-secret=secret",
          "--security.oauth2.client.access-token-uri=" + url + "/oauth/token"));
    }
    return new SpringApplicationBuilder(LauncherApplication.class, source)
        .run(all.toArray(new String[0]));
  }

  @Test
  void createsOnlyMissingContextsWithOneToken() {
    found = "[{\"name\":\"Batch context\",\"description\":\"Old\"}]";
    start(true).close();
    assertThat(requests).containsExactly(
        "POST /oauth/token Basic Ym9vdHN0cmFwOnNlY3JldA== "
            + "application/x-www-form-urlencoded;charset=UTF-8 grant_type=client_credentials",
        LOOKUP + " Bearer t1 null ",
        "POST /launcher/contexts Bearer t1 application/vnd.sas.launcher.context+json "
            + "{\"name\":\"Interactive context\",\"description\":\"Launches interactive sessions.\"}");
  }

  @Test
  void sendsNoAuthorizationWithoutClientSettings() {
    start(false).close();
    // Lookup plus two creates; field 2 of each entry is the Authorization header.
    assertThat(requests).hasSize(3).allMatch(request -> request.split(" ")[2].equals("null"));
  }

  @Test
  void sendsNothingWhenDisabledOrEmpty() {
    try (ConfigurableApplicationContext context = start(true,
        "--sas.bootstrap.launcher.enabled=false")) {
      // Even when called directly with an empty list, the loader must send nothing.
      context.getBean(LauncherContextLoader.class).persistResources(new ArrayList<>());
    }
    source = OwnLoader.class;
    try (ConfigurableApplicationContext context = start(true,
        "--sas.bootstrap.launcher.enabled=false")) {
      // Only the bean from OwnLoader may exist, so the application's own loader must not be
      // registered alongside it.
      assertThat(context.getBeansOfType(LauncherContextLoader.class)).containsOnlyKeys("ownLoader");
    }
    assertThat(requests).isEmpty();
  }

  @Test
  void rethrowsErrorStatusesAndStops(CapturedOutput output) {
    lookupStatus = 500;
    assertThatThrownBy(() -> start(true)).isInstanceOf(HttpServerErrorException.class);
    // Token request and failed lookup only; no context is created after a lookup error.
    assertThat(requests).hasSize(2).noneMatch(request -> request.startsWith("POST /launcher"));
    lookupStatus = 200;
    createStatus = 400;
    requests.clear();
    assertThatThrownBy(() -> start(true)).isInstanceOf(HttpClientErrorException.class);
    // Token, lookup and the first create; the failing create stops the run before Interactive
    // context is sent.
    assertThat(requests).hasSize(3).last().asString().contains("Batch context");
    assertThat(output).contains("Could not create Launcher context Context Batch context: 400");
  }

  static class OwnLoader {
    @Bean
    LauncherContextLoader ownLoader(LauncherBootstrapProperties properties, RestTemplate rest) {
      return new LauncherContextLoader(properties, rest);
    }
  }
}
