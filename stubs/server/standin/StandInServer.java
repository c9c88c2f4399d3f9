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
        on("AndroidMelmetro.svc", "GetCarichi", this::entrataCarichi);
        on("AndroidMelmetro.svc", "GetRiepilogo", q -> entrataRiepilogo(q.getOrDefault("mmrMovId", "")));
        on("AndroidMelmetro.svc", "CheckImeiProc", this::entrataCheckImei);
        on("AndroidMelmetro.svc", "GetArticoli", this::entrataArticoli);
        on("AndroidMelmetro.svc", "CheckArt", this::entrataCheckArt);
        on("AndroidMelmetro.svc", "InsertRiga", this::entrataInsertRiga);
        on("AndroidMelmetro.svc", "InsertImei", q -> entrataInsertImei(q.getOrDefault("MovID", ""), "", q));
        on("AndroidMelmetro.svc", "DeleteImei", this::entrataDeleteImei);
        on("AndroidMelmetro.svc", "GetListaImei", this::entrataListaImei);
        on("AndroidMelmetro.svc", "GetListaBarcode", this::entrataListaBarcode);
        on("AndroidMelmetro.svc", "InsertAlias", this::entrataInsertAlias);
        on("AndroidMelmetro.svc", "InsertStampaEtichette", this::entrataStampa);
        on("AndroidMelmetro.svc", "sp_PalmProc", q -> entrataSalva(q, "sp_PalmProc"));
        on("AndroidMelmetroUscita.svc", "GetSquadre", this::entrataSquadre);
        on("AndroidMelmetroCantieri.svc", "GetCarichi", this::cantieriCarichi);
        on("AndroidMelmetroCantieri.svc", "GetRiepilogo", this::cantieriRiepilogo);
        on("AndroidMelmetroCantieri.svc", "GetImei", this::cantieriImei);
        on("AndroidMelmetroCantieri.svc", "CheckArt", this::cantieriCheckArt);
        on("AndroidMelmetroCantieri.svc", "InsertRiga", this::entrataInsertRiga);
        on("AndroidMelmetroCantieri.svc", "InsertImei", q -> entrataInsertImei(q.getOrDefault("MovID", ""), q.getOrDefault("NRiga", ""), q));
        on("AndroidMelmetroCantieri.svc", "GetListaImei", this::cantieriListaImei);
        on("AndroidMelmetroCantieri.svc", "GetTipologieRAEE", q -> table("entrata_raee"));
        on("AndroidMelmetroCantieri.svc", "SetTipologiaRAEE", this::cantieriSetRaee);
        on("AndroidMelmetroCantieri.svc", "GetMagazziniCantieri", q -> table("magazzini"));
        on("AndroidMelmetroCantieri.svc", "SalvaMelmetro", q -> entrataSalva(q, "SalvaMelmetro"));
        on("AndroidMelmetroEntrataLocazioni.svc", "GetListaLocazioniArt", this::entrataLocazioniArt);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetListaScaffali", this::entrataScaffali);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetLocazioni", this::entrataLocazioniCarico);
        on("AndroidMelmetroEntrataLocazioni.svc", "RemoveRowLoc", this::entrataRemoveRowLoc);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetListaUnita", this::backOrderFornitori);
        on("AndroidBackOrder.svc", "VerifyFornitore", q -> backOrderRighe(q.getOrDefault("CodFornitore", ""), q.getOrDefault("Magazzino", "")).isEmpty() ? 1 : 0);
        on("AndroidBackOrder.svc", "CheckArt", this::backOrderCheckArt);
        on("AndroidBackOrder.svc", "InsertRiga", this::backOrderInsertRiga);
        on("AndroidBackOrder.svc", "GetRiepilogo", this::backOrderRiepilogo);
        on("AndroidBackOrder.svc", "InsertImei", this::backOrderInsertImei);
        on("AndroidBackOrder.svc", "VerificaMelmetro", this::backOrderVerifica);
        on("AndroidBackOrder.svc", "CancelMelmetro", this::backOrderCancel);
    }

    /** Suppliers (TipoAnag F) whose code starts with, or whose name holds, the text; none: the "? Inesistente" row. */
    Object backOrderFornitori(Map<String, String> q) {
        String text = q.getOrDefault("CodeOrName", "").toLowerCase(Locale.ROOT);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> f : rowsOf("fornitori")) {
            if (q.getOrDefault("TipoAnag", "").equals(f.get("TipoAnag")) && (((String) f.get("Codice")).toLowerCase(Locale.ROOT).startsWith(text)
                    || ((String) f.get("RagSoc")).toLowerCase(Locale.ROOT).contains(text))) {
                rows.add(pick(f, "Codice", "RagSoc", "CodDest", "IndirizzoDest"));
            }
        }
        if (rows.isEmpty()) {
            rows.add(Map.of("Codice", q.getOrDefault("CodeOrName", ""), "RagSoc", "? Inesistente", "CodDest", "", "IndirizzoDest", ""));
        }
        return rows;
    }

    /** The open back-order rows of a supplier in a warehouse. */
    List<Map<String, Object>> backOrderRighe(String supplier, String warehouse) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : rowsOf("backorder_righe")) {
            if (supplier.equals(r.get("Fornitore")) && warehouse.equals(r.get("Magazzino")) && num(r.get("Quantita")) > num(r.get("Evaso"))) {
                rows.add(r);
            }
        }
        return rows;
    }

    Object backOrderCheckArt(Map<String, String> q) {
        String code = q.getOrDefault("Articolo", "");
        int count = 0;
        for (Map<String, Object> r : backOrderRighe(q.getOrDefault("Fornitore", ""), q.getOrDefault("Magazzino", ""))) {
            if (code.equals(r.get("Articolo"))) {
                count++;
            }
        }
        Map<String, Object> art = find("articoli", "artCodice", code);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("Num", String.valueOf(count));
        row.put("artCodice", code);
        row.put("GiacMag", art == null ? "0" : art.get("GiacMag"));
        row.put("DispMag", art == null ? "0" : art.get("DispMag"));
        return List.of(row);
    }

    /** Modo 0 adds QtaMelmetro (negative: takes back) to the article's row; Modo 1 saves the supplier's session: the checked quantities are received. */
    Object backOrderInsertRiga(Map<String, String> q) {
        String supplier = q.getOrDefault("Fornitore", "");
        List<Map<String, Object>> rows = backOrderRighe(supplier, q.getOrDefault("Magazzino", ""));
        if ("1".equals(q.get("Modo"))) {
            double checked = 0;
            for (Map<String, Object> r : rows) {
                checked += num(r.get("QtaMelmetro"));
            }
            if (checked <= 0) {
                return List.of(Map.of("Result", "1"));
            }
            for (Map<String, Object> r : rows) {
                r.put("Evaso", String.valueOf(num(r.get("Evaso")) + num(r.get("QtaMelmetro"))));
                r.put("QtaMelmetro", "0");
            }
            log("", "Salvata la melmetro BackOrder del fornitore " + supplier);
            return List.of(Map.of("Result", "0"));
        }
        for (Map<String, Object> r : rows) {
            if (q.getOrDefault("Articolo", "").equals(r.get("Articolo"))) {
                double total = num(r.get("QtaMelmetro")) + num(q.getOrDefault("QtaMelmetro", "0"));
                r.put("QtaMelmetro", String.valueOf(total));
                log("", "BackOrder " + supplier + ": spuntato " + r.get("Articolo") + " qta " + q.get("QtaMelmetro"));
                return List.of(Map.of("Result", "0|" + String.format(Locale.ROOT, "%.2f", total)));
            }
        }
        return List.of(Map.of("Result", "1|Articolo non in backorder."));
    }

    /** Mode 2 keeps the rows whose checked quantity differs from the residual one. */
    Object backOrderRiepilogo(Map<String, String> q) {
        String supplier = q.getOrDefault("CodFornitore", "");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> r : backOrderRighe(supplier, q.getOrDefault("Magazzino", ""))) {
            Map<String, Object> art = find("articoli", "artCodice", (String) r.get("Articolo"));
            double residual = num(r.get("Quantita")) - num(r.get("Evaso"));
            if ("2".equals(q.get("Mode")) && residual == num(r.get("QtaMelmetro"))) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("mmrId", r.get("Id"));
            row.put("mmtMovId", r.get("Id"));
            row.put("mmtRifDoc", r.get("RifDoc"));
            row.put("mmrArticolo", r.get("Articolo"));
            row.put("mmrCodLungo", art.get("artCodLungo"));
            row.put("mmrDescrizione", art.get("artDescrizione"));
            row.put("artCodCommerciale", art.get("artCodCommerciale"));
            row.put("mchDescrizione", art.get("mchDescrizione"));
            row.put("mmrQuantita", String.format(Locale.ITALY, "%.2f", residual));
            row.put("mmrQtaFStock", String.format(Locale.ITALY, "%.2f", num(r.get("QtaMelmetro"))));
            row.put("artImeiE", String.valueOf(art.get("artImeiE")));
            row.put("artImeiU", String.valueOf(art.get("artImeiU")));
            row.put("NroImei", backOrderImei(supplier, (String) r.get("Articolo")).size());
            row.put("Residuo", (int) residual);
            rows.add(row);
        }
        return rows;
    }

    List<Map<String, Object>> backOrderImei(String supplier, String article) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> i : rowsOf("backorder_imei")) {
            if (supplier.equals(i.get("Fornitore")) && article.equals(i.get("artCodice"))) {
                rows.add(i);
            }
        }
        return rows;
    }

    Object backOrderInsertImei(Map<String, String> q) {
        String imei = q.getOrDefault("NewImei", "");
        if (imei.isEmpty() || find("backorder_imei", "mmmImei", imei) != null) {
            return List.of(Map.of("Result", "IMEI non valido o gi\u00e0 presente. [" + imei + "]"));
        }
        addRow("backorder_imei", Map.of("Fornitore", q.getOrDefault("Fornitore", ""), "artCodice", q.getOrDefault("artCodice", ""), "mmmImei", imei));
        // an IMEI checks one piece of the article
        backOrderInsertRiga(Map.of("Modo", "0", "Fornitore", q.getOrDefault("Fornitore", ""), "Magazzino", q.getOrDefault("Magazzino", ""),
                "Articolo", q.getOrDefault("artCodice", ""), "QtaMelmetro", "1"));
        return List.of(Map.of("Result", ""));
    }

    /** 0 when every article of the supplier that manages IMEIs has as many IMEIs as checked pieces. */
    Object backOrderVerifica(Map<String, String> q) {
        String supplier = q.getOrDefault("Fornitore", "");
        for (Map<String, Object> r : backOrderRighe(supplier, q.getOrDefault("Magazzino", ""))) {
            Map<String, Object> art = find("articoli", "artCodice", (String) r.get("Articolo"));
            if (!"-1".equals(String.valueOf(art.get("artImeiE")))
                    && backOrderImei(supplier, (String) r.get("Articolo")).size() != (int) num(r.get("QtaMelmetro"))) {
                return 1;
            }
        }
        return 0;
    }

    Object backOrderCancel(Map<String, String> q) {
        String supplier = q.getOrDefault("Fornitore", "");
        for (Map<String, Object> r : backOrderRighe(supplier, q.getOrDefault("Magazzino", ""))) {
            r.put("QtaMelmetro", "0");
        }
        table("backorder_imei").removeIf(i -> supplier.equals(((Map<?, ?>) i).get("Fornitore")));
        log("", "Annullata la melmetro BackOrder del fornitore " + supplier);
        return 0;
    }

    /** The open carichi of a warehouse; Mode 1 and 2 keep those of one origin (1 Meridiana, 2 supplier). */
    Object entrataCarichi(Map<String, String> q) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> c : rowsOf("entrata_carichi")) {
            String mode = q.getOrDefault("Mode", "0");
            if (c.get("CodMagazzino").equals(q.getOrDefault("CodMagazzino", "")) && "0".equals(c.get("Stato"))
                    && ("0".equals(mode) || mode.equals(c.get("Origine")))) {
                rows.add(pick(c, "RagSociale", "DataRifDocStr", "mmtMovId", "mmtRifDoc", "mmtCausale"));
            }
        }
        return rows;
    }

    /** The document rows of the listed movements ("a,b" or "a|b|"), with their articles' data and checked quantities. */
    List<Object> entrataRiepilogo(String movements) {
        List<String> ids = List.of(movements.split("[,|]"));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> r : rowsOf("entrata_righe")) {
            if (!ids.contains(String.valueOf(r.get("mmtMovId")))) {
                continue;
            }
            Map<String, Object> art = find("articoli", "artCodice", (String) r.get("mmrArticolo"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("mmrId", r.get("mmrId"));
            row.put("mmtMovId", r.get("mmtMovId"));
            row.put("mmrMovId", r.get("mmtMovId"));
            row.put("mmrNRiga", r.get("mmrNRiga"));
            Map<String, Object> carico = movement((String) r.get("mmtMovId"));
            row.put("mmtRifDoc", carico == null ? "" : carico.get("mmtRifDoc"));
            row.put("mmrArticolo", r.get("mmrArticolo"));
            row.put("mmrCodLungo", art.get("artCodLungo"));
            row.put("mmrDescrizione", art.get("artDescrizione"));
            row.put("artCodCommerciale", art.get("artCodCommerciale"));
            row.put("mchDescrizione", art.get("mchDescrizione"));
            row.put("pvrArticoloPrincipale", r.getOrDefault("pvrArticoloPrincipale", ""));
            row.put("mmrQuantita", String.format(Locale.ITALY, "%.2f", num(r.get("mmrQuantita"))));
            row.put("mmrQtaFStock", String.format(Locale.ITALY, "%.2f", num(r.get("mmrQtaFStock"))));
            row.put("artImeiE", String.valueOf(art.get("artImeiE")));
            row.put("artImeiU", String.valueOf(art.get("artImeiU")));
            rows.add(row);
        }
        return rows;
    }

    /** Per article of the movements that manages IMEIs: the IMEIs read against the checked quantity. */
    Object entrataCheckImei(Map<String, String> q) {
        List<String> ids = List.of(q.getOrDefault("ElencoMovId", "").split(","));
        Map<String, double[]> counts = new LinkedHashMap<>();
        for (Map<String, Object> r : rowsOf("entrata_righe")) {
            Map<String, Object> art = find("articoli", "artCodice", (String) r.get("mmrArticolo"));
            if (ids.contains(String.valueOf(r.get("mmtMovId"))) && !"-1".equals(String.valueOf(art.get("artImeiE")))) {
                counts.computeIfAbsent((String) r.get("mmrArticolo"), k -> new double[1])[0] += num(r.get("mmrQtaFStock"));
            }
        }
        List<Object> rows = new ArrayList<>();
        counts.forEach((code, qty) -> {
            int read = 0;
            for (Map<String, Object> i : rowsOf("entrata_imei")) {
                if (ids.contains(String.valueOf(i.get("MovId"))) && code.equals(i.get("artCodice"))) {
                    read++;
                }
            }
            rows.add(Map.of("CountImei", String.valueOf(read), "mmrarticolo", code, "mmrqtafstock", String.valueOf((int) qty[0])));
        });
        return rows;
    }

    /** Articles by code, long code or alias; "*code" asks for the code alone, a text of three or more letters searches descriptions. */
    Object entrataArticoli(Map<String, String> q) {
        String text = q.getOrDefault("TestoRic", "");
        boolean exact = text.startsWith("*");
        String code = exact ? text.substring(1) : text;
        Map<String, Object> alias = exact ? null : find("entrata_alias", "Barcode", code);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> a : rowsOf("articoli")) {
            boolean match = code.equalsIgnoreCase((String) a.get("artCodice"))
                    || (!exact && code.equals(a.get("artCodLungo")))
                    || (alias != null && a.get("artCodice").equals(alias.get("artCodice")))
                    || (!exact && code.length() >= 3 && !code.matches("\\d+")
                        && ((String) a.get("artDescrizione")).toLowerCase(Locale.ROOT).contains(code.toLowerCase(Locale.ROOT)));
            if (match) {
                rows.add(pick(a, "artCodice", "artCodLungo", "artDescrizione", "artCodCommerciale", "mchDescrizione"));
            }
        }
        return rows;
    }

    /** How many rows of the movements hold the article (0: not in the document), and its stock. */
    Object entrataCheckArt(Map<String, String> q) {
        String code = q.getOrDefault("artCodice", "");
        List<String> ids = List.of(q.getOrDefault("mmrMovId", "").split(","));
        int count = 0;
        for (Map<String, Object> r : rowsOf("entrata_righe")) {
            if (ids.contains(String.valueOf(r.get("mmtMovId"))) && code.equals(r.get("mmrArticolo"))) {
                count++;
            }
        }
        Map<String, Object> art = find("articoli", "artCodice", code);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("Num", String.valueOf(count));
        row.put("artCodice", code);
        row.put("GiacMag", art == null ? "0" : art.get("GiacMag"));
        row.put("DispMag", art == null ? "0" : art.get("DispMag"));
        row.put("UnitaImballo", art == null ? "1" : art.get("artUnitaImballo"));
        return List.of(row);
    }

    /**
     * Mode 1 adds Quantita to the article's row of the first listed movement (NRiga picks the row; an
     * article not in the document gets a new row with no document quantity), Mode 2 zeroes the
     * article's rows. Result: "0|<checked quantity>".
     */
    Object entrataInsertRiga(Map<String, String> q) {
        String code = q.getOrDefault("artCodice", "");
        List<String> ids = List.of(q.getOrDefault("MovId", "").split(","));
        String nRiga = q.getOrDefault("NRiga", "");
        if (find("articoli", "artCodice", code) == null || ids.get(0).isEmpty()) {
            return List.of(Map.of("Result", "1|Articolo o movimento inesistente."));
        }
        double total = 0;
        Map<String, Object> target = null;
        for (Map<String, Object> r : rowsOf("entrata_righe")) {
            if (ids.contains(String.valueOf(r.get("mmtMovId"))) && code.equals(r.get("mmrArticolo"))
                    && (nRiga.isEmpty() || nRiga.equals(r.get("mmrNRiga")))) {
                if ("2".equals(q.get("Mode"))) {
                    r.put("mmrQtaFStock", "0");
                } else if (target == null) {
                    target = r;
                }
            }
        }
        if ("2".equals(q.get("Mode"))) {
            log(sessionOf(ids.get(0)), "Azzerate le letture di " + code + " [" + String.join(",", ids) + "]");
            return List.of(Map.of("Result", "0|0.00"));
        }
        if (target == null) {
            target = new LinkedHashMap<>();
            target.put("mmrId", String.valueOf(table("entrata_righe").size() + 1));
            target.put("mmtMovId", ids.get(0));
            target.put("mmrNRiga", String.valueOf(table("entrata_righe").size() + 1));
            target.put("mmrArticolo", code);
            target.put("mmrQuantita", "0");
            target.put("mmrQtaFStock", "0");
            table("entrata_righe").add(target);
        }
        String shelf = q.getOrDefault("Scaffale", "");
        Map<String, Object> movement = movement(String.valueOf(target.get("mmtMovId")));
        if (!shelf.isEmpty() && movement != null) {
            Map<String, Object> location = null;
            for (Map<String, Object> l : rowsOf("entrata_locazioni")) {
                if (code.equals(l.get("artCodice")) && shelf.equalsIgnoreCase((String) l.get("lczScaffale")) && movement.get("CodMagazzino").equals(l.get("Magazzino"))) {
                    location = l;
                }
            }
            if (location == null) {
                location = new LinkedHashMap<>(Map.of("artCodice", code, "lczScaffale", shelf, "UltimaData", "", "lczCliente", "",
                        "lczQtaDisp", "0", "Magazzino", movement.get("CodMagazzino")));
                table("entrata_locazioni").add(location);
            }
            location.put("lczQtaDisp", String.valueOf(num(location.get("lczQtaDisp")) + num(q.getOrDefault("Quantita", "0"))));
            addRow("entrata_carico_scaffali", Map.of("IdMov", target.get("mmtMovId"), "slaArticolo", code, "slaScaffale", shelf.toUpperCase(Locale.ROOT),
                    "slaQta", q.getOrDefault("Quantita", "0")));
        }
        total = num(target.get("mmrQtaFStock")) + num(q.getOrDefault("Quantita", "0"));
        target.put("mmrQtaFStock", String.valueOf(total));
        log(sessionOf(ids.get(0)), "Spuntato " + code + " qta " + q.getOrDefault("Quantita", "0") + " [" + target.get("mmtMovId") + "]");
        return List.of(Map.of("Result", "0|" + String.format(Locale.ROOT, "%.2f", total)));
    }

    Object entrataInsertImei(String movement, String nRiga, Map<String, String> q) {
        String imei = q.getOrDefault("NewImei", "");
        if (imei.isEmpty()) {
            return List.of(Map.of("Result", "IMEI vuoto."));
        }
        if (find("entrata_imei", "mmmImei", imei) != null) {
            return List.of(Map.of("Result", "IMEI gi\u00e0 presente. [" + imei + "]"));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("mmmId", String.valueOf(table("entrata_imei").size() + 1));
        row.put("MovId", movement.split(",")[0]);
        row.put("NRiga", nRiga);
        row.put("artCodice", q.getOrDefault("artCodice", ""));
        row.put("mmmImei", imei);
        table("entrata_imei").add(row);
        // an IMEI checks one piece of the article
        Map<String, String> piece = new HashMap<>(q);
        piece.put("MovId", movement);
        piece.put("Mode", "1");
        piece.put("Quantita", "1");
        entrataInsertRiga(piece);
        log(sessionOf(movement.split(",")[0]), "Inserito IMEI " + imei + " su " + row.get("artCodice"));
        return List.of(Map.of("Result", ""));
    }

    Object entrataDeleteImei(Map<String, String> q) {
        List<String> ids = List.of(q.getOrDefault("mmmId", "").split(","));
        table("entrata_imei").removeIf(i -> ids.contains(String.valueOf(((Map<?, ?>) i).get("MovId")))
                && q.getOrDefault("artCodice", "").equals(((Map<?, ?>) i).get("artCodice"))
                && ("*".equals(q.get("mmmImei")) || q.getOrDefault("mmmImei", "").equals(((Map<?, ?>) i).get("mmmImei"))));
        return List.of(Map.of("Result", "0"));
    }

    /** The IMEIs of the article in the listed movements; with no movement (DA BACKORDER), those of its back orders. */
    Object entrataListaImei(Map<String, String> q) {
        String list = q.getOrDefault("mmrListID", "");
        List<String> ids = List.of(list.split(","));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> i : rowsOf(list.isEmpty() ? "backorder_imei" : "entrata_imei")) {
            if (q.getOrDefault("artCodice", "").equals(i.get("artCodice")) && (list.isEmpty() || ids.contains(String.valueOf(i.get("MovId"))))) {
                rows.add(Map.of("mmmId", i.getOrDefault("mmmId", i.get("mmmImei")), "mmmImei", i.get("mmmImei")));
            }
        }
        return rows;
    }

    Object entrataListaBarcode(Map<String, String> q) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> a : rowsOf("entrata_alias")) {
            if (q.getOrDefault("artCodice", "").equals(a.get("artCodice"))) {
                rows.add(Map.of("Result", a.get("Barcode")));
            }
        }
        return rows;
    }

    Object entrataInsertAlias(Map<String, String> q) {
        String code = q.getOrDefault("artCodice", "");
        String barcode = q.getOrDefault("Barcode", "");
        if (find("articoli", "artCodice", code) == null || barcode.isEmpty()) {
            return result("1", "Articolo o barcode non valido.");
        }
        if (find("entrata_alias", "Barcode", barcode) != null || find("articoli", "artCodLungo", barcode) != null) {
            return result("2", "Barcode gi\u00e0 abbinato.");
        }
        addRow("entrata_alias", Map.of("artCodice", code, "Barcode", barcode));
        log("", "Abbinato il barcode " + barcode + " a " + code);
        return result("0", "");
    }

    Object entrataStampa(Map<String, String> q) {
        if (find("articoli", "artCodice", q.getOrDefault("artCodice", "")) == null || num(q.getOrDefault("Num", "0")) <= 0) {
            return List.of();
        }
        addRow("entrata_stampe", Map.of("Mag", q.getOrDefault("Mag", ""), "artCodice", q.get("artCodice"), "Num", q.get("Num")));
        return List.of(Map.of("Result", "0"));
    }

    /** Closes the listed movements (FlagSospeso 1 keeps them open, suspended); nothing checked refuses. */
    Object entrataSalva(Map<String, String> q, String call) {
        List<String> ids = List.of(q.getOrDefault("ElencoMovId", "").split(","));
        double checked = 0;
        for (Map<String, Object> r : rowsOf("entrata_righe")) {
            if (ids.contains(String.valueOf(r.get("mmtMovId")))) {
                checked += num(r.get("mmrQtaFStock"));
            }
        }
        if (checked <= 0 && !"1".equals(q.get("FlagSospeso"))) {
            return Map.of("RetValue", "1", "RetDescr", "Nessuna quantit\u00e0 spuntata.");
        }
        for (String id : ids) {
            Map<String, Object> movement = movement(id);
            if (movement != null && !"1".equals(q.get("FlagSospeso"))) {
                movement.put("Stato", "1");
            }
        }
        log(q.getOrDefault("SessionId", ""), call + " [" + String.join(",", ids) + "] Mag " + q.getOrDefault("Mag", ""));
        return Map.of("RetValue", "0", "RetDescr", "");
    }

    Object entrataSquadre(Map<String, String> q) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> s : rowsOf("squadre")) {
            if (s.get("sqpMagazzino").equals(q.getOrDefault("Mag", "")) || "ALL".equals(s.get("sqpMagazzino"))) {
                rows.add(s);
            }
        }
        return rows;
    }

    /** The open orders of a warehouse for one squadra and date (yyyyMMdd). */
    Object cantieriCarichi(Map<String, String> q) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> c : rowsOf("cantieri_ordini")) {
            if (c.get("CodMagazzino").equals(q.getOrDefault("Magazzino", "")) && "0".equals(c.get("Stato"))
                    && q.getOrDefault("Squadra", "").equals(c.get("Squadra")) && q.getOrDefault("Date", "").equals(c.get("DataRifDocReal"))) {
                rows.add(pick(c, "mmtCodiceUnitaD", "cldRagSoc1", "mmtCodiceUnitaS", "DataRifDocStr", "DataRifDocReal", "mmtMovId",
                        "mmtRifDoc", "mmtCausale", "pvtDescrizione", "ObblRae", "ScaricArtPrinc"));
            }
        }
        return rows;
    }

    /** The locations of an article in a warehouse (UnitaSorgente). */
    Object entrataLocazioniArt(Map<String, String> q) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> l : rowsOf("entrata_locazioni")) {
            if (q.getOrDefault("Articolo", "").equals(l.get("artCodice")) && q.getOrDefault("UnitaSorgente", "").equals(l.get("Magazzino"))) {
                rows.add(pick(l, "artCodice", "lczScaffale", "UltimaData", "lczCliente", "lczQtaDisp"));
            }
        }
        return rows;
    }

    /** What the listed movements loaded on each shelf, for one article or all (*). */
    Object entrataLocazioniCarico(Map<String, String> q) {
        List<String> ids = List.of(q.getOrDefault("IdMov", "").split(","));
        String code = q.getOrDefault("artCodice", "*");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> l : rowsOf("entrata_carico_scaffali")) {
            if (ids.contains(String.valueOf(l.get("IdMov"))) && ("*".equals(code) || code.equals(l.get("slaArticolo")))) {
                rows.add(pick(l, "slaArticolo", "slaScaffale", "slaQta"));
            }
        }
        return rows;
    }

    /** Takes back what the movements loaded of the article: its rows are zeroed and its shelves emptied of it. */
    Object entrataRemoveRowLoc(Map<String, String> q) {
        List<String> ids = List.of(q.getOrDefault("IdMov", "").split(","));
        String code = q.getOrDefault("ArtCodice", "");
        if (find("articoli", "artCodice", code) == null) {
            return Map.of("RetValue", "1", "RetDescr", "Articolo inesistente. [" + code + "]");
        }
        for (Map<String, Object> l : rowsOf("entrata_carico_scaffali")) {
            if (ids.contains(String.valueOf(l.get("IdMov"))) && code.equals(l.get("slaArticolo"))) {
                for (Map<String, Object> location : rowsOf("entrata_locazioni")) {
                    if (code.equals(location.get("artCodice")) && String.valueOf(l.get("slaScaffale")).equalsIgnoreCase((String) location.get("lczScaffale"))) {
                        location.put("lczQtaDisp", String.valueOf(num(location.get("lczQtaDisp")) - num(l.get("slaQta"))));
                    }
                }
            }
        }
        table("entrata_carico_scaffali").removeIf(l -> ids.contains(String.valueOf(((Map<?, ?>) l).get("IdMov"))) && code.equals(((Map<?, ?>) l).get("slaArticolo")));
        entrataInsertRiga(Map.of("Mode", "2", "artCodice", code, "MovId", q.getOrDefault("IdMov", "")));
        return Map.of("RetValue", "0", "RetDescr", "");
    }

    /** The shelves of a warehouse whose code is the text or whose description holds it. */
    Object entrataScaffali(Map<String, String> q) {
        String text = q.getOrDefault("CodeOrName", "");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> s : rowsOf("entrata_scaffali")) {
            if (q.getOrDefault("UnitaSorgente", "").equals(s.get("Magazzino")) && (text.equalsIgnoreCase((String) s.get("asfCodice"))
                    || ((String) s.get("asfDescrizione")).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)))) {
                rows.add(pick(s, "asfCodice", "asfDescrizione"));
            }
        }
        return rows;
    }

    /** Mode 2 keeps the rows whose checked quantity differs from the document's. */
    Object cantieriRiepilogo(Map<String, String> q) {
        List<Object> rows = entrataRiepilogo(q.getOrDefault("Movimenti", ""));
        if ("2".equals(q.get("Mode"))) {
            rows.removeIf(r -> ((Map<?, ?>) r).get("mmrQuantita").equals(((Map<?, ?>) r).get("mmrQtaFStock")));
        }
        return rows;
    }

    /** IMEIs read per row: mmmID is the movement id followed by the row number. */
    Object cantieriImei(Map<String, String> q) {
        List<String> ids = List.of(q.getOrDefault("ElencoMovId", "").split(","));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> r : rowsOf("entrata_righe")) {
            if (ids.contains(String.valueOf(r.get("mmtMovId")))) {
                String key = r.get("mmtMovId") + "" + r.get("mmrNRiga");
                rows.add(Map.of("CountImei", String.valueOf(imeiOf(key).size()), "mmmID", key));
            }
        }
        return rows;
    }

    Object cantieriListaImei(Map<String, String> q) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> i : imeiOf(q.getOrDefault("mmmID", ""))) {
            rows.add(pick(i, "mmmId", "mmmImei"));
        }
        return rows;
    }

    List<Map<String, Object>> imeiOf(String rowKey) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> i : rowsOf("entrata_imei")) {
            if (rowKey.equals(i.get("MovId") + "" + i.get("NRiga"))) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** The article's row of the orders (NRiga picks one), with its checked quantity and RAEE type; [] when absent. */
    Object cantieriCheckArt(Map<String, String> q) {
        List<String> ids = List.of(q.getOrDefault("mmrMovId", "").split(","));
        String code = q.getOrDefault("artCodice", "");
        String nRiga = q.getOrDefault("NRiga", "");
        for (Map<String, Object> r : rowsOf("entrata_righe")) {
            if (ids.contains(String.valueOf(r.get("mmtMovId"))) && code.equals(r.get("mmrArticolo"))
                    && (nRiga.isEmpty() || nRiga.equals(r.get("mmrNRiga")))) {
                Map<String, Object> art = find("articoli", "artCodice", code);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("mmrArticolo", code);
                row.put("mmrNRiga", r.get("mmrNRiga"));
                row.put("mmrMovId", r.get("mmtMovId"));
                row.put("RAEE", r.getOrDefault("RAEE", "-"));
                row.put("GiacMag", art.get("GiacMag"));
                row.put("DispMag", art.get("DispMag"));
                row.put("mmrQtaFStock", String.valueOf(num(r.get("mmrQtaFStock"))));
                row.put("mmrQuantita", String.valueOf(num(r.get("mmrQuantita"))));
                row.put("artUnitaImballo", art.get("artUnitaImballo"));
                row.put("artImeiE", Integer.parseInt(String.valueOf(art.get("artImeiE"))));
                row.put("artImeiU", Integer.parseInt(String.valueOf(art.get("artImeiU"))));
                return List.of(row);
            }
        }
        return List.of();
    }

    Object cantieriSetRaee(Map<String, String> q) {
        if (find("entrata_raee", "rtiCodice", q.getOrDefault("Raee", "")) == null) {
            return List.of(Map.of("Result", "Tipologia RAEE inesistente."));
        }
        for (Map<String, Object> r : rowsOf("entrata_righe")) {
            if (q.getOrDefault("MovID", "").equals(r.get("mmtMovId")) && q.getOrDefault("Riga", "").equals(r.get("mmrNRiga"))) {
                r.put("RAEE", q.get("Raee"));
                return List.of(Map.of("Result", "0"));
            }
        }
        return List.of(Map.of("Result", "Riga inesistente."));
    }

    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> rowsOf(String name) {
        return (List<Map<String, Object>>) (List<?>) table(name);
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, row.getOrDefault(key, ""));
        }
        return out;
    }

    static double num(Object value) {
        String text = String.valueOf(value).replace(',', '.');
        return text.isEmpty() || "null".equals(text) ? 0 : Double.parseDouble(text);
    }

    /** A carico of MELMETRO IN ENTRATA or an order of CANTIERI. */
    Map<String, Object> movement(String id) {
        Map<String, Object> c = find("entrata_carichi", "mmtMovId", id);
        return c != null ? c : find("cantieri_ordini", "mmtMovId", id);
    }

    /** The session a movement is checked in: the device that holds it (its log). */
    String sessionOf(String id) {
        Map<String, Object> c = movement(id);
        return c == null ? "" : String.valueOf(c.getOrDefault("Sessione", ""));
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
