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
        on("AndroidMelmetroPrelievo.svc", "GetStampanti", q -> select("stampanti", "Mode", q.getOrDefault("Mode", "")));
        on("AndroidMelmetroPrelievo.svc", "GetTipiRicercaArticolo", q -> table("tipi_ricerca"));
        on("AndroidMelmetroEntrataLocazioni.svc", "GetEleCausaliSpt_MT", this::carichiCausaliMT);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetEleCausaliSpt", this::carichiCausali);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetCausaleSptLocazioni", this::carichiCausale);
        on("AndroidMelmetroEntrataLocazioni.svc", "OrderByInterroga", q -> Map.of("NroOrderOut", q.getOrDefault("NroOrderIn", ""),
                "OrderByClause", q.getOrDefault("NroOrderIn", "").equals("2") ? "artCodice" : "mmrNRiga"));
        on("AndroidMelmetroEntrataLocazioni.svc", "GetListaUnita", this::carichiUnita);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetListaMovimenti", q -> carichiMovimenti(q, q.getOrDefault("CodiceUnitaD", "")));
        on("AndroidMelmetroUscitaLotti.svc", "GetListaMovimenti", q -> carichiMovimenti(q, ""));
        on("AndroidMelmetroEntrataLocazioni.svc", "ContaConnessioni", this::carichiConnessioni);
        on("AndroidMelmetroEntrataLocazioni.svc", "InsSpunte", this::carichiInsSpunte);
        on("AndroidMelmetroEntrataLocazioni.svc", "AggiornaConnessioni", this::carichiAggiornaConnessioni);
        on("AndroidMelmetroEntrataLocazioni.svc", "IsMelmetroIniziata", q -> first(carichiRead(q, "IdMov") > 0 ? "1" : "0", ""));
        on("AndroidMelmetroEntrataLocazioni.svc", "IsMelmetroLocazioni", q -> first(carichiLocated(q) ? "1" : "0", ""));
        on("AndroidMelmetroEntrataLocazioni.svc", "GetNote", this::carichiNote);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetNoteMovimento", this::carichiNote);
        on("AndroidMelmetroEntrataLocazioni.svc", "SalvaMelmetroEntrataLocazioni", this::carichiSalva);
        on("AndroidMelmetroEntrataLocazioni.svc", "ChiudiMelmetro", this::carichiChiudi);
        on("AndroidMelmetroEntrataLocazioni.svc", "PrintEtichette", q -> {
            log(q.getOrDefault("Hostname", ""), "Stampa etichette movimenti " + q.getOrDefault("mmtMovId", "") + " su " + q.getOrDefault("Printer", ""));
            return first("0", "");
        });
        on("AndroidMelmetroEntrataLocazioni.svc", "IsMelmetroCompleta", q -> first(carichiDifferences(q).isEmpty() ? "0" : "1", ""));
        on("AndroidMelmetroEntrataLocazioni.svc", "IsMelmetroQtaMaggiori", q -> first(carichiDifferences(q).stream()
                .anyMatch(d -> ((Double) d.get("Differenza")) < 0) ? "1" : "0", ""));
        on("AndroidMelmetroEntrataLocazioni.svc", "GetDifferenze", q -> carichiDifferences(q));
        on("AndroidMelmetroEntrataLocazioni.svc", "RicercaArticoli", this::carichiRicercaArticoli);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetArtInMelmetro", this::carichiArtInMelmetro);
        on("AndroidMelmetroEntrataLocazioni.svc", "UpdSpunte", this::carichiUpdSpunte);
        on("AndroidMelmetroEntrataLocazioni.svc", "AggiornaLczArrivo", this::carichiLczArrivo);
        on("AndroidMelmetroEntrataLocazioni.svc", "AggiornaLczArrivoMulti", this::carichiLczArrivo);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetListaScaffali", this::carichiScaffali);
        on("AndroidMelmetroEntrataLocazioni.svc", "UpdMisureArt", this::carichiMisure);
        on("AndroidMelmetroEntrataLocazioni.svc", "RemoveRowLoc", this::carichiRemoveRow);
        on("AndroidMelmetroEntrataLocazioni.svc", "VisSpunte", this::carichiVisSpunte);
        on("AndroidMelmetroEntrataLocazioni.svc", "VisLczArrivo", this::carichiLczRows);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetListaLocazioniArt", this::carichiLocazioniArt);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetLocazioni", this::carichiLocazioniArt);
        on("AndroidMelmetroPrelievo.svc", "IsValidBarcode", q -> {
            String barcode = q.getOrDefault("Barcode", "");
            boolean ean = barcode.matches("[0-9]{8}|[0-9]{12,14}");
            return first(ean ? "0" : "1", ean ? "" : "Barcode non conforme.");
        });
        on("AndroidMelmetro.svc", "InsertAlias", this::carichiInsertAlias);
        on("AndroidMelmetroEntrataLocazioni.svc", "SendEmailForAlias", q -> {
            log(q.getOrDefault("HostName", ""), "Richiesta abbinamento barcode " + q.getOrDefault("Barcode", "") + " ad articolo " + q.getOrDefault("artCodice", ""));
            return result("0", "");
        });
        on("AndroidMelmetroEntrataLocazioni.svc", "LoadBancali", this::carichiBancali);
        on("AndroidMelmetroEntrataLocazioni.svc", "SearchBarcodeImballo", q -> {
            List<Object> out = new ArrayList<>();
            for (Object row : table("carichi_tipi_imballo")) {
                Map<?, ?> type = (Map<?, ?>) row;
                if (q.getOrDefault("Barcode", "").equalsIgnoreCase(type.get("Barcode").toString()) || q.getOrDefault("Barcode", "").equalsIgnoreCase(type.get("tciCodice").toString())) {
                    out.add(Map.of("tciCodice", type.get("tciCodice"), "tciDescrizione", type.get("tciDescrizione")));
                }
            }
            return out;
        });
        on("AndroidMelmetroEntrataLocazioni.svc", "AddTipoImballo", this::carichiAddImballo);
        on("AndroidMelmetroEntrataLocazioni.svc", "ClearTipoImballo", this::carichiClearImballo);
        on("AndroidMelmetroEntrataLocazioni.svc", "VerifyImballi", q -> {
            boolean packed = ids(q.getOrDefault("Movimenti", "")).stream().allMatch(id -> !select("carichi_imballi", "Movimento", id).isEmpty());
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("RetValue", packed ? 0 : 1);
            reply.put("RetDescr", packed ? "" : "Imballi non inseriti su tutti i movimenti, salvare ugualmente?");
            return List.of(reply);
        });
        on("AndroidMelmetroUscitaLotti.svc", "GetCausali", q -> {
            List<String> codes = List.of(q.getOrDefault("CausaliList", "").split("-"));
            List<Object> out = new ArrayList<>();
            for (Object row : table("carichi_causali")) {
                Map<?, ?> causale = (Map<?, ?>) row;
                if (codes.contains(String.valueOf(causale.get("CodiceCau")))) {
                    out.add(Map.of("cmpCodice", causale.get("CodiceCau"), "cmpDescrizione", causale.get("Descrizione")));
                }
            }
            return out;
        });
        on("AndroidMelmetroUscitaLotti.svc", "GetRighe", this::prebolleRighe);
        on("AndroidMelmetroUscitaLotti.svc", "SendRiga", this::prebolleSendRiga);
        on("AndroidMelmetroUscitaLotti.svc", "CancelSpuntato", q -> {
            Map<String, Object> row = prebolleRiga(q.getOrDefault("mmrMovId", ""), q.getOrDefault("mmrNRiga", ""), q.getOrDefault("mmrLottoTes", ""));
            if (row == null) {
                return Map.of("RetValue", "0", "RetDesc", "Riga non trovata.");
            }
            row.put("mmrQtaFStock", "0");
            log(q.getOrDefault("HostName", ""), "Azzerata riga " + row.get("mmrNRiga") + " lotto " + row.get("mmrLottoTes") + " movimento " + row.get("mmrMovId"));
            return Map.of("RetValue", "1", "RetDesc", "");
        });
        on("AndroidMelmetroUscitaLotti.svc", "SalvaMelmetro", q -> prebolleSalva(q.getOrDefault("mmrMovId", ""), true));
        on("AndroidMelmetroPrebolle.svc", "SalvaMelmetro", q -> prebolleSalva(q.getOrDefault("Movimenti", ""), false));
        on("AndroidMelmetroPrebolle.svc", "Azzera", q -> {
            for (Map<String, Object> row : prebolleRows(q.getOrDefault("Movimenti", ""))) {
                row.put("mmrQtaFStock", "0");
            }
            log("", "Melmetro azzerata movimenti " + q.getOrDefault("Movimenti", ""));
            return Map.of("RetValue", "0", "RetDesc", "");
        });
        on("AndroidMelmetroPrebolle.svc", "isMelmetroCompleta", q -> {
            double read = 0;
            boolean complete = true;
            for (Map<String, Object> row : prebolleRows(q.getOrDefault("Movimenti", ""))) {
                read += number(row.get("mmrQtaFStock"));
                complete &= number(row.get("mmrQtaFStock")) == number(row.get("mmrQuantita"));
            }
            return Map.of("RetValue", read == 0 ? "2" : complete ? "0" : "1", "RetDesc", "");
        });
        on("AndroidMelmetroPrebolle.svc", "ControllaKit", q -> new ArrayList<>());
        on("AndroidMelmetroPrebolle.svc", "CheckPrebImei", q -> {
            for (Map<String, Object> row : prebolleRows(q.getOrDefault("MovID", ""))) {
                long imeis = table("prebolle_imei").stream().filter(i -> ((Map<?, ?>) i).get("artCodice").equals(row.get("mmrArticolo"))).count();
                if (List.of("1", "3").contains(String.valueOf(row.get("artImeiU"))) && imeis < number(row.get("mmrQtaFStock"))) {
                    return List.of(Map.of("RetValue", "1", "RetDesc", "IMEI mancanti per l'articolo " + row.get("mmrCodLungo") + "."));
                }
            }
            return List.of(Map.of("RetValue", "0", "RetDesc", ""));
        });
        on("AndroidMelmetroPrebolle.svc", "GetArticoli", this::prebolleArticoli);
        on("AndroidMelmetroPrebolle.svc", "SendQta", this::prebolleSendQta);
        on("AndroidMelmetroPrebolle.svc", "ClearQta", q -> {
            int found = 0;
            for (Map<String, Object> row : prebolleRows(q.getOrDefault("Movimenti", ""))) {
                if (row.get("mmrArticolo").toString().equalsIgnoreCase(q.getOrDefault("Articolo", ""))) {
                    row.put("mmrQtaFStock", "0");
                    found++;
                }
            }
            return found == 0 ? Map.of("RetValue", "1", "RetDesc", "Articolo non presente.") : Map.of("RetValue", "0", "RetDesc", "");
        });
        on("AndroidMelmetroPrebolle.svc", "InsertImei", q -> {
            String imei = q.getOrDefault("NewImei", "");
            if (imei.isEmpty() || find("prebolle_imei", "Imei", imei) != null) {
                return List.of(Map.of("RetValue", "1", "RetDesc", "IMEI già inserito o non valido. [" + imei + "]"));
            }
            addRow("prebolle_imei", Map.of("Imei", imei, "artCodice", q.getOrDefault("artCodice", ""), "MovID", q.getOrDefault("MovID", "")));
            return List.of(Map.of("RetValue", "0", "RetDesc", ""));
        });
        on("AndroidMelmetro.svc", "GetArticoli", q -> {
            String text = q.getOrDefault("TestoRic", "").trim().toUpperCase(Locale.ROOT);
            List<Object> out = new ArrayList<>();
            for (Object row : table("carichi_articoli")) {
                Map<?, ?> article = (Map<?, ?>) row;
                if (!text.isEmpty() && (article.get("artCodice").toString().toUpperCase(Locale.ROOT).startsWith(text) || text.equals(article.get("Barcode")))) {
                    out.add(Map.of("artCodice", article.get("artCodice"), "artCodLungo", article.get("artCodLungo"), "artDescrizione", article.get("artDescrizione"),
                            "artCodCommerciale", article.get("artCodCommerciale"), "mchDescrizione", article.get("Marchio")));
                }
            }
            return out;
        });
        on("AndroidMelmetro.svc", "InsertStampaEtichette", q -> {
            log("", "Stampa " + q.getOrDefault("Num", "") + " etichette articolo " + q.getOrDefault("artCodice", "") + " su " + q.getOrDefault("Stampante", ""));
            return result("0", "");
        });
    }

    /** The rows (prebolle and lot exits) of the "|"-joined movements. */
    List<Map<String, Object>> prebolleRows(String movements) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids(movements)) {
            out.addAll(select("prebolle_righe", "mmrMovId", id));
        }
        return out;
    }

    Map<String, Object> prebolleRiga(String movement, String row, String lot) {
        for (Map<String, Object> r : select("prebolle_righe", "mmrMovId", movement)) {
            if (r.get("mmrNRiga").equals(row) && r.get("mmrLottoTes").toString().trim().equals(lot.trim())) {
                return r;
            }
        }
        return null;
    }

    /** The lot rows of the movements, by lot and (movement + row) when given. */
    Object prebolleRighe(Map<String, String> q) {
        String lot = q.getOrDefault("Lotto", "");
        String id = q.getOrDefault("mmrID", "");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : prebolleRows(q.getOrDefault("IdMov", ""))) {
            if ((lot.isEmpty() || lot.equalsIgnoreCase(row.get("mmrLottoTes").toString())) && (id.isEmpty() || id.equals("" + row.get("mmrMovId") + row.get("mmrNRiga")))) {
                out.add(row);
            }
        }
        return out;
    }

    /** Sets the quantity checked on a lot row (mmrQtaFStock, up to the row's mmrQuantita): "1" done, "0" refused. */
    Object prebolleSendRiga(Map<String, String> q) {
        Map<String, Object> row = prebolleRiga(q.getOrDefault("mmrMovId", ""), q.getOrDefault("mmrNRiga", ""), q.getOrDefault("mmrLottoTes", ""));
        double quantity = number(q.get("Quantita"));
        if (row == null || quantity < 0 || quantity > number(row.get("mmrQuantita"))) {
            return Map.of("RetValue", "0", "RetDesc", "Riga non trovata o quantità oltre il disponibile.");
        }
        row.put("mmrQtaFStock", String.valueOf(quantity));
        log("", "Lotto " + row.get("mmrLottoTes") + " riga " + row.get("mmrNRiga") + " movimento " + row.get("mmrMovId") + " qta " + quantity);
        return Map.of("RetValue", "1", "RetDesc", "");
    }

    /** Prebolle articles: Mode 1 one article (codLungo, lot), Mode 0 the rows of the movements. */
    Object prebolleArticoli(Map<String, String> q) {
        String code = q.getOrDefault("codLungo", "");
        String lot = q.getOrDefault("Lotto", "");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : prebolleRows(q.getOrDefault("Movimenti", ""))) {
            if (q.getOrDefault("Mode", "0").equals("1") && (!code.equalsIgnoreCase(row.get("mmrArticolo").toString()) || !lot.isEmpty() && !lot.equals(row.get("mmrLottoTes")))) {
                continue;
            }
            out.add(row);
        }
        return out;
    }

    /** Adds the quantity sent to the article's prebolle row: "0" sent, "1" refused, "2" back to zero. */
    Object prebolleSendQta(Map<String, String> q) {
        for (Map<String, Object> row : prebolleRows(q.getOrDefault("Movimenti", ""))) {
            if (row.get("mmrArticolo").toString().equalsIgnoreCase(q.getOrDefault("Articolo", ""))
                    && (q.getOrDefault("Lotto", "").isEmpty() || q.get("Lotto").equals(row.get("mmrLottoTes")))) {
                double total = number(row.get("mmrQtaFStock")) + number(q.get("Quantita"));
                if (total < 0 || total > number(row.get("mmrQuantita"))) {
                    return Map.of("RetValue", "1", "RetDesc", "Quantità oltre il residuo della prebolla. [" + row.get("mmrCodLungo") + "]");
                }
                row.put("mmrQtaFStock", String.valueOf(total));
                log("", "Prebolla " + row.get("mmrMovId") + " articolo " + row.get("mmrArticolo") + " qta " + total);
                return Map.of("RetValue", total == 0 ? "2" : "0", "RetDesc", "");
            }
        }
        return Map.of("RetValue", "1", "RetDesc", "Articolo non presente nelle prebolle.");
    }

    /** Closes the movements (lot exits: refused unless every row is checked). */
    Object prebolleSalva(String movements, boolean lots) {
        for (Map<String, Object> row : prebolleRows(movements)) {
            if (lots && number(row.get("mmrQtaFStock")) != number(row.get("mmrQuantita"))) {
                return Map.of("RetValue", "1", "RetDesc", "Melmetro incompleta.");
            }
        }
        for (String id : ids(movements)) {
            Map<String, Object> mov = find("carichi_movimenti", "IdMov", id);
            if (mov != null) {
                mov.put("Stato", "S");
                mov.put("FAperta", "0");
            }
            log("", (lots ? "Uscita lotti chiusa movimento " : "Generazione bolle in coda per prebolla ") + id);
        }
        return Map.of("RetValue", "0", "RetDesc", "");
    }

    /** The packaging loaded on a movement. */
    Object carichiBancali(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : select("carichi_imballi", "Movimento", q.getOrDefault("Movimento", ""))) {
            out.add(Map.of("mmiTipoImballo", row.get("Tipo"), "mmiNColli", row.get("NColli"), "mmiNResi", row.get("NResi"), "mmiPeso", row.get("Peso")));
        }
        return out;
    }

    /** Adds pieces (or returned pieces, Reso=1) of a packaging type to a movement, with their weight. */
    Object carichiAddImballo(Map<String, String> q) {
        String type = q.getOrDefault("CodiceImballo", "");
        String movement = q.getOrDefault("Movimento", "");
        double pieces;
        double weight;
        try {
            pieces = number(q.get("Quantita"));
            weight = number(q.get("QuantitaPeso"));
        } catch (NumberFormatException e) {
            return first("1", "Quantità non valida.");
        }
        if (find("carichi_tipi_imballo", "tciCodice", type) == null || find("carichi_movimenti", "IdMov", movement) == null || pieces <= 0) {
            return first("1", "Imballo, movimento o quantità non validi.");
        }
        Map<String, Object> row = null;
        for (Map<String, Object> r : select("carichi_imballi", "Movimento", movement)) {
            row = type.equals(r.get("Tipo")) ? r : row;
        }
        if (row == null) {
            row = new LinkedHashMap<>(Map.of("Movimento", movement, "Tipo", type, "NColli", "0", "NResi", "0", "Peso", "0"));
            table("carichi_imballi").add(row);
        }
        String count = "1".equals(q.get("Reso")) ? "NResi" : "NColli";
        row.put(count, String.valueOf((int) (number(row.get(count)) + pieces)));
        row.put("Peso", String.valueOf(number(row.get("Peso")) + ("1".equals(q.get("PesoTotale")) ? weight : weight * pieces)));
        log("", "Imballo " + type + " x" + (int) pieces + " su movimento " + movement);
        return first("0", "");
    }

    /** Removes one packaging type (or every one, with no code) from a movement. */
    Object carichiClearImballo(Map<String, String> q) {
        String type = q.getOrDefault("CodiceImballo", "");
        int removed = 0;
        for (Map<String, Object> row : select("carichi_imballi", "Movimento", q.getOrDefault("Movimento", ""))) {
            if (type.isEmpty() || type.equals(row.get("Tipo"))) {
                table("carichi_imballi").remove(row);
                removed++;
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("RetValue", removed == 0 ? 1 : 0);
        reply.put("RetDescr", removed == 0 ? "Nessun imballo da azzerare." : "");
        return List.of(reply);
    }

    Object carichiNote(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            Map<String, Object> mov = find("carichi_movimenti", "IdMov", id);
            if (mov != null && !String.valueOf(mov.getOrDefault("Note", "")).isEmpty()) {
                out.add(Map.of("mmnNota", mov.get("Note")));
            }
        }
        return out;
    }

    /** Saves the check: refused unless the caller holds every movement open and something was read. */
    Object carichiSalva(Map<String, String> q) {
        String host = q.getOrDefault("HostName", "");
        List<String> movs = ids(q.getOrDefault("IdMov", ""));
        for (String id : movs) {
            Map<String, Object> mov = find("carichi_movimenti", "IdMov", id);
            if (mov == null || !"1".equals(mov.get("FAperta")) || !host.equals(mov.get("HostName"))) {
                return first("1", "Melmetro " + id + " non aperta su questo dispositivo.");
            }
        }
        if (carichiRead(q, "IdMov") <= 0) {
            return first("2", "Nessuna quantità letta: melmetro non salvata.");
        }
        for (String id : movs) {
            Map<String, Object> mov = find("carichi_movimenti", "IdMov", id);
            mov.put("Stato", "S");
            mov.put("FAperta", "0");
            log(host, "Melmetro salvata movimento " + id + " da " + q.getOrDefault("Operatore", ""));
        }
        return first("0", "");
    }

    /** Closes the check without saving: the reads are lost and the movements are free again. */
    Object carichiChiudi(Map<String, String> q) {
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            Map<String, Object> mov = find("carichi_movimenti", "IdMov", id);
            if (mov == null) {
                return first("1", "Movimento " + id + " non trovato.");
            }
            mov.put("FAperta", "0");
            mov.put("HostName", "");
            for (Map<String, Object> row : select("carichi_righe", "IdMov", id)) {
                row.put("QtaLetta", "0");
                row.put("Scaffale", "");
            }
            log(q.getOrDefault("HostName", ""), "Melmetro chiusa movimento " + id);
        }
        return first("0", "");
    }

    static double number(Object value) {
        return value == null || value.toString().isEmpty() ? 0 : Double.parseDouble(value.toString().replace(',', '.'));
    }

    /** The rows whose read quantity differs from the moved one. */
    List<Map<String, Object>> carichiDifferences(Map<String, String> q) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : select("carichi_righe", "IdMov", id)) {
                double moved = number(row.get("Quantita"));
                double read = number(row.get("QtaLetta"));
                if (moved != read) {
                    Map<String, Object> article = find("carichi_articoli", "artCodice", row.get("artCodice").toString());
                    Map<String, Object> diff = new LinkedHashMap<>();
                    diff.put("sprMovId", id);
                    diff.put("sprQtaMov", String.valueOf(moved));
                    diff.put("sprQtaLetta", String.valueOf(read));
                    diff.put("Differenza", moved - read);
                    diff.put("mmrCodLungo", row.get("artCodice"));
                    diff.put("mmrDescrizione", article == null ? "" : article.get("artDescrizione"));
                    diff.put("Scaffale", row.getOrDefault("Scaffale", ""));
                    diff.put("CodCommerciale", article == null ? "" : article.get("artCodCommerciale"));
                    out.add(diff);
                }
            }
        }
        return out;
    }

    /** Articles by code (exact or prefix), barcode or barcode alias. */
    @SuppressWarnings("unchecked")
    Object carichiRicercaArticoli(Map<String, String> q) {
        String code = q.getOrDefault("Codice", "").trim().toUpperCase(Locale.ROOT);
        Map<String, Object> alias = find("carichi_alias", "Barcode", code);
        List<Object> out = new ArrayList<>();
        for (Object row : table("carichi_articoli")) {
            Map<String, Object> article = (Map<String, Object>) row;
            String artCode = article.get("artCodice").toString().toUpperCase(Locale.ROOT);
            if (code.isEmpty() || !(artCode.startsWith(code) || code.equals(article.get("Barcode")) || alias != null && alias.get("artCodice").equals(article.get("artCodice")))) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : List.of("artCodLungo", "artDescrizione", "artCodice", "Altezza", "Lunghezza", "Profondita", "Peso", "QuantitaImb", "FLottoFor",
                    "artUnitaImballo", "Marchio", "artCodCommerciale")) {
                item.put(key, article.get(key));
            }
            item.put("Input", q.getOrDefault("Codice", ""));
            item.put("Quantita", "0");
            out.add(item);
        }
        return out;
    }

    /** The article's rows in the movements, with what is left to read. */
    Object carichiArtInMelmetro(Map<String, String> q) {
        String article = q.getOrDefault("Articolo", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        double moved = 0;
        double read = 0;
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : select("carichi_righe", "IdMov", id)) {
                if (article.equalsIgnoreCase(String.valueOf(row.get("artCodice")))) {
                    rows.add(row);
                    moved += number(row.get("Quantita"));
                    read += number(row.get("QtaLetta"));
                }
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("sprNRiga", row.get("NRiga"));
            item.put("spdNProgressivo", "1");
            item.put("ResiduoRiga", String.valueOf(number(row.get("Quantita")) - number(row.get("QtaLetta"))));
            item.put("ResiduoTot", String.valueOf(moved - read));
            item.put("QtaLettaTot", String.valueOf(read));
            item.put("QtaLettaTotArt", String.valueOf(read));
            item.put("DispMag", "0");
            item.put("GiacMag", "0");
            item.put("TipoMatu", "0");
            out.add(item);
        }
        return out;
    }

    /** Adds the quantity read to the article's row of the movements. */
    Object carichiUpdSpunte(Map<String, String> q) {
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : select("carichi_righe", "IdMov", id)) {
                if (row.get("NRiga").equals(q.getOrDefault("NRiga", "")) && row.get("artCodice").toString().equalsIgnoreCase(q.getOrDefault("Articolo", ""))) {
                    row.put("QtaLetta", String.valueOf(number(row.get("QtaLetta")) + number(q.get("Quantita"))));
                    log(find("carichi_movimenti", "IdMov", id).get("HostName").toString(), "Letto articolo " + row.get("artCodice") + " qta " + q.get("Quantita"));
                    return first("0", "");
                }
            }
        }
        return first("1", "Riga non trovata.");
    }

    /** Places the article's arrival on a shelf. */
    Object carichiLczArrivo(Map<String, String> q) {
        String shelf = q.getOrDefault("ScaffaleArrivo", "");
        if (find("carichi_scaffali", "asfCodice", shelf) == null) {
            return first("1", "Scaffale " + shelf + " inesistente.");
        }
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : select("carichi_righe", "IdMov", id)) {
                if (row.get("artCodice").toString().equalsIgnoreCase(q.getOrDefault("Articolo", ""))) {
                    row.put("Scaffale", shelf);
                    return first("0", "");
                }
            }
        }
        return first("1", "Articolo non presente nella melmetro.");
    }

    Object carichiScaffali(Map<String, String> q) {
        String text = q.getOrDefault("CodeOrName", "").toUpperCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Object row : table("carichi_scaffali")) {
            Map<?, ?> shelf = (Map<?, ?>) row;
            if (shelf.get("asfCodice").toString().startsWith(text)) {
                out.add(Map.of("asfCodice", shelf.get("asfCodice"), "asfDescrizione", shelf.get("asfDescrizione")));
            }
        }
        return out;
    }

    Object carichiMisure(Map<String, String> q) {
        Map<String, Object> article = find("carichi_articoli", "artCodice", q.getOrDefault("Articolo", ""));
        if (article == null) {
            return first("1", "Articolo non trovato.");
        }
        article.put("Altezza", q.getOrDefault("HLordaM", "0"));
        article.put("Profondita", q.getOrDefault("LLordaM", "0"));
        article.put("Lunghezza", q.getOrDefault("PLordaM", "0"));
        article.put("Peso", q.getOrDefault("PesoLordo", "0"));
        return first("0", "");
    }

    /** Resets the reads of an article (of one shelf, when given). */
    Object carichiRemoveRow(Map<String, String> q) {
        int found = 0;
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : select("carichi_righe", "IdMov", id)) {
                if (row.get("artCodice").toString().equalsIgnoreCase(q.getOrDefault("ArtCodice", ""))
                        && (q.getOrDefault("Riga", "").isEmpty() || q.get("Riga").equals(row.get("Scaffale")))) {
                    row.put("QtaLetta", "0");
                    row.put("Scaffale", "");
                    found++;
                }
            }
        }
        return found == 0 ? first("1", "Nessuna lettura da cancellare.") : first("0", "");
    }

    /** The checked rows: Modo 0 every row, 1 the rows still to read, 2 the rows read. */
    Object carichiVisSpunte(Map<String, String> q) {
        String mode = q.getOrDefault("Modo", "0");
        List<Object> out = new ArrayList<>();
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : select("carichi_righe", "IdMov", id)) {
                double moved = number(row.get("Quantita"));
                double read = number(row.get("QtaLetta"));
                if (mode.equals("1") && read >= moved || mode.equals("2") && read == 0) {
                    continue;
                }
                Map<String, Object> article = find("carichi_articoli", "artCodice", row.get("artCodice").toString());
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("artCodice", row.get("artCodice"));
                item.put("artMarchio", article.get("Marchio"));
                item.put("CodArticolo", article.get("artCodCommerciale"));
                item.put("Descrizione", article.get("artDescrizione"));
                item.put("sprQtaMov", String.valueOf(moved));
                item.put("QtaLettaTot", String.valueOf(read));
                item.put("sprNRiga", row.get("NRiga"));
                item.put("RifNMov", id);
                item.put("ResiduoTot", String.valueOf(moved - read));
                item.put("spdQuantita", String.valueOf(read));
                item.put("spdNColli", "0");
                item.put("spdNProgressivo", "1");
                item.put("QtaLettaTotArt", String.valueOf(read));
                item.put("asfCodice", row.getOrDefault("Scaffale", ""));
                item.put("asfDescrizione", "");
                item.put("artCodiceUnico", article.get("Barcode"));
                item.put("mmrLottoTes", "");
                item.put("mmrCliRis", "");
                item.put("artTipo", "");
                item.put("arfArticoloFor", "");
                out.add(item);
            }
        }
        return out;
    }

    /** The shelves the arrivals were placed on. */
    Object carichiLczRows(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : select("carichi_righe", "IdMov", id)) {
                if (!String.valueOf(row.getOrDefault("Scaffale", "")).isEmpty()) {
                    out.add(Map.of("slaScaffale", row.get("Scaffale"), "artCodice", row.get("artCodice"), "artCodLungo", row.get("artCodice"),
                            "slaQta", row.get("QtaLetta"), "slaMmtId", id));
                }
            }
        }
        return out;
    }

    /** Where an article lies: the shelves of the rows read. */
    Object carichiLocazioniArt(Map<String, String> q) {
        String article = q.getOrDefault("Articolo", q.getOrDefault("artCodice", ""));
        List<Object> out = new ArrayList<>();
        for (Object r : table("carichi_righe")) {
            Map<?, ?> row = (Map<?, ?>) r;
            if (row.get("artCodice").toString().equalsIgnoreCase(article) && !String.valueOf(row.get("Scaffale")).isEmpty()) {
                out.add(Map.of("artCodice", row.get("artCodice"), "lczScaffale", row.get("Scaffale"), "lczQtaDisp", row.get("QtaLetta"),
                        "DispMag", row.get("QtaLetta"), "GiacMag", row.get("QtaLetta")));
            }
        }
        return out;
    }

    /** Links a barcode to an article, unless it already names one. */
    Object carichiInsertAlias(Map<String, String> q) {
        String barcode = q.getOrDefault("Barcode", "");
        if (find("carichi_alias", "Barcode", barcode) != null || find("carichi_articoli", "Barcode", barcode) != null) {
            return result("1", "Barcode già abbinato.");
        }
        if (find("carichi_articoli", "artCodice", q.getOrDefault("artCodice", "")) == null) {
            return result("2", "Articolo inesistente.");
        }
        addRow("carichi_alias", Map.of("Barcode", barcode, "artCodice", q.get("artCodice")));
        log("", "Barcode " + barcode + " abbinato ad articolo " + q.get("artCodice"));
        return result("0", "");
    }

    /** A table of the store as the tests of these procedures read it. */
    public synchronized List<Object> carichiTable(String name) {
        return table(name);
    }

    /** The movement ids of a call: "|"-joined, a trailing "|" ignored. */
    static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        for (String id : joined.split("\\|")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    /** The rows of a table whose key holds the value. */
    @SuppressWarnings("unchecked")
    synchronized List<Map<String, Object>> select(String table, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object row : table(table)) {
            if (value.equalsIgnoreCase(String.valueOf(((Map<String, Object>) row).get(key)))) {
                out.add((Map<String, Object>) row);
            }
        }
        return out;
    }

    /** A {RetValue,RetDescr} object, the form of the EntrataLocazioni checks. */
    static Map<String, Object> first(String retValue, String retDescr) {
        return (Map<String, Object>) ((List<?>) result(retValue, retDescr)).get(0);
    }

    Object carichiCausaliMT(Map<String, String> q) {
        List<String> groups = List.of(q.getOrDefault("Causali", "").split("-"));
        List<Object> out = new ArrayList<>();
        for (Object row : table("carichi_causali")) {
            Map<?, ?> causale = (Map<?, ?>) row;
            if (groups.contains(String.valueOf(causale.get("Tipo")))) {
                Map<String, Object> item = new LinkedHashMap<>();
                for (String key : List.of("CodiceCau", "Descrizione", "CustomViewName", "FlagSospeso", "Ordinamento", "camTipoAnagD")) {
                    item.put(key, causale.get(key));
                }
                int open = 0;
                for (Map<String, Object> mov : select("carichi_movimenti", "Causale", String.valueOf(causale.get("CodiceCau")))) {
                    open += "".equals(mov.get("Stato")) ? 1 : 0;
                }
                item.put("NroMov", String.valueOf(open));
                out.add(item);
            }
        }
        return out;
    }

    Object carichiCausali(Map<String, String> q) {
        List<String> groups = List.of(q.getOrDefault("TipoCau", "").split("-"));
        List<Object> out = new ArrayList<>();
        for (Object row : table("carichi_causali")) {
            Map<?, ?> causale = (Map<?, ?>) row;
            if (groups.contains(String.valueOf(causale.get("Tipo")))) {
                out.add(Map.of("camCodice", causale.get("CodiceCau"), "camDescrizione", causale.get("Descrizione")));
            }
        }
        return out;
    }

    Object carichiCausale(Map<String, String> q) {
        Map<String, Object> causale = find("carichi_causali", "CodiceCau", q.getOrDefault("Causale", ""));
        Map<String, Object> out = new LinkedHashMap<>();
        if (causale != null) {
            out.put("CodiceCau", causale.get("CodiceCau"));
            out.put("CustomViewName", causale.get("CustomViewName"));
            out.put("FlagSospeso", causale.get("FlagSospeso"));
            out.putAll((Map<String, Object>) causale.get("Impostazioni"));
        }
        return out;
    }

    Object carichiUnita(Map<String, String> q) {
        String text = q.getOrDefault("CodeOrName", "").toUpperCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Object row : table("carichi_unita")) {
            Map<?, ?> unit = (Map<?, ?>) row;
            if (unit.get("TipoAnag").equals(q.getOrDefault("TipoAnag", "")) && (unit.get("Codice").toString().toUpperCase(Locale.ROOT).startsWith(text)
                    || unit.get("RagSoc").toString().toUpperCase(Locale.ROOT).contains(text))) {
                out.add(Map.of("Codice", unit.get("Codice"), "RagSoc", unit.get("RagSoc"), "CodDest", unit.get("CodDest"), "IndirizzoDest", unit.get("IndirizzoDest")));
            }
        }
        if (out.isEmpty()) {
            out.add(Map.of("Codice", text, "RagSoc", "? Inesistente", "CodDest", "000", "IndirizzoDest", ""));
        }
        return out;
    }

    /** Movements of a causale still to check ("%" or "" = every one), filtered by warehouse and party. */
    Object carichiMovimenti(Map<String, String> q, String party) {
        String movId = q.getOrDefault("MovId", "");
        String warehouse = q.getOrDefault("CodiceUnitaS", "");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> mov : select("carichi_movimenti", "Causale", q.getOrDefault("CausaleGruppo", ""))) {
            if (!"".equals(mov.get("Stato")) || !(movId.isEmpty() || movId.equals("%") || movId.equals(mov.get("IdMov")))
                    || !(warehouse.isEmpty() || warehouse.equals(mov.get("CodiceUnitaS"))) || !(party.isEmpty() || party.equals(mov.get("mmtCodiceUnitaD")))) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : List.of("IdMov", "RifDoc", "DataRifDoc", "UnitaDes", "FAperta", "HostName", "HostNameDescr", "Fornitore",
                    "Destinazione", "mmtCodiceUnitaD", "tsfDescrizione")) {
                row.put(key, mov.getOrDefault(key, ""));
            }
            row.put("Righe", mov.containsKey("Righe") ? mov.get("Righe") : select("carichi_righe", "IdMov", mov.get("IdMov").toString()).size());
            row.put("lptTipoLista", 0);
            out.add(row);
        }
        return out;
    }

    /** The devices other than the caller that hold the movements open: "0" when none. */
    Object carichiConnessioni(Map<String, String> q) {
        int others = 0;
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            Map<String, Object> mov = find("carichi_movimenti", "IdMov", id);
            if (mov != null && "1".equals(mov.get("FAperta")) && !q.getOrDefault("HostName", "").equals(mov.get("HostName"))) {
                others++;
            }
        }
        return Map.of("RetValue", String.valueOf(others), "RetDescr", others == 0 ? "" : "Connessioni presenti: " + others);
    }

    /** Opens the check of the movements on the caller's device. */
    Object carichiInsSpunte(Map<String, String> q) {
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            Map<String, Object> mov = find("carichi_movimenti", "IdMov", id);
            if (mov == null || !"".equals(mov.get("Stato"))) {
                return first("1", "Movimento " + id + " non disponibile.");
            }
        }
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            Map<String, Object> mov = find("carichi_movimenti", "IdMov", id);
            mov.put("FAperta", "1");
            mov.put("HostName", q.getOrDefault("HostName", ""));
            log(q.getOrDefault("HostName", ""), "Inizio melmetro movimento " + id);
        }
        return first("0", "");
    }

    /** Stato 0 joins the check, 1 suspends it (the movement stays open). */
    Object carichiAggiornaConnessioni(Map<String, String> q) {
        String stato = q.getOrDefault("Stato", "");
        int found = 0;
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> mov : table("carichi_movimenti").stream().map(r -> (Map<String, Object>) r)
                    .filter(m -> id.equals(m.get("IdMov")) || id.equals(m.get("RifDoc"))).toList()) {
                mov.put("FAperta", "1");
                mov.put("HostName", q.getOrDefault("HostName", ""));
                log(q.getOrDefault("HostName", ""), (stato.equals("1") ? "Melmetro sospesa " : "Connessione melmetro ") + mov.get("IdMov"));
                found++;
            }
        }
        return found == 0 ? first("1", "Movimento non trovato.") : first("0", "");
    }

    /** Sum of the quantities read on the movements' rows. */
    double carichiRead(Map<String, String> q, String key) {
        double read = 0;
        for (String id : ids(q.getOrDefault(key, ""))) {
            for (Map<String, Object> row : select("carichi_righe", "IdMov", id)) {
                read += Double.parseDouble(String.valueOf(row.getOrDefault("QtaLetta", "0")));
            }
        }
        return read;
    }

    /** Whether the movements' reads were placed on a shelf (carico e posizionamento). */
    boolean carichiLocated(Map<String, String> q) {
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : select("carichi_righe", "IdMov", id)) {
                if (!String.valueOf(row.getOrDefault("Scaffale", "")).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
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
