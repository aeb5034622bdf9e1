// Stands in for the operator's web service (the /v1/<endpoint> API whose URLs URLHelp builds),
// for tests and local runs. Answers come from stubs/backend/data.json, kept in memory and
// changed by the write calls until reset().
package com.belmeno.lcrcom.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubBackend {

    private static final Path DATA_FILE = Path.of("stubs", "backend", "data.json");
    private static final DateTimeFormatter ISO_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter SERVER_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** Every call carries its request time in this form, in ASCII digits. */
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Calls of at least this many seconds are shown by the app as unlimited ("ILIMITADOS"). */
    private static final double UNLIMITED_SECONDS = 180000;
    /** Client fields returned by get_datos_clientes, as UserProfileFragment and the rate screens read them. */
    private static final String[] CLIENT_FIELDS = {"nombre", "apellidos", "cod_empresa",
            "dom_domicilio_1", "dom_domicilio_2", "dom_codigo_postal", "dom_cod_provincia",
            "fact_domicilio_1", "fact_domicilio_2", "fact_codigo_postal", "fact_cod_provincia"};

    /** A service error: answered as respuesta_comun {error: true, error_code: code}. */
    private static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code) {
            super(code);
            this.code = code;
        }
    }

    /** The first bytes of an answer whose connection then drops. */
    private record BrokenOff(byte[] head) {
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4, task -> {
        Thread thread = new Thread(task, "stub-backend");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, String> tokens = new HashMap<>(); // user_token -> codigo_usuario
    private JSONObject data;

    private StubBackend(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StubBackend start(int port) throws IOException {
        return new StubBackend(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Reloads the data file, dropping every change, and forgets all tokens. */
    public synchronized void reset() {
        try {
            data = new JSONObject(Files.readString(DATA_FILE, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + DATA_FILE.toAbsolutePath(), e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad JSON in " + DATA_FILE, e);
        }
        tokens.clear();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        boolean dropped = false;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith("/v1/")) {
                send(exchange, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Object answer;
            synchronized (this) {
                answer = dispatch(path.substring("/v1/".length()), query);
            }
            if (answer instanceof byte[] pdf) {
                send(exchange, 200, "application/pdf", pdf);
            } else if (answer instanceof BrokenOff part) {
                // Chunked, and the handler fails before the last chunk, so the server drops the
                // connection and the client's read fails midway.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(part.head());
                exchange.getResponseBody().flush();
                dropped = true;
                throw new IOException("answer broken off");
            } else {
                send(exchange, 200, "application/json; charset=UTF-8",
                        answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            if (dropped) {
                throw new IOException(e);
            }
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            if (!dropped) {
                exchange.close();
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length); // sets Content-Length
        exchange.getResponseBody().write(body);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private Object dispatch(String endpoint, Map<String, String> q) throws JSONException {
        try {
            try {
                LocalDateTime.parse(required(q, "timestamp"), TIMESTAMP);
            } catch (DateTimeParseException e) {
                throw new ApiError("WS_0001");
            }
            switch (endpoint) {
                case "login": return login(q);
                case "logout": return logout(q);
                case "recuperar_contrasena": return recoverPassword(q);
                case "get_datos_clientes": return clientData(q);
                case "get_info_cliente": return clientInfo(q);
                case "modificar_cliente": return editClient(q);
                case "consumo_bonos_linea": return consumption(q);
                case "consulta_trafico": return traffic(q);
                case "facturas_cliente": return bills(q);
                case "get_info_tarjeta": return simCards(q);
                case "facilidades_red": return networkFeatures(q);
                case "get_portfolio_tarifas": return portfolio(q);
                case "get_productos": return products(q);
                case "cambio_de_tarifas": return changeTariff(q);
                case "activar_bono_extra": return activateBonus(q);
                default: throw new ApiError("WS_0002");
            }
        } catch (ApiError e) {
            JSONObject common = new JSONObject().put("error", true).put("error_code", e.code);
            return new JSONObject().put("respuesta_comun", common);
        }
    }

    private static JSONObject ok() throws JSONException {
        JSONObject common = new JSONObject().put("error", false).put("error_code", "");
        return new JSONObject().put("respuesta_comun", common);
    }

    private static String required(Map<String, String> q, String name) throws ApiError {
        String value = q.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError("WS_0001");
        }
        return value.trim();
    }

    // ------------------------------------------------------------------ accounts

    private JSONObject login(Map<String, String> q) throws JSONException, ApiError {
        JSONObject client = findClient(required(q, "codigo_usuario"));
        if (client == null || !client.getString("clave").equals(q.get("clave"))) {
            throw new ApiError("WS_994_0001");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, client.getString("codigo_usuario"));
        return ok().put("user_token", token).put("cod_empresa", client.getString("cod_empresa"));
    }

    private JSONObject logout(Map<String, String> q) throws JSONException, ApiError {
        signedInClient(q);
        tokens.remove(q.get("user_token"));
        return ok();
    }

    private JSONObject recoverPassword(Map<String, String> q) throws JSONException {
        String type = q.getOrDefault("tipo_identificacion", "").trim();
        String id = q.getOrDefault("identificacion", "").trim();
        JSONArray clients = data.getJSONArray("clientes");
        for (int i = 0; i < clients.length(); i++) {
            JSONObject c = clients.getJSONObject(i);
            if (c.getString("tipo_identificacion").equalsIgnoreCase(type)
                    && c.getString("identificacion").equalsIgnoreCase(id)) {
                return ok().put("resp", "OK").put("email", c.getString("email"))
                        .put("mensaje", "Te hemos enviado un correo con las instrucciones para restablecer tu contraseña.");
            }
        }
        return ok().put("resp", "KO")
                .put("mensaje", "No hemos encontrado ningún cliente con esa identificación.");
    }

    private JSONObject findClient(String userCode) throws JSONException {
        JSONArray clients = data.getJSONArray("clientes");
        for (int i = 0; i < clients.length(); i++) {
            if (clients.getJSONObject(i).getString("codigo_usuario").equals(userCode)) {
                return clients.getJSONObject(i);
            }
        }
        return null;
    }

    /** The client whose user_token this is; the token must belong to codigo_usuario. */
    private JSONObject signedInClient(Map<String, String> q) throws JSONException, ApiError {
        String user = tokens.get(q.getOrDefault("user_token", ""));
        if (user == null || !user.equals(q.get("codigo_usuario"))) {
            throw new ApiError("WS_0005");
        }
        return findClient(user);
    }

    /** The signed-in client's line with the request's msisdn, else the service's own error code. */
    private JSONObject line(JSONObject client, Map<String, String> q, String notOwnedCode) throws JSONException, ApiError {
        String msisdn = q.getOrDefault("msisdn", "").trim();
        JSONArray lines = client.getJSONArray("lineas");
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).getString("msisdn").equals(msisdn)) {
                return lines.getJSONObject(i);
            }
        }
        throw new ApiError(notOwnedCode);
    }

    private JSONObject clientData(Map<String, String> q) throws JSONException, ApiError {
        JSONObject client = signedInClient(q);
        JSONObject out = new JSONObject().put("cod_cliente", client.getString("codigo_usuario"));
        for (String field : CLIENT_FIELDS) {
            out.put(field, client.getString(field));
        }
        if (q.getOrDefault("msisdn", "").isEmpty()) {
            JSONArray numbers = new JSONArray();
            JSONArray lines = client.getJSONArray("lineas");
            for (int i = 0; i < lines.length(); i++) {
                numbers.put(lines.getJSONObject(i).getString("msisdn"));
            }
            out.put("lineas", new JSONArray().put(numbers)); // an array holding one array of numbers
        } else {
            JSONObject line = line(client, q, "WS_013_0002");
            JSONObject tariff = find("tarifas", "cod_tarifa", line.getString("cod_tarifa"));
            out.put("msisdn", line.getString("msisdn"))
                    .put("cod_perfil", line.getString("cod_perfil"))
                    .put("cod_tarifa", tariff.getString("cod_tarifa"))
                    .put("denominacion_tarifa", tariff.getString("denominacion"))
                    .put("importe_cuota", tariff.getString("importe_cuota"))
                    .put("fecha_contratacion_tarifa", line.getString("fecha_contratacion_tarifa"))
                    .put("detalle_tarifa", copy(tariff.getJSONArray("detalle_tarifa")))
                    .put("bonos_extra", lineBonuses(line));
        }
        return ok().put("clientes", new JSONArray().put(out));
    }

    private JSONArray lineBonuses(JSONObject line) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray owned = line.getJSONArray("bonos_extra");
        for (int i = 0; i < owned.length(); i++) {
            JSONObject bonus = find("bonos", "cod_bono", owned.getJSONObject(i).getString("cod_bono"));
            out.put(new JSONObject()
                    .put("cod_bono", bonus.getString("cod_bono"))
                    .put("denominacion", bonus.getString("denominacion"))
                    .put("tipo_unidades", bonus.getString("tipos"))
                    .put("unidades", bonus.getString("unidades"))
                    .put("importe_cuota", bonus.getString("importe_cuota"))
                    .put("fecha_desde", bonusStart(owned.getJSONObject(i)).format(ISO_DATE)));
        }
        return out;
    }

    /** A bonus from the data file carries "dias" (days since it was added); one added here carries its date. */
    private static LocalDate bonusStart(JSONObject ownedBonus) throws JSONException {
        return ownedBonus.has("fecha_desde")
                ? LocalDate.parse(ownedBonus.getString("fecha_desde"), ISO_DATE)
                : LocalDate.now().minusDays(ownedBonus.getInt("dias"));
    }

    private JSONObject clientInfo(Map<String, String> q) throws JSONException, ApiError {
        JSONObject client = signedInClient(q);
        JSONObject out = ok();
        for (String field : new String[]{"tipo_identificacion", "identificacion", "tratamiento", "nombre",
                "apellidos", "telefono_movil", "telefono_fijo", "email"}) {
            out.put(field, client.getString(field));
        }
        return out;
    }

    private JSONObject editClient(Map<String, String> q) throws JSONException, ApiError {
        JSONObject client = signedInClient(q);
        String name = required(q, "nombre");
        String surname = required(q, "apellido_1");
        String email = required(q, "email");
        if (!q.containsKey("telefono_movil") || !q.containsKey("telefono_fijo")) {
            throw new ApiError("WS_0001");
        }
        client.put("nombre", name).put("apellidos", surname).put("email", email)
                .put("telefono_movil", q.get("telefono_movil").trim())
                .put("telefono_fijo", q.get("telefono_fijo").trim());
        return ok();
    }

    // ------------------------------------------------------------------ usage and traffic

    /** Unit kind of consumo_bonos_linea (S calls, B data, M SMS) for a catalogue unit name. */
    private static String kindOfUnit(String unitName) {
        switch (unitName) {
            case "Segundos": return "S";
            case "Bytes": return "B";
            default: return "M";
        }
    }

    /** Unit kind for a traffic record's tipo_servicio (V calls, D data, S SMS). */
    private static String kindOfService(String service) {
        switch (service) {
            case "V": return "S";
            case "D": return "B";
            default: return "M";
        }
    }

    private JSONObject consumption(Map<String, String> q) throws JSONException, ApiError {
        JSONObject line = line(signedInClient(q), q, "WS_999_0001");
        JSONObject tariff = find("tarifas", "cod_tarifa", line.getString("cod_tarifa"));

        // This calendar month's use per kind; the tariff takes it first, the extra bonuses the rest.
        LocalDate today = LocalDate.now();
        Map<String, Double> left = new HashMap<>(Map.of("S", 0.0, "B", 0.0, "M", 0.0));
        for (JSONObject record : trafficRecords(line, today.withDayOfMonth(1), today, null)) {
            left.merge(kindOfService(record.getString("tipo_servicio")),
                    Double.parseDouble(record.getString("unidades_trafico")), Double::sum);
        }

        JSONArray out = new JSONArray();
        for (String kind : new String[]{"S", "B", "M"}) {
            double allowance = 0;
            boolean unlimited = false;
            JSONArray details = tariff.getJSONArray("detalle_tarifa");
            for (int i = 0; i < details.length(); i++) {
                if (kindOfUnit(details.getJSONObject(i).getString("tipos")).equals(kind)) {
                    String units = details.getJSONObject(i).getString("unidades");
                    // An allowance in words ("ilimitados") has no limit.
                    unlimited |= !units.matches("\\d+(\\.\\d+)?");
                    allowance += unlimited ? 0 : Double.parseDouble(units);
                }
            }
            unlimited |= kind.equals("S") && allowance >= UNLIMITED_SECONDS;
            double used = unlimited ? left.get(kind) : Math.min(left.get(kind), allowance);
            left.put(kind, left.get(kind) - used);
            out.put(usage("T", kind, tariff.getString("denominacion"), tariff.getString("importe_cuota"),
                    used, allowance, unlimited));
        }
        JSONArray bonuses = lineBonuses(line);
        for (int i = 0; i < bonuses.length(); i++) {
            JSONObject bonus = bonuses.getJSONObject(i);
            String kind = kindOfUnit(bonus.getString("tipo_unidades"));
            double size = Double.parseDouble(bonus.getString("unidades"));
            double used = Math.min(left.get(kind), size);
            left.put(kind, left.get(kind) - used);
            out.put(usage("B", kind, bonus.getString("denominacion"), bonus.getString("importe_cuota"),
                    used, size, false).put("cod_bono", bonus.getString("cod_bono")));
        }
        return ok().put("consumos_bonos", out);
    }

    private static JSONObject usage(String type, String kind, String name, String fee, double used,
                                    double total, boolean unlimited) throws JSONException {
        double percent = unlimited || total <= 0 ? 0 : used * 100 / total;
        return new JSONObject()
                .put("tipo", type)
                .put("tipo_unidades", kind)
                .put("denominacion", name)
                .put("importe_cuota", fee)
                .put("consumido", formatAmount(kind, used))
                .put("total", unlimited ? "ILIMITADOS" : formatAmount(kind, total))
                .put("pdte_consumir", unlimited ? "ILIMITADOS" : formatAmount(kind, total - used))
                .put("porc_consumo", String.format(Locale.ROOT, "%.1f", percent));
    }

    /** Amounts as the app displays them: "2 Min 5 Sec", "1,27 GB", "3 Sms". */
    private static String formatAmount(String kind, double amount) {
        if (kind.equals("S")) {
            long minutes = (long) (amount / 60);
            long seconds = Math.round(amount % 60);
            if (seconds == 0) {
                return minutes + " Min";
            }
            return minutes == 0 ? seconds + " Sec" : minutes + " Min " + seconds + " Sec";
        }
        if (kind.equals("B")) {
            if (amount <= 0) {
                return "0 GB";
            }
            String[] units = {"Bytes", "KB", "MB", "GB"};
            int unit = 0;
            while (amount >= 1024 && unit < units.length - 1) {
                amount /= 1024;
                unit++;
            }
            DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
            format.setRoundingMode(RoundingMode.DOWN);
            return format.format(amount).replace('.', ',') + " " + units[unit];
        }
        return Math.round(amount) + " Sms";
    }

    /** The line's traffic records dated from..to (inclusive), of one service type or all, newest first. */
    private static List<JSONObject> trafficRecords(JSONObject line, LocalDate from, LocalDate to, String service)
            throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray records = line.getJSONArray("trafico");
        LocalDate today = LocalDate.now();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            LocalDate date = today.minusDays(record.getInt("dias"));
            if (date.isBefore(from) || date.isAfter(to)
                    || (service != null && !service.equals(record.getString("tipo_servicio")))) {
                continue;
            }
            JSONObject call = new JSONObject()
                    .put("cod_cdr", line.getString("msisdn") + String.format("%04d", i + 1))
                    .put("fecha", date.format(SERVER_DATE));
            for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("dias")) {
                    call.put(key, record.get(key));
                }
            }
            out.add(call);
        }
        out.sort((a, b) -> (b.optString("fecha") + b.optString("hora"))
                .compareTo(a.optString("fecha") + a.optString("hora")));
        return out;
    }

    private JSONObject traffic(Map<String, String> q) throws JSONException, ApiError {
        JSONObject line = line(signedInClient(q), q, "WS_996_0001");
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(required(q, "fecha_desde"), SERVER_DATE);
            to = LocalDate.parse(required(q, "fecha_hasta"), SERVER_DATE);
        } catch (DateTimeParseException e) {
            throw new ApiError("WS_0001");
        }
        String service = q.getOrDefault("tipo_trafico", "").trim();
        return ok().put("llamadas", new JSONArray(trafficRecords(line, from, to, service.isEmpty() ? null : service)));
    }

    // ------------------------------------------------------------------ bills, SIM, network

    private Object bills(Map<String, String> q) throws JSONException, ApiError {
        JSONObject line = line(signedInClient(q), q, "WS_0009");
        String msisdn = line.getString("msisdn");
        String wanted = q.get("token_factura");
        JSONArray amounts = line.getJSONArray("facturas");
        JSONArray out = new JSONArray();
        LocalDate thisMonth = LocalDate.now().withDayOfMonth(1);
        for (int i = 0; i < amounts.length(); i++) {
            // oldest first: the last bill is for the month before the current one
            LocalDate date = thisMonth.minusMonths(amounts.length() - i);
            String token = "F" + msisdn + date.format(DateTimeFormatter.ofPattern("yyyyMM"));
            String amount = amounts.getString(i);
            if (token.equals(wanted)) {
                byte[] pdf = BillPdf.render(msisdn, date.format(ISO_DATE), amount, token);
                return line.optBoolean("pdf_cortado") ? new BrokenOff(Arrays.copyOf(pdf, pdf.length / 2)) : pdf;
            }
            out.put(new JSONObject().put("fecha_factura", date.format(ISO_DATE))
                    .put("importe_neto", amount).put("token_factura", token));
        }
        if (wanted != null) {
            throw new ApiError("WS_0001");
        }
        return ok().put("facturas", out);
    }

    private JSONObject simCards(Map<String, String> q) throws JSONException, ApiError {
        JSONObject line = line(signedInClient(q), q, "WS_998_0001");
        return ok().put("imsi", line.getString("imsi")).put("tarjetas", copy(line.getJSONArray("tarjetas")));
    }

    private JSONObject networkFeatures(Map<String, String> q) throws JSONException, ApiError {
        JSONObject features = line(signedInClient(q), q, "WS_0009").getJSONObject("facilidades");
        JSONObject out = ok();
        for (Iterator<String> keys = features.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equals("roaming_dias_hasta")) {
                out.put("roaming_fecha_hasta",
                        LocalDate.now().plusDays(features.getInt(key)).format(ISO_DATE));
            } else {
                out.put(key, features.get(key));
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ rates and bonuses

    /** The first entry of data[list] whose field equals value, or null. */
    private JSONObject find(String list, String field, String value) throws JSONException {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(field).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean offered(JSONObject item, String company, String profile) throws JSONException {
        return contains(item.getJSONArray("empresas"), company) && contains(item.getJSONArray("perfiles"), profile);
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject portfolio(Map<String, String> q) throws JSONException, ApiError {
        signedInClient(q);
        return portfolioFor(required(q, "cod_empresa"), required(q, "cod_perfil"));
    }

    /** get_productos (built by URLHelp, read by no screen): the portfolio for the line's company and profile. */
    private JSONObject products(Map<String, String> q) throws JSONException, ApiError {
        JSONObject client = signedInClient(q);
        JSONObject line = line(client, q, "WS_0009");
        return portfolioFor(client.getString("cod_empresa"), line.getString("cod_perfil"));
    }

    private JSONObject portfolioFor(String company, String profile) throws JSONException {
        JSONArray rates = new JSONArray();
        JSONArray tariffs = data.getJSONArray("tarifas");
        for (int i = 0; i < tariffs.length(); i++) {
            JSONObject t = tariffs.getJSONObject(i);
            if (offered(t, company, profile)) {
                rates.put(new JSONObject().put("cod_tarifa", t.getString("cod_tarifa"))
                        .put("denom_tarifa", t.getString("denominacion"))
                        .put("importe_cuota", t.getString("importe_cuota"))
                        .put("detalle_tarifa", copy(t.getJSONArray("detalle_tarifa"))));
            }
        }
        JSONArray bonuses = new JSONArray();
        JSONArray catalogue = data.getJSONArray("bonos");
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject b = catalogue.getJSONObject(i);
            if (offered(b, company, profile)) {
                JSONObject detail = new JSONObject().put("tipos", b.getString("tipos")).put("unidades", b.getString("unidades"));
                bonuses.put(new JSONObject().put("cod_tarifa", b.getString("cod_bono")) // AllRatesFragment reads cod_tarifa
                        .put("denom_tarifa", b.getString("denominacion"))
                        .put("importe_cuota", b.getString("importe_cuota"))
                        .put("detalle_bono", new JSONArray().put(detail)));
            }
        }
        return ok()
                .put("portfolio_tarifas", new JSONArray().put(new JSONObject().put("cod_empresa", company)
                        .put("cod_perfil", profile).put("tarifas_contratables", rates)))
                .put("portfolio_bonos", new JSONArray().put(new JSONObject().put("cod_empresa", company)
                        .put("cod_perfil", profile).put("tarifas_contratables", bonuses)));
    }

    private JSONObject changeTariff(Map<String, String> q) throws JSONException, ApiError {
        JSONObject client = signedInClient(q);
        JSONObject line = line(client, q, "WS_014_0009");
        String code = required(q, "cod_tarifa");
        if (code.equals(line.getString("cod_tarifa"))) {
            throw new ApiError("WS_014_0003");
        }
        JSONObject tariff = find("tarifas", "cod_tarifa", code);
        if (tariff == null || !offered(tariff, client.getString("cod_empresa"), line.getString("cod_perfil"))) {
            throw new ApiError("WS_014_0001");
        }
        line.put("cod_tarifa", code).put("fecha_contratacion_tarifa", LocalDate.now().format(ISO_DATE));
        return ok();
    }

    private JSONObject activateBonus(Map<String, String> q) throws JSONException, ApiError {
        JSONObject client = signedInClient(q);
        JSONObject line = line(client, q, "WS_0009");
        String code = required(q, "cod_bono");
        JSONObject bonus = find("bonos", "cod_bono", code);
        if (bonus == null || !offered(bonus, client.getString("cod_empresa"), line.getString("cod_perfil"))) {
            throw new ApiError("WS_993_0009");
        }
        JSONArray owned = line.getJSONArray("bonos_extra");
        for (int i = 0; i < owned.length(); i++) {
            if (owned.getJSONObject(i).getString("cod_bono").equals(code)) {
                throw new ApiError("WS_993_0006");
            }
        }
        owned.put(new JSONObject().put("cod_bono", code).put("fecha_desde", LocalDate.now().format(ISO_DATE)));
        return ok();
    }

    private static JSONArray copy(JSONArray array) throws JSONException {
        return new JSONArray(array.toString());
    }
}
