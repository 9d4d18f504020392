/*
 * Stand-in for the operator's server, which can't be had here. A small HTTP server on loopback that
 * answers the app's requests from the data file beside it (data.json: members, products, banners,
 * schedules and the lowest app version it accepts), keeps the schedules in memory and serves the
 * banner images from images/slider. Start it with
 *   mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=test
 * and the app's default setting points at it (port 8765); a test starts it on a free port.
 */
package standin;

import com.quasarix.otoreport.library.MessageDecoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StandInServer {
    public static final int DEFAULT_PORT = 8765;
    private static final int PAGE = 20;
    private static final String[] DAYS = {"Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu"};
    private static final String[] FREQUENCIES = {"Harian", "Mingguan", "Bulanan"};

    /** What data.json holds; the schedules array is the live store, and a test may change any of it. */
    public final JSONObject data;
    private final Path folder;
    private final HttpServer http;
    private final MessageDecoder crypt = new MessageDecoder();

    public StandInServer(Path folder, int port) throws IOException, JSONException {
        this.folder = folder;
        this.data = new JSONObject(new String(Files.readAllBytes(folder.resolve("data.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api", this::api);
        http.createContext("/images/", this::image);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = new StandInServer(Paths.get("stubs/standin"), port);
        System.out.println("Stand-in server on http://localhost:" + server.port() + "/");
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(folder.resolve("images")) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            reply(exchange, Files.readAllBytes(file));
        }
        exchange.close();
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject answer;
        try {
            answer = answer(form);
        } catch (Exception e) {
            try {
                answer = refuse("Permintaan tidak valid.");
            } catch (Exception unused) {
                answer = new JSONObject();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
        exchange.close();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(Map<String, String> form) throws Exception {
        if (isOld(form)) {
            return new JSONObject().put("0001", "03").put("0101", seal("Versi Baru", ""))
                    .put("0102", seal("Silakan perbarui aplikasi ke versi terbaru.", "")).put("0103", seal("Perbarui", ""));
        }
        JSONObject member = member(open(form.get("1001"), ""));
        if (member == null) {
            return new JSONObject().put("0001", "04").put("0101", seal("Sesi Berakhir", ""))
                    .put("0102", seal("Sesi Anda tidak dikenal, silakan masuk kembali.", ""));
        }
        String command = form.getOrDefault("D0001", "");
        JSONObject answer;
        if (command.equals("sldr2")) {
            JSONArray banners = data.getJSONObject("banners").optJSONArray(form.getOrDefault("P003", ""));
            if (banners == null) banners = new JSONArray();
            answer = done().put("1001", banners.length()).put("0101", banners);
        } else if (command.equals("jdwl")) {
            answer = list(member, form);
        } else if (!command.equals("1001j") && !command.equals("1001s")) {
            answer = refuse("Perintah tidak dikenal.");
        } else if (!pinMatches(member, form.get("1011"))) {
            answer = refuse("PIN salah.");
        } else if (command.equals("1001j")) {
            answer = save(member, form);
        } else {
            answer = act(member, form);
        }
        for (String key : new String[]{"level", "saldo", "komisi", "poin", "nama", "flashnews"}) {
            answer.put(key, member.getString(key));
        }
        return answer;
    }

    /** The PIN proof: the session id sealed with the member's PIN. */
    private boolean pinMatches(JSONObject member, String proof) {
        try {
            return member.getString("sessionid").equals(open(proof, member.getString("pin")));
        } catch (Exception wrongPin) {
            return false;
        }
    }

    /** True when the request's version fields V1001.V1002.V1003 are below minVersion. */
    private boolean isOld(Map<String, String> form) {
        String[] least = data.optString("minVersion", "0").split("\\.");
        for (int i = 0; i < least.length; i++) {
            int sent = Integer.parseInt(form.getOrDefault("V100" + (i + 1), "0"));
            int needed = Integer.parseInt(least[i]);
            if (sent != needed) return sent < needed;
        }
        return false;
    }

    /** The member whose session id, or whose code (the home screens ask by code), is id. */
    private JSONObject member(String id) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (!id.isEmpty() && (id.equals(member.getString("sessionid")) || id.equals(member.getString("kode")))) return member;
        }
        return null;
    }

    /** One page of the member's schedules from index P001, filtered by the destination in P002. */
    private JSONObject list(JSONObject member, Map<String, String> form) throws JSONException {
        String filter = form.getOrDefault("P002", "");
        String destination = filter.startsWith("tujuan=") ? filter.substring("tujuan=".length()) : "";
        JSONArray matching = new JSONArray();
        JSONArray schedules = data.getJSONArray("schedules");
        for (int i = 0; i < schedules.length(); i++) {
            JSONObject schedule = schedules.getJSONObject(i);
            if (schedule.getString("kode_reseller").equals(member.getString("kode"))
                    && schedule.getString("tujuan").contains(destination)) matching.put(schedule);
        }
        String start = form.getOrDefault("P001", "");
        int from = start.isEmpty() ? 0 : Integer.parseInt(start);
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(from + PAGE, matching.length()); i++) page.put(matching.get(i));
        return done().put("1001", matching.length()).put("0110", from + page.length()).put("0101", page)
                .put("0111", matching.length() + " jadwal transaksi");
    }

    /** Adds (j101 "B") or edits (j101 "E", its id in k001) a schedule from the fields sealed with the PIN. */
    private JSONObject save(JSONObject member, Map<String, String> form) throws Exception {
        String pin = member.getString("pin");
        JSONObject product = product(open(form.get("1101"), pin));
        String destination = open(form.get("0101"), pin);
        if (product == null) return refuse("Produk tidak dikenal.");
        if (destination.isEmpty()) return refuse("Nomor tujuan kosong.");
        JSONObject schedule;
        if (form.getOrDefault("j101", "").equals("E")) {
            schedule = schedule(member, open(form.get("k001"), pin));
            if (schedule == null) return refuse("Jadwal tidak ditemukan.");
        } else {
            schedule = new JSONObject().put("id", Integer.toString(data.optInt("nextId", 1)))
                    .put("kode_reseller", member.getString("kode")).put("status", "9");
            data.put("nextId", data.optInt("nextId", 1) + 1);
            data.getJSONArray("schedules").put(schedule);
        }
        String kind = form.getOrDefault("3010", "1");
        String frequency = open(form.get("3101"), pin);
        String day = open(form.get("3001"), pin);
        String date = open(form.get("3111"), pin);
        String time = open(form.get("3011"), pin);
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(
                new SimpleDateFormat("d MMM yyyy H:m", Locale.US).parse(open(form.get("3110"), pin) + " " + time));
        String timeText = when.substring(11, 16);
        schedule.put("infotujuan", product.getString("nama") + " ke " + destination)
                .put("jenis", kind).put("frekuensi", frequency).put("tanggal", when).put("tgl", date).put("hari", day)
                .put("jenistxt", kind.equals("1") ? "Sekali" : FREQUENCIES[Integer.parseInt(frequency) - 1])
                .put("infowaktu", kind.equals("1") ? when.substring(0, 16)
                        : frequency.equals("1") ? "Setiap hari " + timeText
                        : frequency.equals("2") ? "Setiap " + DAYS[Integer.parseInt(day) - 1] + " " + timeText
                        : "Setiap tanggal " + date + " " + timeText)
                .put("kodeproduk", product.getString("kode")).put("namaproduk", product.getString("nama"))
                .put("namaprovider", product.getString("provider")).put("tujuan", destination)
                .put("qty", open(form.get("0100"), pin)).put("enduser", open(form.get("1010"), pin))
                .put("descnotujuan", open(form.get("4001"), pin)).put("textnoenduser", open(form.get("4010"), pin))
                .put("textqty", open(form.get("4110"), pin));
        return done().put("0101", seal("Jadwal transaksi tersimpan.", "")).put("1001", seal(schedule.getString("id"), ""));
    }

    /** Deletes ("D"), pauses ("A") or resumes ("N") the schedule whose id is in k001. */
    private JSONObject act(JSONObject member, Map<String, String> form) throws Exception {
        String pin = member.getString("pin");
        String action = open(form.get("0101"), pin);
        JSONObject schedule = schedule(member, open(form.get("k001"), pin));
        if (schedule == null) return refuse("Jadwal tidak ditemukan.");
        String message;
        if (action.equals("D")) {
            JSONArray schedules = data.getJSONArray("schedules");
            for (int i = 0; i < schedules.length(); i++) {
                if (schedules.get(i) == schedule) schedules.remove(i);
            }
            message = "Jadwal transaksi dihapus.";
        } else if (action.equals("A")) {
            schedule.put("status", "1");
            message = "Jadwal transaksi dijeda.";
        } else if (action.equals("N")) {
            schedule.put("status", "9");
            message = "Jadwal transaksi dilanjutkan.";
        } else {
            return refuse("Perintah tidak dikenal.");
        }
        return done().put("0101", seal(message, "")).put("1001", seal(schedule.getString("id"), ""));
    }

    private JSONObject schedule(JSONObject member, String id) throws JSONException {
        JSONArray schedules = data.getJSONArray("schedules");
        for (int i = 0; i < schedules.length(); i++) {
            JSONObject schedule = schedules.getJSONObject(i);
            if (schedule.getString("id").equals(id) && schedule.getString("kode_reseller").equals(member.getString("kode"))) return schedule;
        }
        return null;
    }

    private JSONObject product(String code) throws JSONException {
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("kode").equals(code)) return products.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject done() throws JSONException {
        return new JSONObject().put("0001", "00");
    }

    private JSONObject refuse(String reason) throws Exception {
        return new JSONObject().put("0001", "01").put("0101", seal(reason, ""));
    }

    private String seal(String text, String key) throws Exception {
        return MessageDecoder.toText(crypt.encrypt(text, key));
    }

    /** The field opened with key; an absent or empty field is "". */
    private String open(String field, String key) throws Exception {
        return field == null || field.isEmpty() ? "" : new String(crypt.decrypt(field, key), StandardCharsets.UTF_8);
    }
}
