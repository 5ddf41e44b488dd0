/*
 * Starts a JDK HttpServer on a free local port for each test and points a PlatformWebClient at it,
 * with a three-attempt retry template that does not pause and a fixed Authorization header. Every
 * handler registered through handle first counts the hit and records the Authorization values, so
 * tests can check retries and the header of each request. The tests cover error answers mapped to
 * client and server exceptions, retried 503s, slice walking and list decoding, and server-sent
 * event subscriptions that reconnect after a drop and end on a 404.
 */
package co.braberen.platform.clients.web;

import co.braberen.platform.clients.ClientErrorException;
import co.braberen.platform.clients.ServerErrorException;
import co.braberen.platform.clients.ServiceClientException;
import co.braberen.platform.clients.serversentevents.SubscriptionEventListener;
import co.braberen.platform.clients.serversentevents.SubscriptionManager;
import co.braberen.platform.interaction.pagination.PaginationUtils;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.model.RetryProperties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.retry.support.RetryTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class PlatformWebClientTest {

    private HttpServer server;
    private PlatformWebClient client;
    /**
     * JUnit makes a new instance for each test method by default, so the count starts at zero in
     * every test and spans all contexts of that test.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * One entry per request, holding every Authorization value sent, or null when none was.
     */
    private final List<List<String>> authorizations = new CopyOnWriteArrayList<>();

    record Item(String name) {
    }

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the base URL below.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A thread pool lets requests run at once, so an open event stream does not hold up the
        // other subscription.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        client = PlatformWebClient.builder("http://localhost:" + server.getAddress().getPort())
                .retryTemplate(RetryTemplate.builder().maxAttempts(3).noBackoff().build())
                .authenticationHeadersProvider(headers -> headers.add("Authorization", "yd-agent key"))
                .build();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private void handle(String path, HttpHandler handler) {
        // Contexts match by path prefix, so "/fail" also serves "/fail/client" and "/fail/server".
        server.createContext(path, exchange -> {
            // Counted before the handler runs, so a handler sees a count that already includes its
            // own request.
            hits.incrementAndGet();
            authorizations.add(exchange.getRequestHeaders().get("Authorization"));
            handler.handle(exchange);
        });
    }

    private static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", contentType);
        // A length of -1 means no body; 0 would instead start a chunked body of any length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    void errorAnswersBecomeExceptionsWithTheServersMessageAndDetail() {
        handle("/fail", exchange -> {
            // Paths ending in "client" get 404 and the rest 500, both with the same error body.
            final int status = exchange.getRequestURI().getPath().endsWith("client") ? 404 : 500;
            respond(exchange, status, "application/json",
                    "{\"errorType\":\"Oops\",\"message\":\"went wrong\",\"detail\":[\"d1\",\"d2\"],\"timestamp\":1}");
        });

        assertThatThrownBy(() -> client.get("/fail/client").request(Item.class))
                .isInstanceOfSatisfying(ClientErrorException.class, e -> assertError(e, 404));
        assertThatThrownBy(() -> client.delete("/fail/server").withoutRetry().request())
                .isInstanceOfSatisfying(ServerErrorException.class, e -> assertError(e, 500));
    }

    private static void assertError(ServiceClientException e, int status) {
        assertThat(e.getHttpStatusCode()).isEqualTo(status);
        assertThat(e.getMessage()).isEqualTo("went wrong");
        assertThat(e.getDetail()).containsExactly("d1", "d2");
    }

    @Test
    void unavailableServiceIsRetriedUnderTheTemplateWithAuthenticationSentOnce() {
        handle("/flaky", exchange -> {
            // hits is already counted, so the first request sees 1 and gets 503, and the retry
            // sees 2 and gets 200.
            if (hits.get() % 2 == 1) {
                respond(exchange, 503, "application/json", "");
            } else {
                respond(exchange, 200, "application/json", "{\"name\":\"ok\"}");
            }
        });

        assertThat(client.post("/flaky").withJsonBody(new Item("in")).request(Item.class)).isEqualTo(new Item("ok"));
        assertThat(hits).hasValue(2);
        // Each request carried exactly one Authorization value, so the retry did not send the
        // header twice.
        assertThat(authorizations).containsOnly(List.of("yd-agent key"));

        // This third hit sees 3, an odd count, so it gets 503 and, without retry, fails at once,
        // leaving hits at 3.
        assertThatThrownBy(() -> client.get("/flaky").withoutRetry().request(Item.class))
                .isInstanceOf(ServerErrorException.class);
        assertThat(hits).hasValue(3);
    }

    @Test
    void slicesAndListsAreDecodedAndWalked() {
        handle("/items", exchange -> {
            final String query = exchange.getRequestURI().getQuery();
            // A query naming slice s2 gets the last slice, with no next id; any other query gets
            // the first slice, which points to s2.
            respond(exchange, 200, "application/json", query.contains("sliceId=s2")
                    ? "{\"items\":[{\"name\":\"c\"}]}"
                    : "{\"items\":[{\"name\":\"a\"},{\"name\":\"b\"}],\"nextSliceId\":\"s2\"}");
        });
        handle("/names", exchange -> respond(exchange, 200, "application/json", "[\"x\",\n\"y z\"]"));

        // The first reference has no slice id, so an empty sliceId is sent and the walk follows s2
        // to its end.
        assertThat(PaginationUtils.stream(reference -> client.get("/items?size={size}&sliceId={id}",
                        reference.getSize(), reference.getSliceId().orElse("")).requestSlice(Item.class))
                .map(Item::name).collect(Collectors.toList()))
                .containsExactly("a", "b", "c");
        // The s2 slice is empty but names s3, so expecting "a" and "d" shows that an empty slice
        // does not end the walk; s3 names no next slice.
        final Map<String, Slice<String>> slices = Map.of("", Slice.of(List.of("a"), "s2"),
                "s2", Slice.of(List.of(), "s3"), "s3", Slice.of(List.of("d")));
        assertThat(PaginationUtils.stream(reference -> slices.get(reference.getSliceId().orElse(""))))
                .containsExactly("a", "d");
        assertThat(client.get("/names").requestList(String.class)).containsExactly("x", "y z");
    }

    @Test
    void subscriptionDeliversEventsInOrderAndReconnectsAfterTheStreamDrops() throws Exception {
        // Counted apart from hits, which also include the /missing requests.
        final AtomicInteger connections = new AtomicInteger();
        handle("/updates", exchange -> {
            switch (connections.incrementAndGet()) {
                // The first connect fails, so the stream has to be reopened before any event
                // arrives.
                case 1 -> respond(exchange, 503, "application/json", "");
                case 2 -> {
                    exchange.getResponseHeaders().add("Content-Type", "text/event-stream");
                    // a length longer than what is sent, so closing drops the connection
                    exchange.sendResponseHeaders(200, 10_000);
                    final OutputStream body = exchange.getResponseBody();
                    // The keep-alive block is a comment with no data, and the manager passes on
                    // only events whose data is not null.
                    body.write("data: {\"name\":\"one\"}\n\n:keep-alive\n\ndata: {\"name\":\"two\"}\n\n"
                            .getBytes(StandardCharsets.UTF_8));
                    body.flush();
                    exchange.close();
                }
                // Later connects send one update and end normally, which cancels the subscription.
                default -> respond(exchange, 200, "text/event-stream", "event: update\ndata: {\"name\":\"three\"}\n\n");
            }
        });
        // A 404 is a client error, which the manager's retry filter does not reopen, so the
        // listener gets the error with the body's message.
        handle("/missing", exchange -> respond(exchange, 404, "application/json", "{\"message\":\"no such\"}"));
        final RetryProperties retryProperties = new RetryProperties();
        retryProperties.setInitialIntervalMillis(10);

        final List<String> updates = new CopyOnWriteArrayList<>();
        final CompletableFuture<Void> cancelled = new CompletableFuture<>();
        final CompletableFuture<Throwable> failed = new CompletableFuture<>();
        // Closing the manager at the end of the block disposes any stream still open.
        try (SubscriptionManager<Item> manager = new SubscriptionManager<>(
                id -> client.get("/" + id).requestStream(Item.class), retryProperties)) {
            manager.addListener("updates", new SubscriptionEventListener<>() {
                @Override
                public void updated(Item item) {
                    updates.add(item.name());
                }

                @Override
                public void subscriptionCancelled() {
                    cancelled.complete(null);
                }
            });
            manager.addListener("missing", new SubscriptionEventListener<>() {
                @Override
                public void updated(Item item) {
                }

                @Override
                public void subscriptionError(Throwable error) {
                    failed.complete(error);
                }
            });

            // Cancellation follows "three", so once it arrives every update has been delivered.
            cancelled.get(10, TimeUnit.SECONDS);
            assertThat(updates).containsExactly("one", "two", "three");
            assertThat(failed.get(10, TimeUnit.SECONDS)).isInstanceOf(ClientErrorException.class)
                    .hasMessage("no such");
        }
        // The stream requests, the reconnects and the 404 request each carried the header once as
        // well.
        assertThat(authorizations).containsOnly(List.of("yd-agent key"));
    }

}
