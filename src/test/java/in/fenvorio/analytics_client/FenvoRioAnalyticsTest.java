/*
 * Robolectric tests of the analytics client against a local HTTP collector on the rummy.server
 * port. Each test starts with the SQLite event queue drained. The collector records every request
 * body in arrival order and shapes its reply through three controls: a count of replies with
 * success false, a count of HTML error pages, and a latch that holds replies back. Tests read what
 * was sent through next, and wait on the sync pool and the stored row count before checking the
 * queue.
 */
package in.fenvorio.analytics_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import in.fenvorio.analytics_client.db.SQLiteQueueTableManager;
import in.fenvorio.analytics_client.events.GenericEventClientRequest;
import in.fenvorio.analytics_client.persistent_queue.GsonGenericEventClientRequestConverter;
import in.fenvorio.analytics_client.persistent_queue.SQLitePersistentQueue;
import in.fenvorio.analytics_client.thread_pool.SyncDataTreadPoolManager;
import in.fenvorio.analytics_client.thread_pool.TrackDataThreadPoolManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FenvoRioAnalyticsTest {

    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Each request decrements this. While the old value is above zero, the reply says success
     * false; set to 1, only the next request fails, because later ones read 0, -1 and so on.
     */
    private final AtomicInteger failuresToAnswer = new AtomicInteger();
    /**
     * Decremented on every request; while its old value is above zero, the body is an HTML page
     * rather than the JSON status.
     */
    private final AtomicInteger errorPagesToAnswer = new AtomicInteger();
    /**
     * A count of 0 lets replies go out at once. A test swaps in a count-1 latch to hold every
     * handler until countDown. It is volatile so handler threads see the swapped latch.
     */
    private volatile CountDownLatch answering = new CountDownLatch(0);
    private HttpServer collector;
    private Context context;

    /** A local collector on the address the build gives the app (the rummy.server setting). */
    @Before
    public void startCollector() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SQLitePersistentQueue<GenericEventClientRequest> queue =
                new SQLitePersistentQueue<>(context, new GsonGenericEventClientRequestConverter(new Gson()));
        // Empties rows left in the persistent queue so each test counts only the events it adds.
        while (!queue.isEmpty()) {
            queue.poll();
        }
        URI server = URI.create(System.getProperty("rummy.server"));
        collector = HttpServer.create(new InetSocketAddress("127.0.0.1", server.getPort()), 0);
        collector.createContext("/events/generic", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                // The wait ends after 8 s even if the latch never opens, and an interrupt just
                // lets the reply go out.
                answering.await(8, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // getAndDecrement returns the old value, and both counters fall on every request, so a
            // test sets exactly how many odd replies it wants.
            boolean success = failuresToAnswer.getAndDecrement() <= 0;
            byte[] body = (errorPagesToAnswer.getAndDecrement() > 0 ? "<html>Bad gateway</html>"
                    : "{\"status\":{\"success\":" + success + ",\"msg\":\"ok\"}}").getBytes(StandardCharsets.UTF_8);
            // The status is always 200; failure shows only in the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A cached pool lets many held requests be recorded at once, which the pool-capacity test
        // needs.
        collector.setExecutor(Executors.newCachedThreadPool());
        collector.start();
    }

    @After
    public void stopCollector() throws InterruptedException {
        // Lets uploads still running finish against the collector before it stops.
        waitForIdleUploads();
        collector.stop(0);
    }

    private void waitForIdleUploads() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) SyncDataTreadPoolManager.getInstance().getExecutorService();
        // At most 200 checks of 50 ms, about 10 s; it returns without failing if the pool is still
        // busy.
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
    }

    private GenericEventClientRequest event(String name) {
        return new GenericEventClientRequest().setEventName(name).setUserId(7L).setSource("android")
                .setEventData("{\"screen\":\"lobby\"}");
    }

    private JsonObject next() throws InterruptedException {
        String body = received.poll(20, TimeUnit.SECONDS);
        assertTrue("no event reached the collector", body != null);
        return new Gson().fromJson(body, JsonObject.class);
    }

    @Test
    public void trackedEventIsStoredThenUploadedWithItsFields() throws Exception {
        FenvoRioAnalytics.trackData(event("androidAppInstall"), context);

        JsonObject sent = next();
        assertEquals("androidAppInstall", sent.get("eventName").getAsString());
        assertEquals(7, sent.get("userId").getAsLong());
        assertEquals("{\"screen\":\"lobby\"}", sent.get("eventData").getAsString());
        // Read after the send; within 30 minutes of last use the same id comes back, as the
        // interaction-id test shows.
        assertEquals(SharedPrefUtil.getAndUpdateInteractionId(context), sent.get("interactionId").getAsString());
        assertTrue(sent.get("eventTimeStamp").getAsLong() > 0);
        // A successful upload leaves no row behind in the queue.
        assertTrue(new SQLitePersistentQueue<>(context, new GsonGenericEventClientRequestConverter(new Gson())).isEmpty());
    }

    @Test
    public void trackDataAsyncKeepsTheCallersInteractionIdAndTestQueueSends() throws Exception {
        new FenvoRioAnalytics().trackDataAsync(event("async").setInteractionId("mine"), context);
        assertEquals("mine", next().get("interactionId").getAsString());

        new FenvoRioAnalytics().testQueue(context);
        assertEquals("appInstall", next().get("eventName").getAsString());
    }

    private Set<String> nextNames(int count) throws InterruptedException {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < count; i++) {
            names.add(next().get("eventName").getAsString());
        }
        return names;
    }

    private void waitUntilStored(long count) throws InterruptedException {
        SQLiteQueueTableManager table = new SQLiteQueueTableManager(context);
        // Polls for about 10 s, then asserts the exact count.
        for (int i = 0; i < 200 && table.getCount() != count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, table.getCount());
    }

    @Test
    public void aRefusedOrFailedUploadWaitsInTheQueueForTheNextSync() throws Exception {
        errorPagesToAnswer.set(1);
        FenvoRioAnalytics.trackData(event("errorPage"), context);
        assertEquals("errorPage", next().get("eventName").getAsString());
        waitUntilStored(1);

        // The stored errorPage goes out together with the new event, and whichever request arrives
        // first gets success false, so one row stays queued. Nothing is resent within a second;
        // the next trackData sends it.
        failuresToAnswer.set(1);
        FenvoRioAnalytics.trackData(event("refused"), context);
        assertEquals(new HashSet<>(Arrays.asList("errorPage", "refused")), nextNames(2));
        waitUntilStored(1);
        assertNull("sent again at once", received.poll(1, TimeUnit.SECONDS));

        FenvoRioAnalytics.trackData(event("next"), context);
        assertTrue(nextNames(2).contains("next"));
        waitUntilStored(0);
    }

    @Test
    public void eventsThePoolCannotTakeWaitForTheNextSync() throws Exception {
        SQLiteQueueTableManager table = new SQLiteQueueTableManager(context);
        // The test takes this as how many uploads the sync pool accepts at once; with 4 processors
        // it is 158. Adding 4 extra rows and "last" leaves 5 events stored while the replies are
        // held.
        int taken = 150 + 2 * Runtime.getRuntime().availableProcessors();
        for (int i = 0; i < taken + 4; i++) {
            table.insert(new Gson().toJson(event("stored" + i)));
        }
        answering = new CountDownLatch(1);
        FenvoRioAnalytics.trackData(event("last"), context);
        waitUntilStored(5);
        answering.countDown();
        Set<String> names = nextNames(taken);
        waitForIdleUploads();

        FenvoRioAnalytics.trackData(event("after"), context);
        // The 5 waiting events plus "after" give 6 more distinct names, taken + 6 in all.
        names.addAll(nextNames(6));
        assertEquals(taken + 6, names.size());
        waitUntilStored(0);
    }

    @Test
    public void poolThreadsRunAtBackgroundPriority() throws Exception {
        for (ExecutorService pool : new ExecutorService[]{SyncDataTreadPoolManager.getInstance().getExecutorService(),
                TrackDataThreadPoolManager.getInstance().getExecutorService()}) {
            AtomicInteger priority = new AtomicInteger();
            // A thread from the pool's own factory runs once; getThreadPriority(0) reads the
            // priority of that thread.
            Thread thread = ((ThreadPoolExecutor) pool).getThreadFactory().newThread(() -> priority.set(Process.getThreadPriority(0)));
            thread.start();
            thread.join();
            assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority.get());
        }
    }

    @Test
    public void pollTakesTheOldestRowAndRemovesUnreadableRows() {
        SQLiteQueueTableManager table = new SQLiteQueueTableManager(context);
        Gson gson = new Gson();
        SQLitePersistentQueue<GenericEventClientRequest> queue =
                new SQLitePersistentQueue<>(context, new GsonGenericEventClientRequestConverter(gson));
        table.insert(gson.toJson(event("first")));
        // An empty row cannot be read: size still counts it, poll returns null for it and removes
        // it, so the next poll reaches "third".
        table.insert("");
        table.insert(gson.toJson(event("third")));

        assertEquals(3, queue.size());
        assertEquals("first", queue.poll().getEventName());
        assertNull(queue.poll());
        assertEquals("third", queue.poll().getEventName());
        assertTrue(queue.isEmpty());
        assertNull(queue.poll());
    }

    @Test
    public void interactionIdLastsWhileUsedWithinThirtyMinutes() {
        String first = SharedPrefUtil.getAndUpdateInteractionId(context);
        // Last use 29 minutes ago keeps the id; 31 minutes ago makes a new one.
        setLastUse(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(29));
        assertEquals(first, SharedPrefUtil.getAndUpdateInteractionId(context));

        setLastUse(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31));
        assertNotEquals(first, SharedPrefUtil.getAndUpdateInteractionId(context));
    }

    private void setLastUse(long time) {
        // Writes the last-use time under the key the client reads; commit writes before returning,
        // so the next read sees it.
        context.getSharedPreferences("gk-analytics-pref", Context.MODE_PRIVATE).edit()
                .putLong("gk-interaction-id-expiry", time).commit();
    }
}
