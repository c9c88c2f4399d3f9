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
        String svc = "AndroidMelmetroTrasferimenti.svc";
        on("AndroidMelmetroPrelievo.svc", "GetStampanti", q -> {
            List<Object> rows = new ArrayList<>();
            for (Object row : table("stampanti")) {
                if (((Map<?, ?>) row).get("Mode").equals(q.getOrDefault("Mode", ""))) {
                    rows.add(Map.of("Printer", ((Map<?, ?>) row).get("Printer")));
                }
            }
            return rows;
        });
        on(svc, "GetRiepilogoORDM", this::transferOrders);
        on(svc, "GetAlias", q -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> order : transferRows(q)) {
                for (Object alias : table("trasferimenti_alias")) {
                    if (((Map<?, ?>) alias).get("artCodice").equals(order.get("artCodice"))) {
                        rows.add(alias);
                    }
                }
            }
            return rows;
        });
        on(svc, "PalmProc_OrdM", q -> "1".equals(q.get("Modo")) ? transferClose(q) : transferCheck(q));
        on(svc, "PrintBolla", q -> {
            boolean printed = find("stampanti", "Printer", q.getOrDefault("Stampante", "")) != null
                    && find("trasferimenti_movimenti", "IdMov", q.getOrDefault("IdMov", "")) != null;
            if (printed) {
                log(q.getOrDefault("Hostname", ""), "Bolla " + q.get("IdMov") + " stampata su " + q.get("Stampante"));
            }
            return List.of(Map.of("Result", printed ? "1" : "0"));
        });
        on(svc, "AddImeiORDM", this::transferAddImei);
        on(svc, "DeleteImeiORDM", q -> {
            String imei = q.getOrDefault("imei", "");
            table("trasferimenti_imei").removeIf(row -> transferPair(q, (Map<?, ?>) row)
                    && ((Map<?, ?>) row).get("artCodice").equals(q.getOrDefault("artCodice", ""))
                    && (imei.equals("*") || ((Map<?, ?>) row).get("mmmImei").equals(imei)));
            log(q.getOrDefault("Hostname", ""), "IMEI cancellati " + q.get("artCodice") + " [" + imei + "]");
            return List.of(Map.of("Result", "0"));
        });
        on(svc, "GetListaImeiORDM", q -> {
            List<Object> rows = new ArrayList<>();
            for (Object row : table("trasferimenti_imei")) {
                if (transferPair(q, (Map<?, ?>) row) && ((Map<?, ?>) row).get("artCodice").equals(q.getOrDefault("artCodice", ""))) {
                    rows.add(Map.of("mmmId", ((Map<?, ?>) row).get("mmmId"), "mmmImei", ((Map<?, ?>) row).get("mmmImei")));
                }
            }
            return rows;
        });
    }

    /** A table of the store, as the tests read it after a write. */
    public List<Object> transferTable(String name) {
        return table(name);
    }

    static boolean transferPair(Map<String, String> q, Map<?, ?> row) {
        return row.get("MagSorg").equals(q.getOrDefault("MagSorg", "")) && row.get("MagDest").equals(q.getOrDefault("MagDest", ""));
    }

    /** The open order rows (residual above 0) of the warehouse pair. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> transferRows(Map<String, String> q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object row : table("trasferimenti_ordini")) {
            if (transferPair(q, (Map<?, ?>) row) && Integer.parseInt((String) ((Map<?, ?>) row).get("Residuo")) > 0) {
                rows.add((Map<String, Object>) row);
            }
        }
        return rows;
    }

    int transferImeis(Map<String, String> q, Object article) {
        int count = 0;
        for (Object row : table("trasferimenti_imei")) {
            if (transferPair(q, (Map<?, ?>) row) && ((Map<?, ?>) row).get("artCodice").equals(article)) {
                count++;
            }
        }
        return count;
    }

    /** GetRiepilogoORDM: each open row with its IMEIs read, and required (one a piece checked where IMEIs are required). */
    Object transferOrders(Map<String, String> q) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> order : transferRows(q)) {
            Map<String, Object> row = new LinkedHashMap<>(order);
            row.remove("MagSorg");
            row.remove("MagDest");
            boolean required = order.get("TipoImei").equals("1") || order.get("TipoImei").equals("3");
            row.put("ImeiLetti", String.valueOf(transferImeis(q, order.get("artCodice"))));
            row.put("ImeiRichiesti", required ? order.get("QtaSpuntata") : "0");
            rows.add(row);
        }
        return rows;
    }

    /** PalmProc_OrdM Modo=0: adds the signed quantity to the checked one, between 0 and the residual. */
    Object transferCheck(Map<String, String> q) {
        for (Map<String, Object> order : transferRows(q)) {
            if (order.get("artCodice").equals(q.getOrDefault("artCodice", ""))) {
                int checked = Integer.parseInt((String) order.get("QtaSpuntata")) + Integer.parseInt(q.getOrDefault("Quantita", "0"));
                checked = Math.max(0, Math.min(checked, Integer.parseInt((String) order.get("Residuo"))));
                order.put("QtaSpuntata", String.valueOf(checked));
                log(q.getOrDefault("Hostname", ""), "Spunta " + order.get("artCodLungo") + " [" + q.get("Quantita") + "] " + q.get("MagSorg") + " -> " + q.get("MagDest"));
                return List.of(Map.of("Result", "0|" + checked + ".000"));
            }
        }
        return List.of(Map.of("Result", "1|0.000"));
    }

    /** PalmProc_OrdM Modo=1: the checked quantities become a movement; the residuals drop by them. */
    Object transferClose(Map<String, String> q) {
        List<Object> lines = new ArrayList<>();
        for (Map<String, Object> order : transferRows(q)) {
            int checked = Integer.parseInt((String) order.get("QtaSpuntata"));
            if (checked > 0) {
                lines.add(Map.of("artCodice", order.get("artCodice"), "Quantita", String.valueOf(checked)));
                order.put("Residuo", String.valueOf(Integer.parseInt((String) order.get("Residuo")) - checked));
                order.put("QtaSpuntata", "0");
            }
        }
        if (lines.isEmpty()) {
            return List.of(Map.of("Result", "2", "RetDesc", "Nessuna quantità spuntata da " + q.get("MagSorg") + " a " + q.get("MagDest") + "."));
        }
        table("trasferimenti_imei").removeIf(row -> transferPair(q, (Map<?, ?>) row));
        String id = "SCMA" + (table("trasferimenti_movimenti").size() + 1);
        Map<String, Object> movement = new LinkedHashMap<>();
        movement.put("IdMov", id);
        movement.put("MagSorg", q.get("MagSorg"));
        movement.put("MagDest", q.get("MagDest"));
        movement.put("Righe", lines);
        table("trasferimenti_movimenti").add(movement);
        log(q.getOrDefault("Hostname", ""), "Creato trasferimento " + id + " " + q.get("MagSorg") + " -> " + q.get("MagDest"));
        return List.of(Map.of("Result", "1", "RetDesc", id));
    }

    /** AddImeiORDM: an empty Result stores the IMEI; where IMEIs are required each one checks a piece. */
    Object transferAddImei(Map<String, String> q) {
        String imei = q.getOrDefault("imei", "");
        for (Object row : table("trasferimenti_imei")) {
            if (((Map<?, ?>) row).get("mmmImei").equals(imei)) {
                return List.of(Map.of("Result", "IMEI già inserito.", "RetDesc", ""));
            }
        }
        for (Map<String, Object> order : transferRows(q)) {
            if (order.get("artCodice").equals(q.getOrDefault("artCodice", ""))) {
                if (order.get("TipoImei").equals("1") || order.get("TipoImei").equals("3")) {
                    int checked = Integer.parseInt((String) order.get("QtaSpuntata"));
                    if (checked >= Integer.parseInt((String) order.get("Residuo"))) {
                        return List.of(Map.of("Result", "Residuo già spuntato.", "RetDesc", ""));
                    }
                    order.put("QtaSpuntata", String.valueOf(checked + 1));
                }
                Map<String, Object> stored = new LinkedHashMap<>();
                int id = 0;
                for (Object other : table("trasferimenti_imei")) {
                    id = Math.max(id, Integer.parseInt((String) ((Map<?, ?>) other).get("mmmId")));
                }
                stored.put("mmmId", String.valueOf(id + 1));
                stored.put("MagSorg", q.get("MagSorg"));
                stored.put("MagDest", q.get("MagDest"));
                stored.put("artCodice", order.get("artCodice"));
                stored.put("mmmImei", imei);
                table("trasferimenti_imei").add(stored);
                log(q.getOrDefault("Hostname", ""), "IMEI " + imei + " su " + order.get("artCodLungo"));
                return List.of(Map.of("Result", "", "RetDesc", ""));
            }
        }
        return List.of(Map.of("Result", "Articolo non presente negli ordini.", "RetDesc", ""));
    }

    // ---- MELMETRO IN USCITA ----

    void uscita() {
        String svc = "AndroidMelmetroUscita.svc";
        if (!methods.containsKey("androidmelmetro.svc/GetArticoli")) {
            on("AndroidMelmetro.svc", "GetArticoli", q -> {
                String text = q.getOrDefault("TestoRic", "").trim().toUpperCase(Locale.ROOT);
                List<Object> rows = new ArrayList<>();
                for (Object row : table("articoli")) {
                    Map<?, ?> article = (Map<?, ?>) row;
                    if (!text.isEmpty() && (article.get("artCodice") + " " + article.get("artCodLungo") + " " + article.get("artDescrizione")
                            + " " + article.get("artCodCommerciale")).toUpperCase(Locale.ROOT).contains(text)) {
                        Map<String, Object> out = new LinkedHashMap<>();
                        for (String key : List.of("artCodice", "artCodLungo", "artDescrizione", "artCodCommerciale", "mchDescrizione")) {
                            out.put(key, article.get(key));
                        }
                        rows.add(out);
                    }
                }
                return rows;
            });
        }
        on(svc, "GetSquadre", q -> {
            List<Object> rows = new ArrayList<>();
            for (Object row : table("uscita_squadre")) {
                Object warehouse = ((Map<?, ?>) row).get("sqpMagazzino");
                if (warehouse.equals(q.getOrDefault("Mag", "")) || warehouse.equals("ALL")) {
                    rows.add(row);
                }
            }
            return rows;
        });
        on(svc, "GetCOMMFromScontrino", q -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> movement : uscitaOpen(q.getOrDefault("Magazzino", ""))) {
                if (movement.get("Scontrino").equals(q.getOrDefault("TestoRic", "")) && movement.get("Causale").equals(q.getOrDefault("Causale", ""))) {
                    rows.add(Map.of("Result", movement.get("IdMov")));
                }
            }
            return rows;
        });
        on(svc, "GetCOMMFromBordero", q -> {
            List<Object> rows = new ArrayList<>();
            String date = q.getOrDefault("Data", "");
            for (Map<String, Object> movement : uscitaOpen(q.getOrDefault("Magazzino", ""))) {
                if (movement.get("Squadra").equals(q.getOrDefault("Squadra", "")) && (date.equals("99990101") || movement.get("Data").equals(date))) {
                    rows.add(Map.of("Result", movement.get("IdMov"), "Cliente", movement.get("Cliente"),
                            "mmtNMov", movement.get("mmtNMov"), "mmtDataReg", movement.get("mmtDataReg")));
                }
            }
            return rows;
        });
        on(svc, "CheckArt", q -> {
            List<Object> rows = uscitaSummary(q.getOrDefault("MovID", ""), q.getOrDefault("artCodice", ""), q.getOrDefault("Operatore", ""));
            return rows.isEmpty() ? rows : List.of(rows.get(0));
        });
        on(svc, "LoadRiepilogo", q -> uscitaSummary(q.getOrDefault("IdMov", ""), q.getOrDefault("artCodice", ""), q.getOrDefault("Operatore", "")));
        on(svc, "InsertRiga", this::uscitaInsertRow);
        on(svc, "AddImei", this::uscitaAddImei);
        on(svc, "DeleteImeiTotal", q -> {
            List<String> ids = List.of(q.getOrDefault("MovID", "").split(","));
            table("uscita_imei").removeIf(row -> ids.contains(((Map<?, ?>) row).get("IdMov"))
                    && ((Map<?, ?>) row).get("ArtCodice").equals(q.getOrDefault("artCodice", "")));
            log(q.getOrDefault("Hostname", ""), "IMEI cancellati " + q.get("artCodice") + " [" + q.get("MovID") + "]");
            return List.of(Map.of("Result", "0"));
        });
        on(svc, "GetListaImei", q -> {
            List<String> ids = List.of(q.getOrDefault("MovID", "").split(","));
            List<Object> rows = new ArrayList<>();
            for (Object row : table("uscita_imei")) {
                Map<?, ?> imei = (Map<?, ?>) row;
                if (ids.contains(imei.get("IdMov")) && imei.get("ArtCodice").equals(q.getOrDefault("artCodice", ""))) {
                    rows.add(Map.of("mmmId", imei.get("mmmId"), "mmmImei", imei.get("mmmImei")));
                }
            }
            return rows;
        });
        on(svc, "DeleteImei", q -> {
            boolean deleted = table("uscita_imei").removeIf(row -> ((Map<?, ?>) row).get("mmmId").equals(q.getOrDefault("mmmId", "")));
            return List.of(Map.of("RetValue", deleted ? "0" : "1", "RetDescr", deleted ? "" : "IMEI non trovato. [" + q.get("Imei") + "]"));
        });
        on(svc, "isMelmetroCompleta", q -> {
            int requested = 0;
            int read = 0;
            for (Map<String, Object> row : uscitaRows(q.getOrDefault("Movimenti", ""), "")) {
                requested += Integer.parseInt((String) row.get("mmrQuantita"));
                read += Integer.parseInt((String) row.get("mmrQtaFStock"));
            }
            return List.of(Map.of("Result", read == 0 ? "-1" : read == requested ? "0" : "1"));
        });
        on(svc, "isImeiCompleti", q -> {
            List<Object> rows = new ArrayList<>();
            for (Object row : uscitaSummary(q.getOrDefault("Movimenti", ""), "", "")) {
                Map<?, ?> line = (Map<?, ?>) row;
                rows.add(Map.of("artCodLungo", line.get("artImeiU").equals("1") ? line.get("mmrCodLungo") : "0",
                        "mmrQtaFStock", line.get("mmrQtaFStock"), "CountImei", line.get("CountImei")));
            }
            return rows;
        });
        on(svc, "SaveMelmetro", q -> {
            String ids = q.getOrDefault("Movimenti", "");
            List<Map<String, Object>> movements = new ArrayList<>();
            for (String id : ids.split(",")) {
                Map<String, Object> movement = find("uscita_movimenti", "IdMov", id);
                if (movement == null || movement.get("Salvata").equals("1")) {
                    return List.of(Map.of("Result", "1"));
                }
                movements.add(movement);
            }
            movements.forEach(movement -> movement.put("Salvata", "1"));
            log(q.getOrDefault("Hostname", ""), "Melmetro in uscita salvata [" + ids + "]");
            return List.of(Map.of("Result", "0"));
        });
        on(svc, "ClearMelmetro", q -> {
            for (Map<String, Object> row : uscitaRows(q.getOrDefault("MovID", ""), "")) {
                row.put("mmrQtaFStock", "0");
            }
            List<String> ids = List.of(q.getOrDefault("MovID", "").split(","));
            table("uscita_imei").removeIf(row -> ids.contains(((Map<?, ?>) row).get("IdMov")));
            log(q.getOrDefault("Hostname", ""), "Melmetro in uscita cancellata [" + q.get("MovID") + "]");
            return List.of(Map.of("Result", "0"));
        });
    }

    /** The movements of the warehouse not saved yet. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> uscitaOpen(String warehouse) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object row : table("uscita_movimenti")) {
            Map<String, Object> movement = (Map<String, Object>) row;
            if (movement.get("Magazzino").equals(warehouse) && movement.get("Salvata").equals("0")) {
                rows.add(movement);
            }
        }
        return rows;
    }

    /** The article rows of the movements (ids joined with ","), of one article when code is not empty. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> uscitaRows(String ids, String code) {
        List<String> movements = List.of(ids.split(","));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object row : table("uscita_righe")) {
            Map<String, Object> line = (Map<String, Object>) row;
            if (movements.contains(line.get("IdMov")) && (code.isEmpty() || line.get("mmrArticolo").equals(code))) {
                rows.add(line);
            }
        }
        return rows;
    }

    /** CheckArt and LoadRiepilogo: one row per article and warehouse, quantities summed over the movements, IMEIs counted. */
    List<Object> uscitaSummary(String ids, String code, String operator) {
        Map<String, Map<String, Object>> lines = new LinkedHashMap<>();
        for (Map<String, Object> row : uscitaRows(ids, code)) {
            Map<String, Object> line = lines.get(row.get("mmrArticolo") + "/" + row.get("Magazzino"));
            if (line == null) {
                line = new LinkedHashMap<>(row);
                line.remove("IdMov");
                int imeis = 0;
                for (Object imei : table("uscita_imei")) {
                    if (List.of(ids.split(",")).contains(((Map<?, ?>) imei).get("IdMov")) && ((Map<?, ?>) imei).get("ArtCodice").equals(row.get("mmrArticolo"))) {
                        imeis++;
                    }
                }
                line.put("CountImei", String.valueOf(imeis));
                line.put("Operatore", operator);
                lines.put(row.get("mmrArticolo") + "/" + row.get("Magazzino"), line);
            } else {
                for (String key : List.of("mmrQuantita", "mmrQtaRiservata", "mmrQtaFStock")) {
                    line.put(key, String.valueOf(Integer.parseInt((String) line.get(key)) + Integer.parseInt((String) row.get(key))));
                }
            }
        }
        return new ArrayList<>(lines.values());
    }

    /** InsertRiga: Mode 1 adds the quantity to the rows of the article with room left, Mode 0 zeroes them; "-1|" past the maximum. */
    Object uscitaInsertRow(Map<String, String> q) {
        List<Map<String, Object>> rows = uscitaRows(q.getOrDefault("MovId", ""), q.getOrDefault("artCodice", ""));
        int read = 0;
        int requested = 0;
        for (Map<String, Object> row : rows) {
            read += Integer.parseInt((String) row.get("mmrQtaFStock"));
            requested += Integer.parseInt((String) row.get("mmrQuantita"));
        }
        if (rows.isEmpty()) {
            return List.of(Map.of("Result", "-1|0.00"));
        }
        if ("0".equals(q.get("Mode"))) {
            rows.forEach(row -> row.put("mmrQtaFStock", "0"));
            log(q.getOrDefault("Hostname", ""), "Azzerato " + q.get("artCodice") + " [" + q.get("MovId") + "]");
            return List.of(Map.of("Result", "0|0.00"));
        }
        int quantity = Integer.parseInt(q.getOrDefault("Quantita", "0"));
        int maximum = Integer.parseInt((String) rows.get(0).get("QtaMassima"));
        if (read + quantity > requested || read + quantity < 0 || (maximum > 0 && read + quantity > maximum)) {
            return List.of(Map.of("Result", "-1|" + read + ".00"));
        }
        int left = quantity;
        for (Map<String, Object> row : rows) {
            int done = Integer.parseInt((String) row.get("mmrQtaFStock"));
            int add = left > 0 ? Math.min(left, Integer.parseInt((String) row.get("mmrQuantita")) - done) : Math.max(left, -done);
            row.put("mmrQtaFStock", String.valueOf(done + add));
            left -= add;
        }
        log(q.getOrDefault("Hostname", ""), "Letto " + q.get("artCodice") + " [" + quantity + "] [" + q.get("MovId") + "]");
        return List.of(Map.of("Result", "0|" + (read + quantity) + ".00"));
    }

    /** AddImei: "A01" stores the IMEI on the first movement of the article; a known IMEI or one more than requested is refused. */
    Object uscitaAddImei(Map<String, String> q) {
        String imei = q.getOrDefault("NewImei", "");
        List<Map<String, Object>> rows = uscitaRows(q.getOrDefault("MovID", ""), q.getOrDefault("ArtCodice", ""));
        if (rows.isEmpty()) {
            return List.of(Map.of("Result", "E03", "RetDesc", "Articolo non presente nei movimenti."));
        }
        if (find("uscita_imei", "mmmImei", imei) != null) {
            return List.of(Map.of("Result", "E01", "RetDesc", "IMEI già inserito. [" + imei + "]"));
        }
        List<Object> summary = uscitaSummary(q.getOrDefault("MovID", ""), q.getOrDefault("ArtCodice", ""), "");
        Map<?, ?> line = (Map<?, ?>) summary.get(0);
        if (Integer.parseInt((String) line.get("CountImei")) >= Integer.parseInt((String) line.get("mmrQuantita"))) {
            return List.of(Map.of("Result", "E02", "RetDesc", "IMEI già completi sull'articolo. [" + imei + "]"));
        }
        int id = 0;
        for (Object other : table("uscita_imei")) {
            id = Math.max(id, Integer.parseInt((String) ((Map<?, ?>) other).get("mmmId")));
        }
        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("mmmId", String.valueOf(id + 1));
        stored.put("IdMov", rows.get(0).get("IdMov"));
        stored.put("ArtCodice", q.get("ArtCodice"));
        stored.put("mmmImei", imei);
        table("uscita_imei").add(stored);
        log(q.getOrDefault("Hostname", ""), "IMEI " + imei + " su " + q.get("ArtCodice"));
        return List.of(Map.of("Result", "A01", "RetDesc", ""));
    }

    // ---- VETTORI GEST. DDT ----

    void vettori() {
    }

    // ---- CREAZIONE CAUSALI ----

    void causali() {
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
