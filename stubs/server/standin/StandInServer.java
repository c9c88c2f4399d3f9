package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the company's server, which cannot be had: answers the app's calls
 * (GET .../Android<Service>.svc/<Method>?&k=v...) on 127.0.0.1 from an in-memory store seeded from
 * stubs/server/data.json. Every answer is computed from the request and the store; the writing
 * calls change the store and append to the session log (GetLog). The licence call always refuses.
 *
 * Run: java stubs/server/standin/StandInServer.java <port> [data file]
 */
public final class StandInServer {
    final Map<String, Object> store;
    final Map<String, Function<Map<String, String>, Object>> methods = new HashMap<>();
    HttpServer http;
    int nextLogId = 1;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/data.json");
        start(port, data);
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }

    @SuppressWarnings("unchecked")
    public static StandInServer start(int port, Path data) throws IOException {
        StandInServer server = new StandInServer((Map<String, Object>) Json.parse(Files.readString(data)));
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    StandInServer(Map<String, Object> store) {
        this.store = store;
        methods.put("GetMagazziniList", q -> table("magazzini"));
        methods.put("GetGwbArtMagazziniList", q -> table("magazzini"));
        methods.put("GetParametri", q -> table("parametri"));
        methods.put("CheckOperatore", this::checkOperatore);
        methods.put("GetLicenza", q -> List.of(Map.of("ValRet", "N",
                "Descrizione", "Licenza non disponibile per il dispositivo " + q.getOrDefault("MacAddress", "").trim() + ".")));
        methods.put("CheckIMEI", this::checkImei);
        methods.put("GetLog", this::getLog);
        picking();
        entrata();
        carichi();
        positioning();
        transfer();
        uscita();
        vettori();
        causali();
        shared();
    }

    /** Registers a call of one service (Android<Service>.svc, in any case): a method name that two services share. */
    void on(String service, String method, Function<Map<String, String>, Object> call) {
        methods.put(service.toLowerCase(Locale.ROOT) + "/" + method, call);
    }

    // ---- LISTA DI PRELIEVO ----

    void picking() {
    }

    // ---- MELMETRO IN ENTRATA, CANTIERI, DA BACKORDER ----

    void entrata() {
    }

    // ---- MELMETRO CARICHI, USCITA LOTTI, PREBOLLE ----

    void carichi() {
    }

    // ---- POSIZIONAMENTO, LOCAZIONE DA ART. ----

    void positioning() {
    }

    // ---- TRASFERIMENTI ----

    void transfer() {
    }

    // ---- MELMETRO IN USCITA ----

    void uscita() {
    }

    // ---- VETTORI GEST. DDT ----

    void vettori() {
    }

    // ---- CREAZIONE CAUSALI ----

    void causali() {
        on("AndroidMelmetroCreaMov.svc", "LoadCausali", this::loadCausali);
        on("AndroidMelmetroCreaMov.svc", "CheckArt", this::checkArt);
        on("AndroidMelmetroCreaMov.svc", "SendQta", this::sendQta);
        on("AndroidMelmetroCreaMov.svc", "GetImei", q -> rows("creamov_imei", "mmmMovId", q.getOrDefault("mmmID", ""), "mmmArticolo", q.getOrDefault("Articolo", "")));
        on("AndroidMelmetroCreaMov.svc", "ClearArticolo", this::clearArticolo);
        on("AndroidMelmetroCreaMov.svc", "LoadRighe", this::loadRighe);
        on("AndroidMelmetroCreaMov.svc", "SalvaMov", this::salvaMov);
        on("AndroidMelmetroCreaMov.svc", "DeleteMov", this::deleteMov);
        // Calls of other services that this procedure also makes; a section that already answers
        // them keeps its own answer.
        methods.putIfAbsent("GetArticoli", this::causaliArticoli);
        methods.putIfAbsent("GetListaUnita", q -> {
            String text = q.getOrDefault("CodeOrName", "").toUpperCase(Locale.ROOT);
            List<Object> found = new ArrayList<>();
            for (Object row : table("unita")) {
                Map<?, ?> unit = (Map<?, ?>) row;
                if (unit.get("TipoAnag").equals(q.getOrDefault("TipoAnag", ""))
                        && (unit.get("Codice").toString().toUpperCase(Locale.ROOT).startsWith(text) || unit.get("RagSoc").toString().toUpperCase(Locale.ROOT).contains(text))) {
                    found.add(unit);
                }
            }
            if (found.isEmpty()) {
                found.add(Map.of("Codice", "", "RagSoc", "? Inesistente", "CodDest", "", "IndirizzoDest", ""));
            }
            return found;
        });
        methods.putIfAbsent("GetListaLocazioniArt", q -> rows("locazioni", "artCodice", q.getOrDefault("Articolo", ""), "Magazzino", q.getOrDefault("UnitaSorgente", "")));
        methods.putIfAbsent("GetListaBarcode", q -> {
            List<Object> found = new ArrayList<>();
            for (Object row : rows("barcode", "artCodice", q.getOrDefault("artCodice", ""), null, null)) {
                found.add(Map.of("Result", ((Map<?, ?>) row).get("Barcode")));
            }
            return found;
        });
        methods.putIfAbsent("InsertAlias", q -> {
            String barcode = q.getOrDefault("Barcode", "");
            if (find("barcode", "Barcode", barcode) != null || find("articoli", "artCodice", barcode) != null) {
                return result("1", "Barcode già presente.");
            }
            addRow("barcode", Map.of("artCodice", q.getOrDefault("artCodice", ""), "Barcode", barcode));
            return result("0", "");
        });
    }

    /** A copy of a table of the store, as a write left it. */
    public synchronized List<Object> rows(String table) {
        return new ArrayList<>(table(table));
    }

    /** The rows of a table whose keys hold the values (key2 null: the first key only). */
    @SuppressWarnings("unchecked")
    List<Object> rows(String table, String key1, String value1, String key2, String value2) {
        List<Object> found = new ArrayList<>();
        for (Object row : table(table)) {
            Map<String, Object> map = (Map<String, Object>) row;
            if (value1.equals(String.valueOf(map.get(key1))) && (key2 == null || value2.equals(String.valueOf(map.get(key2))))) {
                found.add(map);
            }
        }
        return found;
    }

    static List<Object> creaMovResult(String result, String retDesc) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("Result", result);
        row.put("RetDesc", retDesc);
        return List.of(row);
    }

    /** One more than the highest number in the key's column, at least start. */
    String nextId(String table, String key, int start) {
        int next = start;
        for (Object row : table(table)) {
            next = Math.max(next, Integer.parseInt(((Map<?, ?>) row).get(key).toString()) + 1);
        }
        return String.valueOf(next);
    }

    static String amount(double value) {
        return String.format(Locale.ITALY, "%.3f", value);
    }

    Object loadCausali(Map<String, String> q) {
        List<Object> found = new ArrayList<>();
        for (Object row : table("creamov_causali")) {
            Object warehouse = ((Map<?, ?>) row).get("Magazzino");
            if (warehouse == null || warehouse.equals(q.getOrDefault("Magazzino", ""))) {
                found.add(row);
            }
        }
        return found;
    }

    /** An article found by its code, long code or barcode, or else every article whose code or description holds the text. */
    Object causaliArticoli(Map<String, String> q) {
        String text = q.getOrDefault("TestoRic", "").trim();
        Map<String, Object> article = find("articoli", "artCodice", text);
        if (article == null) {
            article = find("articoli", "artCodLungo", text);
        }
        if (article == null && find("barcode", "Barcode", text) != null) {
            article = find("articoli", "artCodice", String.valueOf(find("barcode", "Barcode", text).get("artCodice")));
        }
        if (article != null) {
            return List.of(article);
        }
        List<Object> found = new ArrayList<>();
        for (Object row : table("articoli")) {
            Map<?, ?> map = (Map<?, ?>) row;
            String upper = text.toUpperCase(Locale.ROOT);
            if (!text.isEmpty() && (map.get("artCodLungo").toString().toUpperCase(Locale.ROOT).contains(upper)
                    || map.get("artDescrizione").toString().toUpperCase(Locale.ROOT).contains(upper))) {
                found.add(map);
            }
        }
        return found;
    }

    /** The quantity of an article in a movement: the sum of its rows. */
    double counted(String movId, String article) {
        double total = 0;
        for (Object row : rows("creamov_righe", "mmrMovId", movId, "mmrArticolo", article)) {
            total += ((Number) ((Map<?, ?>) row).get("mmrQuantita")).doubleValue();
        }
        return total;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> stock(String article, String warehouse) {
        List<Object> found = rows("creamov_giacenze", "artCodice", article, "Magazzino", warehouse);
        return found.isEmpty() ? null : (Map<String, Object>) found.get(0);
    }

    Object checkArt(Map<String, String> q) {
        String article = q.getOrDefault("artCodice", "");
        if (find("articoli", "artCodice", article) == null) {
            return List.of();
        }
        Map<String, Object> stock = stock(article, q.getOrDefault("Magazzino", ""));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("GiacMag", amount(stock == null ? 0 : ((Number) stock.get("GiacMag")).doubleValue()));
        row.put("DispMag", amount(stock == null ? 0 : ((Number) stock.get("DispMag")).doubleValue()));
        row.put("QtaSpuntata", amount(counted(q.getOrDefault("mmtMovID", ""), article)));
        row.put("ObbImei", stock == null ? -1L : stock.get("ObbImei"));
        return List.of(row);
    }

    /** Adds a quantity of an article (with its IMEI) to a movement; the first quantity creates the movement. */
    @SuppressWarnings("unchecked")
    Object sendQta(Map<String, String> q) {
        String movId = q.getOrDefault("MovID", "");
        String article = q.getOrDefault("artCodice", "");
        String imei = q.getOrDefault("Imei", "");
        if (find("creamov_causali", "camCodice", q.getOrDefault("Causale", "")) == null) {
            return creaMovResult("", "Causale inesistente.");
        }
        if (find("articoli", "artCodice", article) == null) {
            return creaMovResult("", "Articolo inesistente.");
        }
        double quantity;
        try {
            quantity = Double.parseDouble(q.getOrDefault("Quantita", "").replace(',', '.'));
        } catch (NumberFormatException e) {
            return creaMovResult("", "Quantità non valida.");
        }
        Map<String, Object> movement = find("creamov_movimenti", "MovID", movId);
        if (!movId.isEmpty() && (movement == null || !"APERTO".equals(movement.get("Stato")))) {
            return creaMovResult("", "Movimento " + movId + " inesistente o chiuso.");
        }
        if (movId.isEmpty() && q.getOrDefault("CodiceUnitaD", "").isEmpty()) {
            return creaMovResult("", "Unità di destinazione mancante.");
        }
        String warehouse = movement == null ? q.getOrDefault("Magazzino", "") : movement.get("Magazzino").toString();
        Map<String, Object> stock = stock(article, warehouse);
        double total = counted(movId, article) + quantity;
        if (total < 0) {
            return creaMovResult("", "La quantità dell'articolo non può essere minore di 0.");
        }
        if (stock == null || ((Number) stock.get("DispMag")).doubleValue() < total) {
            return creaMovResult("", "Giacenza insufficiente.");
        }
        if (!imei.isEmpty() && (quantity != 1 || !rows("creamov_imei", "mmmArticolo", article, "mmmImei", imei).isEmpty())) {
            return creaMovResult("", "Imei " + imei + " già inserito o quantità diversa da 1.");
        }
        if (movement == null) {
            movId = nextId("creamov_movimenti", "MovID", 5001);
            movement = new LinkedHashMap<>();
            movement.put("MovID", movId);
            movement.put("Causale", q.get("Causale"));
            movement.put("Magazzino", warehouse);
            movement.put("CodiceUnitaD", q.get("CodiceUnitaD"));
            movement.put("Destinazione", q.getOrDefault("Destinazione", ""));
            movement.put("RifDoc", q.getOrDefault("RifDoc", ""));
            movement.put("Stato", "APERTO");
            table("creamov_movimenti").add(movement);
        }
        Map<String, Object> line = null;
        for (Object row : rows("creamov_righe", "mmrMovId", movId, "mmrArticolo", article)) {
            Map<String, Object> map = (Map<String, Object>) row;
            if (map.get("mmrScaffaleS").equals(q.getOrDefault("ScaffaleS", "")) && map.get("mmrScaffaleD").equals(q.getOrDefault("ScaffaleD", ""))) {
                line = map;
            }
        }
        if (line == null) {
            line = new LinkedHashMap<>();
            line.put("mmrID", nextId("creamov_righe", "mmrID", 1));
            line.put("mmrMovId", movId);
            line.put("mmrArticolo", article);
            line.put("mmrScaffaleS", q.getOrDefault("ScaffaleS", ""));
            line.put("mmrScaffaleD", q.getOrDefault("ScaffaleD", ""));
            line.put("mmrQuantita", 0.0);
            table("creamov_righe").add(line);
        }
        line.put("mmrQuantita", ((Number) line.get("mmrQuantita")).doubleValue() + quantity);
        if (((Number) line.get("mmrQuantita")).doubleValue() == 0) {
            table("creamov_righe").remove(line);
        }
        if (!imei.isEmpty()) {
            addRow("creamov_imei", Map.of("mmmId", nextId("creamov_imei", "mmmId", 1), "mmmMovId", movId, "mmmArticolo", article, "mmmImei", imei));
        }
        return creaMovResult(movId, amount(total));
    }

    Object clearArticolo(Map<String, String> q) {
        String movId = q.getOrDefault("MovID", "");
        List<Object> lines = rows("creamov_righe", "mmrMovId", movId, "mmrArticolo", q.getOrDefault("Articolo", ""));
        if (find("creamov_movimenti", "MovID", movId) == null || lines.isEmpty()) {
            return creaMovResult("1", "Nessuna quantità da azzerare.");
        }
        table("creamov_righe").removeAll(lines);
        table("creamov_imei").removeAll(rows("creamov_imei", "mmmMovId", movId, "mmmArticolo", q.getOrDefault("Articolo", "")));
        return creaMovResult("0", "");
    }

    Object loadRighe(Map<String, String> q) {
        List<Object> found = new ArrayList<>();
        for (Object row : table("creamov_righe")) {
            Map<?, ?> line = (Map<?, ?>) row;
            if (!line.get("mmrMovId").equals(q.getOrDefault("MovID", ""))) {
                continue;
            }
            Map<String, Object> article = find("articoli", "artCodice", line.get("mmrArticolo").toString());
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("mmrID", line.get("mmrID"));
            out.put("mmrMovId", line.get("mmrMovId"));
            out.put("mmrArticolo", line.get("mmrArticolo"));
            out.put("mmrCodLungo", article.get("artCodLungo"));
            out.put("mmrDescrizione", article.get("artDescrizione"));
            out.put("mmrUnitaConfez", "");
            out.put("mmrUnitaMisura", "PZ");
            out.put("mmrScaffaleS", line.get("mmrScaffaleS"));
            out.put("mmrScaffaleD", line.get("mmrScaffaleD"));
            out.put("mmrLottoTes", "");
            out.put("mmrLottoFor", "");
            out.put("mmrQuantita", amount(((Number) line.get("mmrQuantita")).doubleValue()));
            out.put("mmrPrezzoUn", "0");
            out.put("artMarchio", "");
            out.put("mchDescrizione", article.get("mchDescrizione"));
            out.put("artCodCommerciale", article.get("artCodCommerciale"));
            found.add(out);
        }
        return found;
    }

    Object salvaMov(Map<String, String> q) {
        Map<String, Object> movement = find("creamov_movimenti", "MovID", q.getOrDefault("MovID", ""));
        if (movement == null || !"APERTO".equals(movement.get("Stato"))) {
            return creaMovResult("1", "Movimento " + q.getOrDefault("MovID", "") + " inesistente o già chiuso.");
        }
        if (rows("creamov_righe", "mmrMovId", movement.get("MovID").toString(), null, null).isEmpty()) {
            return creaMovResult("1", "Movimento " + movement.get("MovID") + " senza righe: impossibile salvare.");
        }
        movement.put("Stato", "SALVATO");
        return creaMovResult("0", "");
    }

    Object deleteMov(Map<String, String> q) {
        String movId = q.getOrDefault("MovID", "");
        if (movId.isEmpty()) {
            return creaMovResult("0", "");
        }
        Map<String, Object> movement = find("creamov_movimenti", "MovID", movId);
        if (movement == null || !"APERTO".equals(movement.get("Stato"))) {
            return creaMovResult("1", "Movimento " + movId + " inesistente o già chiuso.");
        }
        table("creamov_movimenti").remove(movement);
        table("creamov_righe").removeAll(rows("creamov_righe", "mmrMovId", movId, null, null));
        table("creamov_imei").removeAll(rows("creamov_imei", "mmmMovId", movId, null, null));
        return creaMovResult("0", "");
    }

    // ---- shared screens: article search, IMEIs and barcodes ----

    void shared() {
    }

    // ---- the calls ----

    Object checkOperatore(Map<String, String> q) {
        Map<String, Object> operator = find("operatori", "Username", q.getOrDefault("Username", ""));
        if (operator == null || !operator.get("Password").equals(q.getOrDefault("Password", ""))) {
            return result("1", "Username o Password non validi.");
        }
        if (q.containsKey("IMEI") && find("dispositivi", "IMEI", q.get("IMEI")) == null) {
            return result("2", "Dispositivo non registrato.");
        }
        return result("0", "Operatore " + operator.get("Username") + " abilitato.");
    }

    Object checkImei(Map<String, String> q) {
        String imei = q.getOrDefault("IMEI", "");
        String name = q.getOrDefault("Name", "");
        if (!"2".equals(q.get("Mode")) || imei.isEmpty() || name.isEmpty()) {
            return List.of(Map.of("RetVal", "1"));
        }
        if (find("dispositivi", "IMEI", imei) == null) {
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("IMEI", imei);
            device.put("Nome", name);
            table("dispositivi").add(device);
            log("", "Registrato dispositivo " + name + " [" + imei + "]");
        }
        return List.of(Map.of("RetVal", "0"));
    }

    Object getLog(Map<String, String> q) {
        List<Object> rows = new ArrayList<>();
        for (Object row : table("log")) {
            if (((Map<?, ?>) row).get("IdSession").equals(q.getOrDefault("Session", ""))) {
                rows.add(row);
            }
        }
        return rows;
    }

    // ---- the store ----

    /** Sets a company parameter (GetParametri), as the company's administrator would. */
    public synchronized void setParameter(String code, String value) {
        Map<String, Object> row = find("parametri", "CodParam", code);
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("CodParam", code);
            table("parametri").add(row);
        }
        row.put("ValAlfanumerico", value);
    }

    /** Adds a row to a table of the store. */
    public synchronized void addRow(String table, Map<String, ?> row) {
        table(table).add(new LinkedHashMap<>(row));
    }

    @SuppressWarnings("unchecked")
    synchronized List<Object> table(String name) {
        return (List<Object>) store.computeIfAbsent(name, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> find(String table, String key, String value) {
        for (Object row : table(table)) {
            if (value.equalsIgnoreCase(String.valueOf(((Map<String, Object>) row).get(key)))) {
                return (Map<String, Object>) row;
            }
        }
        return null;
    }

    /** Appends a line to the log of a session (GetLog). */
    synchronized void log(String session, String operation) {
        Date now = new Date();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("Id", String.valueOf(nextLogId++));
        row.put("Data", new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(now));
        row.put("Ora", new SimpleDateFormat("HH:mm:ss", Locale.ITALY).format(now));
        row.put("Operazione", operation);
        row.put("IdSession", session);
        table("log").add(row);
    }

    static List<Object> result(String retValue, String retDescr) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("RetValue", retValue);
        row.put("RetDescr", retDescr);
        return List.of(row);
    }

    // ---- HTTP ----

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        String service = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
        service = service.substring(service.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        Function<Map<String, String>, Object> call = methods.getOrDefault(service + "/" + method, methods.get(method));
        int status = 200;
        String body;
        if (call == null) {
            status = 404;
            body = "{\"Message\":\"Metodo sconosciuto: " + method + "\"}";
        } else {
            Object answer;
            synchronized (this) {
                answer = call.apply(query);
            }
            body = Json.write(answer);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON the store is kept in: objects, arrays, strings, numbers, booleans, null. */
    static final class Json {
        final String text;
        int pos;

        Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.pos != text.length()) {
                throw new IllegalArgumentException("JSON: text after the value at " + json.pos);
            }
            return value;
        }

        void space() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        Object value() {
            space();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                space();
                if (text.charAt(pos) == '}') {
                    pos++;
                    return map;
                }
                while (true) {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                    if (text.charAt(pos++) == '}') {
                        return map;
                    }
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                space();
                if (text.charAt(pos) == ']') {
                    pos++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    space();
                    if (text.charAt(pos++) == ']') {
                        return list;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            int start = pos;
            while (pos < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            String word = text.substring(start, pos);
            switch (word) {
                case "true":
                    return true;
                case "false":
                    return false;
                case "null":
                    return null;
                default:
                    return word.contains(".") ? (Object) Double.parseDouble(word) : (Object) Long.parseLong(word);
            }
        }

        void expect(char c) {
            if (text.charAt(pos++) != c) {
                throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (pos - 1));
            }
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = text.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = text.charAt(pos++);
                    switch (e) {
                        case 'n':
                            sb.append('\n');
                            break;
                        case 't':
                            sb.append('\t');
                            break;
                        case 'r':
                            sb.append('\r');
                            break;
                        case 'b':
                            sb.append('\b');
                            break;
                        case 'f':
                            sb.append('\f');
                            break;
                        case 'u':
                            sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default:
                            sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        static void write(Object value, StringBuilder sb) {
            if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(o, sb);
                }
                sb.append(']');
            } else if (value instanceof String) {
                sb.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c == '\n') {
                        sb.append("\\n");
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            } else {
                sb.append(value);
            }
        }
    }
}
