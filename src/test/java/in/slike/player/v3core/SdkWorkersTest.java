package in.slike.player.v3core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;
import com.ixvevel.np.shared.AppTests;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;

/** The player SDK's workers as its start schedules them: config load and time sync, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class SdkWorkersTest {
    private final Map<String, String> served = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppTests.startWorkManager();
        // The workers wait for a charged battery and a network, as on a device.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = served.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        CoreUtilsBase.setAppBaseURL(null); // back to the app's setting, for the tests after this one

    }

    @Test
    public void configLoadWorkerAppliesServedSettingsAndSchedulesTimeSync() throws Exception {
        served.put("/feed/playerconfig/beta/r001/k1.json",
                "{\"settings\":{\"business\":\"news\",\"interval\":7000,\"tsu\":[\"" + base + "time\"]}}");
        served.put("/time", "1700000000000");
        CoreUtilsBase.setAppBaseURL(base);

        ConfigLoader.get().init("k1", false, false, null);
        waitFor(() -> "news".equals(ConfigLoader.get().getConfig().getBusiness()));
        assertEquals(7000, ConfigLoader.get().getConfig().getInterval());

        // The served time servers replace the defaults in the scheduled time sync; its run stores the server time.
        waitFor(() -> (base + "time").equals(scheduledInput("SATIMESYNC").getStringArray("tuarr")[0]));
        Data input = scheduledInput("SATIMESYNC");
        assertEquals(ListenableWorker.Result.success().getClass(), run(TimeSyncWorker.class, input).getClass());
        assertEquals(1700000000000L, SA.get().getLastServerTime(context));
    }

    @Test
    public void timeSyncKeepsLastTimeWhenServerAnswersNoNumber() throws Exception {
        served.put("/time", "not a time");
        SA.get().setTimeSyncs(context, new String[]{base + "time"});
        run(TimeSyncWorker.class, scheduledInput("SATIMESYNC"));
        assertEquals(0L, SA.get().getLastServerTime(context));
    }

    @Test
    public void firstHitOfANewVideoIsStoredForTheSender() throws Exception {
        served.put("/feed/playerconfig/beta/r001/k1.json", "{\"settings\":{\"business\":\"news\"}}");
        served.put("/feed/stream/a1/00/vsa1001/vsa1001.json", "{\"_id\": \"vsa1001\", \"name\": \"A video\", \"hls\": [\"" + base + "v.m3u8\"]}");
        CoreUtilsBase.setAppBaseURL(base);
        // The analytics queue and its database as a new process has them: earlier tests played videos.
        AppTests.forgetInstance(SA.class, "__instance");
        AppTests.forgetInstance(DBHelper.class, "__instance");
        ConfigLoader.get().init("k1", true, false, null); // as the app's SlikePlayerController does
        ConfigLoader.get().loadStreamData(null, "vsa1001", null);
        waitFor(() -> ConfigLoader.get().getStream("vsa1001") != null);

        Status status = new Status();
        status.id = "vsa1001";
        status.currentState = 0; // the player sets up a new video
        SA.get().sendData(new MediaConfig("vsa1001"), status, null);

        waitFor(() -> DBHelper.get().readArrayDataFromDB().second.stream()
                .anyMatch(hit -> hit.startsWith("stats~~&at=100") && hit.contains("&k=vsa1001")));

        // The local server has no "multistats", so the post fails: the hit stays for a later run.
        run(SenderWorker.class, Data.EMPTY);
        assertTrue(DBHelper.get().readArrayDataFromDB().second.stream().anyMatch(hit -> hit.contains("&k=vsa1001")));
    }

    /** Input of the job scheduled with the tag and not yet cancelled or done; empty while there is none. */
    private Data scheduledInput(String tag) {
        try {
            for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag(tag).get()) {
                if (info.getState().isFinished()) continue;
                return Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(context)
                        .getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString()).input).get();
            }
        } catch (Exception ignored) {
        }
        return new Data.Builder().putStringArray("tuarr", new String[]{""}).build();
    }

    /** Runs one worker of the SDK with the given input, as WorkManager would, and returns its result. */
    private ListenableWorker.Result run(Class<? extends ListenableWorker> type, Data input) throws Exception {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(),
                new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), WorkerFactory.getDefaultWorkerFactory(),
                (c, id, data) -> null, (c, id, info) -> null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory().createWorkerWithDefaultFallback(context, type.getName(), params);
        ListenableFuture<ListenableWorker.Result> result = worker.startWork();
        waitFor(result::isDone); // replies of Volley reach the worker through the main looper
        return result.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
