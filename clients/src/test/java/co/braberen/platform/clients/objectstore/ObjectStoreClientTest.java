/*
 * Tests the object store client's uploads, downloads, listings and namespace storage
 * configurations against the stub platform server, started once on a free port with one client
 * shared by every test. The client's transfer threads start with the server and stop before it
 * closes; tests that slow transfers with a byte-rate limit or stop the threads restore both in
 * finally blocks so later tests find an unlimited, running client. Sessions and batches are driven
 * through run, which registers the status listener before starting so no event is missed and then
 * waits for a finished status. One test builds its own upload engine over a proxy that corrupts
 * chunk hashes, to see how failed chunks turn into error events.
 */
package co.braberen.platform.clients.objectstore;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.objectstore.events.SessionErrorEventData;
import co.braberen.platform.clients.objectstore.events.SessionErrorEventListener;
import co.braberen.platform.clients.objectstore.events.SessionProgressEventListener;
import co.braberen.platform.clients.objectstore.events.SessionStatusEventListener;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.interaction.objectstore.ObjectPath;
import co.braberen.platform.interaction.objectstore.ObjectPathType;
import co.braberen.platform.interaction.objectstore.ObjectPathsRequest;
import co.braberen.platform.interaction.objectstore.ObjectPathsSliceRequest;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.interaction.pagination.SliceReference;
import co.braberen.platform.model.AzureNamespaceStorageConfiguration;
import co.braberen.platform.model.FlattenPath;
import co.braberen.platform.model.NamespaceStorageConfiguration;
import co.braberen.platform.model.ServicesSchema;
import co.braberen.platform.services.objectstore.util.HashUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.retry.support.RetryTemplate;

import stubs.platform.PlatformStubApplication;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The object store client against the stand-in platform, started in-process on a free port.
 */
class ObjectStoreClientTest {

    /**
     * Two attempts per call, so a failing request is tried once more before its error surfaces.
     */
    private static final RetryTemplateFactory RETRY = logger -> RetryTemplate.builder().maxAttempts(2).build();
    private static final AuthenticationHeadersProvider AUTH = headers -> headers.setBearerAuth("test");

    private static ConfigurableApplicationContext stub;
    private static String url;
    /**
     * One client for all tests, so a throttle or a stop set by one test carries into the next
     * unless reset.
     */
    private static ObjectStoreClient client;

    /**
     * A fresh temporary folder per test, so file names can repeat across tests.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        // Port 0 lets the server pick a free port, which is read back from local.server.port.
        stub = new SpringApplicationBuilder(PlatformStubApplication.class).run("--server.port=0");
        url = "http://localhost:" + stub.getEnvironment().getProperty("local.server.port");
        client = ObjectStoreClientImpl.create(ServicesSchema.builder().defaultUrl(url).build(), RETRY, AUTH);
        // Sessions move no bytes until this starts the client's transfer threads, as the
        // stopped-transfers test relies on.
        client.startTransfers();
    }

    @AfterAll
    static void stop() {
        // Stops the transfer threads before the server goes away.
        client.stopTransfers();
        stub.close();
    }

    @Test
    void uploadsAndDownloadsAFileOfSeveralChunks() throws Exception {
        // 2 × 65536 + 1000 = 132072 bytes split into 65536-byte chunks gives two full chunks and a
        // last one of 1000 bytes, the three the download reports.
        byte[] content = randomBytes(2 * 65536 + 1000);
        Path file = Files.write(dir.resolve("data.bin"), content);
        TransferProperties properties = properties(65536, 3);

        UploadSession upload = client.createUploadSession("files", file, "in/data.bin", properties);
        assertEquals(TransferStatus.COMPLETED, run(upload));
        assertEquals(content.length, upload.getStatistics().getBytesTransferred());
        assertEquals(content.length, client.getObjectDetail("files", "in/data.bin").getObjectSize());

        // Downloads into folder out, where the file lands under its object path, out/in/data.bin.
        DownloadSession download = client.createDownloadSession("files", "in/data.bin", dir.resolve("out"), properties);
        assertEquals(3, download.getChunkCount());
        assertEquals(TransferStatus.COMPLETED, run(download));
        assertArrayEquals(content, Files.readAllBytes(dir.resolve("out/in/data.bin")));
        // Finished sessions drop out of the client's list of active sessions.
        assertTrue(client.getActiveSessions().isEmpty());
    }

    @Test
    void uploadsAFolderByPatternAndDownloadsItFlattened() throws Exception {
        Files.createDirectories(dir.resolve("src/sub"));
        Files.writeString(dir.resolve("src/a.txt"), "a");
        Files.writeString(dir.resolve("src/sub/b.txt"), "b");
        Files.writeString(dir.resolve("src/sub/c.log"), "c");

        UploadBatch uploads = client.buildUploadBatch().namespace("batch")
            .sourceFiles(dir.resolve("src"), "**/*.txt").buildIfFilesFound().orElseThrow();
        assertEquals(2, uploads.getTransferSessions().size());
        assertEquals(TransferStatus.COMPLETED, run(uploads));

        DownloadBatchBuilder builder = client.buildDownloadBatch().sourceObjects("batch", "**/*.txt")
            .destinationFolder(dir.resolve("dst")).flattenFilePaths(FlattenPath.REPLACE_PATH_SEPERATOR);
        assertEquals(2, builder.count());
        DownloadBatch downloads = builder.buildIfObjectsFound().orElseThrow();
        assertEquals(TransferStatus.COMPLETED, run(downloads));
        assertEquals("a", Files.readString(dir.resolve("dst/a.txt")));
        assertEquals("b", Files.readString(dir.resolve("dst/sub_b.txt")));
        // Each file holds one character, so the batch moves 2 bytes.
        assertEquals(2, downloads.getStatistics().getBytesTransferred());
    }

    @Test
    void listsObjectPathsInSlicesAndStreamsAndDeletesThem() throws Exception {
        // The space in x y and the plus in 1+1.txt are characters URLs treat specially, so the
        // listings check that such names come back unchanged.
        Files.createDirectories(dir.resolve("src/x y"));
        Files.writeString(dir.resolve("src/x y/1+1.txt"), "1");
        Files.writeString(dir.resolve("src/x y/2.txt"), "2");
        Files.writeString(dir.resolve("src/z.txt"), "3");
        // The pattern ** uploads all three files, keeping their paths below src.
        run(client.buildUploadBatch().namespace("paths").sourceFiles(dir.resolve("src"), "**").buildIfFilesFound().orElseThrow());
        assertTrue(client.getNamespaces().contains("paths"));

        // A flat listing in slices of two: the first slice holds the two files under x y and names
        // the next slice.
        Slice<ObjectPath> first = client.getNamespaceObjectPaths(ObjectPathsSliceRequest.builder()
            .namespace("paths").flat(true).sliceReference(SliceReference.first(2)).build());
        assertEquals(List.of("x y/1+1.txt", "x y/2.txt"), names(first.getItems()));
        Slice<ObjectPath> second = client.getNamespaceObjectPaths(ObjectPathsSliceRequest.builder()
            .namespace("paths").flat(true).sliceReference(SliceReference.of(first.getNextSliceId().orElseThrow(), 2)).build());
        // The one file left fits in the second slice, which names no further slice.
        assertEquals(List.of("z.txt"), names(second.getItems()));
        assertTrue(second.getNextSliceId().isEmpty());

        // Without flat, the top level shows x y as a single folder next to the file z.txt.
        assertEquals(List.of(ObjectPath.builder().name("x y").type(ObjectPathType.FOLDER).build(),
                ObjectPath.builder().name("z.txt").type(ObjectPathType.FILE).build()),
            client.getNamespaceObjectPaths(ObjectPathsRequest.builder().namespace("paths").build()));
        // Streaming with the prefix x y/ returns only the files under that folder, each under its
        // full name.
        assertEquals(List.of("x y/1+1.txt", "x y/2.txt"), names(client.streamNamespaceObjectPaths(
            ObjectPathsRequest.builder().namespace("paths").prefix("x y/").flat(true).build()).collect(Collectors.toList())));

        // Deleting the folder path removes both files under it, leaving z.txt.
        client.deleteObjects("paths", ObjectPath.builder().name("x y").type(ObjectPathType.FOLDER).build());
        assertEquals(List.of("z.txt"), names(client.getNamespaceObjectPaths(ObjectPathsRequest.builder().namespace("paths").flat(true).build())));
        client.deleteObjects("paths", ObjectPath.builder().name("z.txt").type(ObjectPathType.FILE).build());
        assertTrue(client.getNamespaceObjectPaths(ObjectPathsRequest.builder().namespace("paths").build()).isEmpty());
    }

    @Test
    void abortedSessionEndsAbortedWithItsEvent() throws Exception {
        // 8 × 16384 = 131072 bytes at 32768 bytes per second takes about four seconds, long enough
        // to abort after the first progress event.
        Path file = Files.write(dir.resolve("slow.bin"), randomBytes(8 * 16384));
        client.setUploadMaxBytesPerSecond(32768);
        try {
            UploadSession session = client.createUploadSession("abort", file, properties(16384, 1));
            CountDownLatch progressed = new CountDownLatch(1);
            // The cast picks which listener interface the lambda implements.
            session.addListener((SessionProgressEventListener) (s, e) -> progressed.countDown());
            List<TransferStatus> statuses = statusEvents(session);
            session.start();
            assertTrue(progressed.await(10, TimeUnit.SECONDS));
            session.abort();

            assertEquals(TransferStatus.ABORTED, session.getStatus());
            // The status listener saw UPLOADING and then ABORTED, with no other status between or
            // after.
            assertEquals(List.of(TransferStatus.UPLOADING, TransferStatus.ABORTED), awaitFinal(statuses));
            assertTrue(session.getStatistics().getBytesTransferred() < 8 * 16384);
            assertTrue(client.getActiveSessions().isEmpty());
        } finally {
            // Resets the shared client's upload limit even when an assertion fails.
            client.setUploadMaxBytesPerSecond(BytesPerSecond.UNLIMITED);
        }
    }

    @Test
    void noBytesMoveWhileTransfersAreStopped() throws Exception {
        Path file = Files.write(dir.resolve("held.bin"), randomBytes(8 * 16384));
        UploadSession session = client.createUploadSession("held", file, properties(16384, 1));
        CountDownLatch progressed = new CountDownLatch(1);
        session.addListener((SessionProgressEventListener) (s, e) -> progressed.countDown());
        List<TransferStatus> statuses = statusEvents(session);
        // Transfers are stopped before the session starts.
        client.stopTransfers();
        // 65536 bytes per second spreads the 131072-byte file over about two seconds, so the
        // second stop comes while chunks remain.
        client.setUploadMaxBytesPerSecond(65536);
        try {
            // Stopped while idle: the transfer threads hold the chunks of a session started now.
            session.start();
            Thread.sleep(500);
            assertEquals(0, session.getStatistics().getBytesTransferred());

            // Stopped with chunks in flight, asleep in the throttle: stop waits for them.
            client.startTransfers();
            assertTrue(progressed.await(10, TimeUnit.SECONDS));
            client.stopTransfers();
            // The count taken right after stopping is compared with one taken 500 ms later; any
            // growth would mean a chunk still moving.
            long sent = session.getStatistics().getBytesTransferred();
            Thread.sleep(500);
            assertEquals(sent, session.getStatistics().getBytesTransferred());
            assertTrue(sent < 8 * 16384);
        } finally {
            client.setUploadMaxBytesPerSecond(BytesPerSecond.UNLIMITED);
            // Restarting the threads lets the held session carry on with its remaining chunks.
            client.startTransfers();
        }
        // Only after the restart can the session reach a finished status, which must be COMPLETED.
        awaitFinal(statuses);
        assertEquals(TransferStatus.COMPLETED, session.getStatus());
    }

    @Test
    void chunkWithWrongHashFailsTheSessionWithErrorEvents() throws Exception {
        // This anonymous subclass sends every chunk with the MD5 of a one-byte array instead of
        // its own hash, so the server's hash check fails for each chunk.
        ObjectStoreClientProxy corrupting = new ObjectStoreClientProxy(url, RETRY, AUTH) {
            @Override
            void uploadChunk(String sessionId, int chunkNumber, byte[] chunkData, String chunkHash) {
                super.uploadChunk(sessionId, chunkNumber, chunkData, HashUtils.md5AsBase64(new byte[1]));
            }
        };
        ObjectStoreClientConfigurationProperties configuration = new ObjectStoreClientConfigurationProperties();
        configuration.setUploadThreads(2);
        configuration.setUpload(properties(1024, 2));
        // Its own engine and executor rather than the shared client, so the corrupting proxy
        // affects only this session.
        UploadEngine engine = new UploadEngine(corrupting, Executors.newSingleThreadExecutor(), configuration);
        engine.start();

        // 2000 bytes in 1024-byte chunks gives two chunks of 1024 and 976 bytes.
        UploadSession session = engine.createUploadSession("corrupt", Files.write(dir.resolve("c.bin"), randomBytes(2000)));
        List<SessionErrorEventData> errors = new CopyOnWriteArrayList<>();
        session.addListener((SessionErrorEventListener) (s, e) -> errors.add(e));

        assertEquals(TransferStatus.FAILED, run(session));
        // Each of the 2 chunks is tried twice, then the session fails.
        assertEquals(5, errors.size());
        // The first event carries the server's hash mismatch and the fifth the session failure.
        assertTrue(errors.get(0).getMessage().contains("Content-MD5 does not match"));
        assertTrue(errors.get(4).getMessage().startsWith("Transfer failed"));
        // The failed upload leaves no object, which the shared client reports as
        // OBJECT_NOT_FOUND_EXCEPTION.
        ObjectTransferException notFound = assertThrows(ObjectTransferException.class, () -> client.getObjectDetail("corrupt", "c.bin"));
        assertEquals(ErrorType.OBJECT_NOT_FOUND_EXCEPTION, notFound.getErrorType());
    }

    @Test
    void putsListsAndDeletesNamespaceStorageConfigurations() {
        NamespaceStorageConfiguration configuration = AzureNamespaceStorageConfiguration.builder()
            .namespace("stored").containerName("container").credential("keyring/storage").build();

        // The put answers with a configuration equal to the one sent.
        assertEquals(configuration, client.putNamespaceStorageConfiguration(configuration));
        // Exactly one configuration is listed, which holds only while no other test stores one.
        assertEquals(List.of(configuration), client.getNamespaceStorageConfigurations());
        assertTrue(client.getNamespaces().contains("stored"));
        client.deleteNamespaceStorageConfiguration("stored");
        assertTrue(client.getNamespaceStorageConfigurations().isEmpty());
    }

    @Test
    void throttleCapsBytesPerSecond() throws Exception {
        Path file = Files.write(dir.resolve("t.bin"), randomBytes(200_000));
        // Uploaded with default properties and no throttle; only the download below is limited.
        run(client.createUploadSession("throttle", file));
        client.setDownloadMaxBytesPerSecond(100_000);
        try {
            assertEquals(100_000, client.getDownloadMaxBytesPerSecond());
            // 200000 bytes in 25000-byte chunks makes eight chunks under the 100000
            // bytes-per-second limit.
            DownloadSession session = client.createDownloadSession("throttle", "t.bin", dir.resolve("t"), properties(25_000, 1));
            assertEquals(TransferStatus.COMPLETED, run(session));
            long bitsPerSecond = session.getStatistics().getTransferSpeedBitsPerSecond();
            // 100000 bytes per second is 800000 bits per second, the cap; the lower bound of half
            // that allows for overhead but fails if the limit slows transfers far below it.
            assertTrue(bitsPerSecond <= 800_000 && bitsPerSecond > 400_000, "speed " + bitsPerSecond);
        } finally {
            client.setDownloadMaxBytesPerSecond(BytesPerSecond.UNLIMITED);
        }
    }

    private static TransferStatus run(TransferSession session) throws Exception {
        // The listener is registered before start so the first status change can't be missed.
        List<TransferStatus> statuses = statusEvents(session);
        session.start();
        List<TransferStatus> events = awaitFinal(statuses);
        // Exactly one finished status must arrive, and the last event must match the status the
        // session reports.
        assertEquals(1, events.stream().filter(TransferStatus::isFinished).count());
        assertEquals(session.getStatus(), events.get(events.size() - 1));
        return session.getStatus();
    }

    private static TransferStatus run(TransferBatch<?> batch) throws Exception {
        // Takes the future before starting the batch, then waits up to 30 seconds for any finished
        // status.
        var finished = batch.whenStatusMatches(TransferStatus::isFinished);
        batch.start();
        finished.get(30, TimeUnit.SECONDS);
        return batch.getStatus();
    }

    private static List<TransferStatus> statusEvents(TransferSession session) {
        List<TransferStatus> statuses = new CopyOnWriteArrayList<>();
        session.addListener((SessionStatusEventListener) (s, e) -> statuses.add(e.getTransferStatus()));
        return statuses;
    }

    private static List<TransferStatus> awaitFinal(List<TransferStatus> statuses) throws InterruptedException {
        // Polls every 100 ms for up to 300 tries, about 30 seconds; on timeout it returns without
        // failing, leaving the caller's assertions to catch it.
        for (int i = 0; i < 300 && statuses.stream().noneMatch(TransferStatus::isFinished); i++) {
            Thread.sleep(100);
        }
        // A snapshot, so later events can't change the list the caller checks.
        return List.copyOf(statuses);
    }

    private static TransferProperties properties(int chunkSize, int fileMaxAttempts) {
        TransferProperties properties = new TransferProperties();
        properties.setChunkSize(chunkSize);
        properties.setFileMaxAttempts(fileMaxAttempts);
        return properties;
    }

    private static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size gives the same bytes for the same size on every run.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static List<String> names(List<ObjectPath> paths) {
        return paths.stream().map(ObjectPath::getName).collect(Collectors.toList());
    }
}
