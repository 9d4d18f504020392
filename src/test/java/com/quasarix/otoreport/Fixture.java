package com.quasarix.otoreport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.quasarix.otoreport.library.MessageDecoder;
import com.quasarix.otoreport.library.setting;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import home.SessionViewModel;
import standin.StandInServer;

/**
 * What the tests share: the stand-in server on a free port with the app pointed at it, a stored
 * session as a login leaves it, and waiting for the server's answers to reach the main thread.
 */
public final class Fixture {
    private Fixture() {
    }

    public static StandInServer startServer() throws Exception {
        forgetViewModelFactory();
        StandInServer server = new StandInServer(Paths.get("stubs/standin"), 0);
        setting.serverUrl = "http://localhost:" + server.port() + "/";
        setting.baseUrl = setting.serverUrl + "api";
        return server;
    }

    /**
     * Forgets the view-model factory that AndroidX keeps in a static field. It holds the application
     * of the first test that made an AndroidViewModel, so the SessionViewModel of a later test would
     * read and clear that test's session database instead of its own.
     */
    private static void forgetViewModelFactory() throws Exception {
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /**
     * Points the app's requests at a server of the test's own on a free port, which answers each of
     * them, side by side, with what reply gives then; reply may wait, as a slow server does.
     */
    public static HttpServer answer(Callable<String> reply) throws IOException {
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.setExecutor(Executors.newCachedThreadPool());
        other.createContext("/api", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body;
            try {
                body = reply.call().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        setting.baseUrl = "http://localhost:" + other.getAddress().getPort() + "/api";
        return other;
    }

    /** A reply with status code and a sealed title and message, as the server's error replies carry. */
    public static String errorReply(String code) throws Exception {
        String sealed = MessageDecoder.toText(new MessageDecoder().encrypt("Gagal", ""));
        return new JSONObject().put("0001", code).put("0101", sealed).put("0102", sealed).toString();
    }

    /** Stores the server's first member as row 1 of the session, with the given access codes. */
    public static JSONObject login(StandInServer server, String accessCodes) throws Exception {
        JSONObject member = server.data.getJSONArray("members").getJSONObject(0);
        new SessionViewModel(RuntimeEnvironment.getApplication()); // creates the schema
        ContentValues row = new ContentValues();
        row.put("id", 1);
        row.put("sessionid", member.getString("sessionid"));
        row.put("pin", member.getString("pin"));
        row.put("akses", accessCodes);
        row.put("kode", member.getString("kode"));
        row.put("level", member.getString("level"));
        row.put("status", "Aktif");
        row.put("tanggal", "16 Dec 2026");
        row.put("nama", member.getString("nama"));
        row.put("saldo", member.getString("saldo"));
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("session.db", 0, null);
        db.insertOrThrow("user", null, row);
        db.close();
        return member;
    }

    /** MainActivity's home fragment of the given class; both tabs' fragments live side by side. */
    public static <T extends Fragment> T home(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A view of that home fragment: both inflate the same layout, so ids repeat across the tabs. */
    public static <V extends View> V homeView(MainActivity activity, Class<? extends Fragment> type, int id) {
        return home(activity, type).requireView().findViewById(id);
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }
}
