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
        String svc = "AndroidMelmetroPrelievo.svc";
        on(svc, "GetCausaleSpt", q -> {
            Map<String, Object> causale = find("prelievo_causali", "CodiceCau", q.getOrDefault("Causale", ""));
            return causale == null ? empty() : causale;
        });
        on(svc, "GetStampanti", q -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> printer : rows("stampanti", "Mode", q.getOrDefault("Mode", ""))) {
                rows.add(Map.of("Printer", printer.get("Printer")));
            }
            return rows;
        });
        on(svc, "OrderByInterroga", q -> {
            Map<String, Object> order = find("prelievo_ordinamenti", "OrderView", q.getOrDefault("OrderView", ""));
            return Map.of("NroOrderOut", order == null ? q.getOrDefault("NroOrderIn", "0") : order.get("NroOrderOut"),
                    "OrderByClause", order == null ? "" : order.get("OrderByClause"));
        });
        on(svc, "GetTipiRicercaArticolo", q -> table("prelievo_tipiricerca"));
        on(svc, "GetOperatori", q -> {
            List<Object> rows = new ArrayList<>();
            for (Object operator : table("operatori")) {
                rows.add(Map.of("opeCodice", ((Map<?, ?>) operator).get("Username")));
            }
            return rows;
        });
        on("AndroidMelmetroEntrataLocazioni.svc", "GetListaMovimenti", this::pickListsOpen);
        on(svc, "LisPreExists", this::pickListExists);
        on(svc, "LisPreCompatta", this::pickListsMerge);
        on(svc, "ContaConnessioniLisPre", q -> {
            Map<String, Object> movement = find("prelievo_movimenti", "IdLista", q.getOrDefault("IdLisPre", ""));
            if (movement == null) {
                return empty();
            }
            Map<String, Object> answer = pickMovementHeader(movement);
            answer.put("HostName", movement.get("HostName"));
            answer.put("HostDesc", movement.get("Operatore"));
            return answer;
        });
        on(svc, "CreaMovLisPre", this::pickMovementCreate);
        on(svc, "AggiornaConnessioniLisPre", q -> {
            Map<String, Object> movement = find("prelievo_movimenti", "MovId", q.getOrDefault("IdMov", ""));
            if (movement == null) {
                return retValue("1", "Movimento [" + q.getOrDefault("IdMov", "") + "] non trovato.");
            }
            movement.put("HostName", q.getOrDefault("HostName", ""));
            movement.put("Stato", q.getOrDefault("Stato", "0"));
            log("", ("1".equals(q.get("Stato")) ? "Sospesa lista " : "Ripresa lista ") + movement.get("IdLista"));
            return retValue("0", "");
        });
        on(svc, "InsSpunte", q -> {
            Map<String, Object> movement = find("prelievo_movimenti", "MovId", q.getOrDefault("IdMov", ""));
            if (movement == null) {
                return retValue("1", "Movimento [" + q.getOrDefault("IdMov", "") + "] non trovato.");
            }
            movement.put("HostName", q.getOrDefault("HostName", ""));
            movement.put("Stato", "0");
            return retValue("0", "");
        });
        on(svc, "GetNoteMovimento", this::pickNotes);
        on(svc, "GetNote", this::pickNotes);
        on(svc, "RicercaArticoli", this::pickArticleSearch);
        on(svc, "GetArtInMelmetro", this::pickArticleRows);
        on(svc, "UpdSpunte", this::pickUpdate);
        on(svc, "VisSpunte", this::pickChecks);
        on(svc, "RemoveRow", q -> {
            for (Map<String, Object> row : pickRows(q.getOrDefault("IdMov", ""))) {
                if (row.get("NRiga").equals(q.getOrDefault("Riga", "")) || row.get("Articolo").equals(q.getOrDefault("ArtCodice", ""))) {
                    row.put("QtaLetta", "0");
                }
            }
            return retValue("0", "Spunte cancellate");
        });
        on(svc, "SegnalaNoPrelievo", q -> {
            Map<String, Object> row = pickRow(q.getOrDefault("listPrelID", ""), q.getOrDefault("Riga", ""));
            if (row == null) {
                return retValue("1", "Riga [" + q.getOrDefault("Riga", "") + "] non trovata.");
            }
            row.put("NonPrelevato", "1");
            log("", "Segnalato non prelievo articolo " + row.get("Articolo") + " riga " + row.get("NRiga"));
            return retValue("0", "");
        });
        on(svc, "SearchForBarcode", q -> {
            Map<String, Object> article = find("prelievo_articoli", "Barcode", q.getOrDefault("Barcode", ""));
            return article == null ? retValue("", "Barcode non trovato.") : retValue(String.valueOf(article.get("artCodice")), "");
        });
        on(svc, "GetVettore", q -> {
            List<Object> rows = new ArrayList<>();
            List<Object> codes = new ArrayList<>();
            for (Map<String, Object> row : rows("prelievo_righe", "IdLista", q.getOrDefault("ListaPrel", ""))) {
                Map<String, Object> carrier = find("prelievo_vettori", "Codice", String.valueOf(row.get("Vettore")));
                if (row.get("Articolo").equals(q.getOrDefault("CodLungo", "")) && carrier != null && !codes.contains(carrier.get("Codice"))) {
                    codes.add(carrier.get("Codice"));
                    rows.add(Map.of("Codice", carrier.get("Codice"), "RagioneSociale", carrier.get("RagioneSociale")));
                }
            }
            return rows;
        });
        on(svc, "GetVettori", q -> table("prelievo_vettori"));
        on(svc, "SetVettore", q -> {
            int changed = 0;
            for (Map<String, Object> row : rows("prelievo_righe", "IdLista", q.getOrDefault("ListaPrel", ""))) {
                if (row.get("Articolo").equals(q.getOrDefault("CodLungo", ""))) {
                    row.put("Vettore", q.getOrDefault("CodVettore", ""));
                    changed++;
                }
            }
            return List.of(Map.of("Result", String.valueOf(changed)));
        });
        on(svc, "ChangeVettoreList", q -> {
            List<Map<String, Object>> rows = rows("prelievo_righe", "IdLista", q.getOrDefault("ListaPrel", ""));
            if (find("prelievo_vettori", "Codice", q.getOrDefault("Vettore", "")) == null || rows.isEmpty()) {
                return Map.of("RetValue", 1, "RetDescr", "Vettore o lista non validi.");
            }
            for (Map<String, Object> row : rows) {
                row.put("Vettore", q.get("Vettore"));
            }
            log("", "Vettore " + q.get("Vettore") + " assegnato alla lista " + q.get("ListaPrel"));
            return Map.of("RetValue", 0, "RetDescr", "");
        });
        on(svc, "LoadAbbassamenti", q -> rows("prelievo_abbassamenti", "lspCodLungo", q.getOrDefault("Articolo", "")));
        on(svc, "AcceptAbbassamenti", q -> {
            for (String id : q.getOrDefault("id", "").split("\\|")) {
                Map<String, Object> lowering = id.isEmpty() ? null : find("prelievo_abbassamenti", "sltId", id);
                if (lowering != null) {
                    lowering.put("sltStatoAbbassamento", 1);
                }
            }
            return retValue("0", "");
        });
        on(svc, "GetLotti", q -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> lot : rows("prelievo_lotti", "IdLista", q.getOrDefault("IdMov", ""))) {
                if (lot.get("NRiga").equals(q.getOrDefault("Riga", ""))) {
                    rows.add(Map.of("lplLottoFor", lot.get("lplLottoFor"), "lplQuantita", lot.get("lplQuantita")));
                }
            }
            return rows;
        });
        on(svc, "UpdLotti", q -> {
            String[] ids = q.getOrDefault("EleLottoId", "").split("-");
            String[] quantities = q.getOrDefault("EleLottoQta", "").split("-");
            for (int i = 0; i < ids.length && i < quantities.length; i++) {
                if (!ids[i].isEmpty()) {
                    addRow("prelievo_lotti", Map.of("IdLista", q.getOrDefault("IdLisPre", ""), "NRiga", q.getOrDefault("NRiga", ""),
                            "lplLottoFor", ids[i], "lplQuantita", quantities[i].replaceAll("[.,]0*$", "")));
                }
            }
            return retValue("0", "");
        });
        on(svc, "SendInsImei", q -> {
            String imei = q.getOrDefault("Imei", "");
            if (imei.isEmpty() || find("prelievo_imei", "Imei", imei) != null) {
                return retValue("1", "Imei [" + imei + "] già inserito.");
            }
            addRow("prelievo_imei", Map.of("MovId", q.getOrDefault("MovID", ""), "Riga", q.getOrDefault("Riga", ""), "Imei", imei, "Pallet", q.getOrDefault("Pallet", "")));
            return retValue("0", "");
        });
        on(svc, "CheckImei", q -> {
            Map<String, Object> article = find("prelievo_articoli", "artCodLungo", q.getOrDefault("Articolo", ""));
            return Map.of("RetValue", article != null && "1".equals(article.get("Imei")) ? "1" : "0");
        });
        on(svc, "GetColliConfezionati", q -> {
            Map<String, Object> movement = find("prelievo_movimenti", "MovId", q.getOrDefault("IdMov", ""));
            return movement == null ? List.of() : List.of(Map.of("MaxPallet", movement.get("Pallet")));
        });
        on(svc, "StampaEtichettaCollo", q -> {
            Map<String, Object> movement = find("prelievo_movimenti", "MovId", q.getOrDefault("IdMov", ""));
            if (movement == null) {
                return retValue("1", "Movimento [" + q.getOrDefault("IdMov", "") + "] non trovato.");
            }
            if ("1".equals(q.get("Print"))) {
                log("", "Etichetta collo " + movement.get("Pallet") + " su " + q.getOrDefault("EtichettePrinter", ""));
            }
            movement.put("Pallet", String.valueOf(Integer.parseInt(String.valueOf(movement.get("Pallet"))) + 1));
            return retValue("0", "");
        });
        on(svc, "ContaConnessioni", q -> {
            Map<String, Object> movement = find("prelievo_movimenti", "MovId", q.getOrDefault("IdMov", ""));
            return Map.of("RetValue", movement != null && !String.valueOf(movement.get("HostName")).equals(q.getOrDefault("HostName", "")) ? "1" : "0");
        });
        on(svc, "IsMelmetroCompleta", q -> {
            for (Map<String, Object> row : pickRows(q.getOrDefault("IdMov", ""))) {
                if (pickResidual(row) > 0 && !"1".equals(row.get("NonPrelevato"))) {
                    return Map.of("RetValue", "1");
                }
            }
            return Map.of("RetValue", "0");
        });
        on(svc, "IsMelmetroQtaMaggiori", q -> {
            for (Map<String, Object> row : pickRows(q.getOrDefault("IdMov", ""))) {
                if (pickResidual(row) < 0) {
                    return retValue("1", "Articolo " + row.get("Articolo") + ": quantità letta maggiore della richiesta.");
                }
            }
            return retValue("0", "");
        });
        on(svc, "ControllaKit", q -> retValue("0", ""));
        on(svc, "GetLottiDet", q -> List.of(Map.of("Conf", 0, "Sing", 0)));
        on(svc, "saveCheckLog", q -> retValue("0", ""));
        on(svc, "VerificaVettore", q -> List.of());
        on(svc, "SalvaMelmetro", q -> pickMovementEnd(q, true));
        on(svc, "ChiudiMelmetro", q -> pickMovementEnd(q, false));
        on(svc, "PrintEtichetteSV", q -> {
            if (rows("stampanti", "Printer", q.getOrDefault("Printer", "")).isEmpty()) {
                return retValue("1", "Stampante [" + q.getOrDefault("Printer", "") + "] non trovata.");
            }
            log("", q.getOrDefault("NumCopie", "") + " etichette per " + q.getOrDefault("CodCli", "") + " su " + q.get("Printer"));
            return retValue("0", "");
        });
    }

    int nextPickMovement = 7001;

    /** Sets a flag of a picking causale (GetCausaleSpt), as the company's administrator would. */
    public synchronized void setCausaleFlag(String causale, String flag, String value) {
        find("prelievo_causali", "CodiceCau", causale).put(flag, value);
    }

    /** An empty body: the app's "nothing" answer. */
    static Object empty() {
        return new StringBuilder();
    }

    static Map<String, Object> retValue(String retValue, String retDescr) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("RetValue", retValue);
        row.put("RetDescr", retDescr);
        return row;
    }

    @SuppressWarnings("unchecked")
    synchronized List<Map<String, Object>> rows(String table, String key, String value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object row : table(table)) {
            if (value.equalsIgnoreCase(String.valueOf(((Map<String, Object>) row).get(key)))) {
                rows.add((Map<String, Object>) row);
            }
        }
        return rows;
    }

    /** The rows of the list that a picking movement picks. */
    List<Map<String, Object>> pickRows(String movId) {
        Map<String, Object> movement = find("prelievo_movimenti", "MovId", movId);
        return movement == null ? List.of() : rows("prelievo_righe", "IdLista", String.valueOf(movement.get("IdLista")));
    }

    Map<String, Object> pickRow(String listId, String row) {
        for (Map<String, Object> r : rows("prelievo_righe", "IdLista", listId)) {
            if (r.get("NRiga").equals(row)) {
                return r;
            }
        }
        return null;
    }

    static double pickResidual(Map<String, Object> row) {
        return Double.parseDouble(String.valueOf(row.get("QtaMov"))) - Double.parseDouble(String.valueOf(row.get("QtaLetta")));
    }

    static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    Object pickListExists(Map<String, String> q) {
        Map<String, Object> list = find("prelievo_liste", "IdLista", q.getOrDefault("ListPrel", ""));
        if (list == null) {
            return retValue("1", "Lista di prelievo [" + q.getOrDefault("ListPrel", "") + "] non esistente.");
        }
        if ("C".equals(list.get("Stato"))) {
            return retValue("1", "Lista di prelievo [" + list.get("IdLista") + "] già evasa.");
        }
        Map<String, Object> answer = retValue("0", "");
        answer.put("Descrizione", list.get("RagSoc"));
        answer.put("Cliente", list.get("Destinatario"));
        return answer;
    }

    /** G_SPEM: the open lists, as movements to tick. */
    Object pickListsOpen(Map<String, String> q) {
        List<Object> rows = new ArrayList<>();
        for (Object o : table("prelievo_liste")) {
            Map<?, ?> list = (Map<?, ?>) o;
            if ("C".equals(list.get("Stato"))) {
                continue;
            }
            Map<String, Object> movement = find("prelievo_movimenti", "IdLista", String.valueOf(list.get("IdLista")));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("IdMov", list.get("IdLista"));
            row.put("RifDoc", list.get("RagSoc"));
            row.put("DataRifDoc", "");
            row.put("UnitaDes", list.get("CodiceUnitaD"));
            row.put("FAperta", movement == null ? "0" : "1");
            row.put("HostName", movement == null ? "" : movement.get("HostName"));
            row.put("HostNameDescr", "");
            row.put("Fornitore", "");
            row.put("Destinazione", list.get("IndirizzoDest"));
            row.put("lptTipoLista", 0);
            row.put("tsfDescrizione", "Lista " + list.get("IdLista"));
            row.put("Righe", rows("prelievo_righe", "IdLista", String.valueOf(list.get("IdLista"))).size());
            rows.add(row);
        }
        return rows;
    }

    /** LisPreCompatta: one new list with the rows of the lists given (a-b-). */
    Object pickListsMerge(Map<String, String> q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> notes = new ArrayList<>();
        Map<String, Object> first = null;
        for (String id : q.getOrDefault("ListePrel", "").split("-")) {
            Map<String, Object> list = id.isEmpty() ? null : find("prelievo_liste", "IdLista", id);
            if (list == null) {
                return Map.of("NewLspId", "", "RetDescr", "Lista di prelievo [" + id + "] non esistente.");
            }
            first = first == null ? list : first;
            rows.addAll(rows("prelievo_righe", "IdLista", id));
            notes.addAll(rows("prelievo_note", "IdLista", id));
        }
        if (first == null) {
            return Map.of("NewLspId", "", "RetDescr", "Nessuna lista di prelievo.");
        }
        String newId = String.format("%09d", 900000000 + table("prelievo_liste").size());
        Map<String, Object> merged = new LinkedHashMap<>(first);
        merged.put("IdLista", newId);
        merged.put("Operatori", q.getOrDefault("OperatoriPrel", ""));
        table("prelievo_liste").add(merged);
        int n = 1;
        for (Map<String, Object> row : rows) {
            Map<String, Object> copy = new LinkedHashMap<>(row);
            copy.put("IdLista", newId);
            copy.put("NRiga", String.valueOf(n++));
            table("prelievo_righe").add(copy);
        }
        for (Map<String, Object> note : notes) {
            addRow("prelievo_note", Map.of("IdLista", newId, "mmnNota", note.get("mmnNota")));
        }
        log("", "Compattate le liste " + q.get("ListePrel") + " nella lista " + newId);
        return Map.of("NewLspId", newId, "RetDescr", "");
    }

    Map<String, Object> pickMovementHeader(Map<String, Object> movement) {
        Map<String, Object> list = find("prelievo_liste", "IdLista", String.valueOf(movement.get("IdLista")));
        double weight = 0;
        double pieces = 0;
        for (Map<String, Object> row : rows("prelievo_righe", "IdLista", String.valueOf(list.get("IdLista")))) {
            Map<String, Object> article = find("prelievo_articoli", "artCodice", String.valueOf(row.get("Articolo")));
            double quantity = Double.parseDouble(String.valueOf(row.get("QtaMov")));
            pieces += quantity;
            weight += quantity * (article == null ? 0 : Double.parseDouble(String.valueOf(article.get("Peso"))));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("MovId", movement.get("MovId"));
        answer.put("CodiceUnitaS", "");
        answer.put("TipoUnitaD", "C");
        answer.put("CodiceUnitaD", list.get("CodiceUnitaD"));
        answer.put("Destinatario", list.get("Destinatario"));
        answer.put("RagSoc", list.get("RagSoc"));
        answer.put("IndirizzoDest", list.get("IndirizzoDest"));
        answer.put("PesoTot", number(weight));
        answer.put("VolumeTot", "0");
        answer.put("PezziTot", number(pieces));
        return answer;
    }

    Object pickMovementCreate(Map<String, String> q) {
        Map<String, Object> list = find("prelievo_liste", "IdLista", q.getOrDefault("IdLisPre", ""));
        if (list == null) {
            Map<String, Object> answer = new LinkedHashMap<>();
            for (String key : List.of("MovId", "CodiceUnitaS", "TipoUnitaD", "CodiceUnitaD", "Destinatario", "RagSoc", "IndirizzoDest", "PesoTot", "VolumeTot", "PezziTot")) {
                answer.put(key, "");
            }
            answer.put("RetDescr", "Lista di prelievo [" + q.getOrDefault("IdLisPre", "") + "] non esistente.");
            return answer;
        }
        Map<String, Object> movement = new LinkedHashMap<>();
        movement.put("MovId", String.valueOf(nextPickMovement++));
        movement.put("IdLista", list.get("IdLista"));
        movement.put("Causale", q.getOrDefault("Causale", ""));
        movement.put("HostName", "");
        movement.put("Operatore", "");
        movement.put("Stato", "0");
        movement.put("Pallet", "301");
        table("prelievo_movimenti").add(movement);
        log("", "Creato movimento " + movement.get("MovId") + " per la lista " + list.get("IdLista"));
        Map<String, Object> answer = pickMovementHeader(movement);
        answer.put("RetDescr", "");
        return answer;
    }

    /** SalvaMelmetro closes the list as picked; ChiudiMelmetro drops the checks. Both free the movement. */
    Object pickMovementEnd(Map<String, String> q, boolean save) {
        Map<String, Object> movement = find("prelievo_movimenti", "MovId", q.getOrDefault("IdMov", ""));
        if (movement == null) {
            return retValue("1", "Movimento [" + q.getOrDefault("IdMov", "") + "] non trovato.");
        }
        Map<String, Object> list = find("prelievo_liste", "IdLista", String.valueOf(movement.get("IdLista")));
        for (Map<String, Object> row : pickRows(q.get("IdMov"))) {
            if (!save) {
                row.put("QtaLetta", "0");
            }
        }
        if (save) {
            list.put("Stato", "C");
        }
        table("prelievo_movimenti").remove(movement);
        log("", (save ? "Salvata lista " : "Azzerata lista ") + list.get("IdLista"));
        return retValue("0", "");
    }

    Object pickNotes(Map<String, String> q) {
        Map<String, Object> movement = find("prelievo_movimenti", "MovId", q.getOrDefault("IdMov", ""));
        List<Object> notes = new ArrayList<>();
        for (Map<String, Object> note : rows("prelievo_note", "IdLista", movement == null ? "" : String.valueOf(movement.get("IdLista")))) {
            notes.add(Map.of("mmnNota", note.get("mmnNota")));
        }
        return notes;
    }

    /** RicercaArticoli: by code, long code or barcode. */
    Object pickArticleSearch(Map<String, String> q) {
        String code = q.getOrDefault("Codice", "");
        List<Object> found = new ArrayList<>();
        for (Object o : table("prelievo_articoli")) {
            Map<?, ?> article = (Map<?, ?>) o;
            if (code.equalsIgnoreCase(String.valueOf(article.get("artCodice"))) || code.equalsIgnoreCase(String.valueOf(article.get("artCodLungo")))
                    || code.equalsIgnoreCase(String.valueOf(article.get("Barcode")))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("artCodLungo", article.get("artCodLungo"));
                row.put("artDescrizione", article.get("artDescrizione"));
                row.put("artCodice", article.get("artCodice"));
                row.put("Input", code);
                row.put("Quantita", "1");
                row.put("Altezza", "0");
                row.put("Lunghezza", "0");
                row.put("Profondita", "0");
                row.put("Peso", article.get("Peso"));
                row.put("QuantitaImb", "0");
                row.put("FLottoFor", article.get("FLottoFor"));
                row.put("Marchio", "");
                row.put("artUnitaImballo", article.get("artUnitaImballo"));
                row.put("sotCodice", "");
                found.add(row);
            }
        }
        return found;
    }

    /** GetArtInMelmetro: the rows of the article still to pick (or the one row asked for). */
    Object pickArticleRows(Map<String, String> q) {
        List<Map<String, Object>> listRows = pickRows(q.getOrDefault("IdMov", ""));
        double totalResidual = 0;
        double totalRead = 0;
        for (Map<String, Object> row : listRows) {
            if (row.get("Articolo").equals(q.getOrDefault("Articolo", ""))) {
                totalResidual += pickResidual(row);
                totalRead += Double.parseDouble(String.valueOf(row.get("QtaLetta")));
            }
        }
        Map<String, Object> article = find("prelievo_articoli", "artCodice", q.getOrDefault("Articolo", ""));
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> row : listRows) {
            // No chosen row comes as "null" (the app's unset field).
            String wanted = q.getOrDefault("NRiga", "").replace("null", "");
            if (!row.get("Articolo").equals(q.getOrDefault("Articolo", "")) || (!wanted.isEmpty() ? !wanted.equals(row.get("NRiga")) : pickResidual(row) <= 0)) {
                continue;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("IdMov", q.get("IdMov"));
            answer.put("NRiga", row.get("NRiga"));
            answer.put("QtaMov", row.get("QtaMov"));
            answer.put("ResiduoRiga", number(pickResidual(row)));
            answer.put("ResiduoTot", number(totalResidual));
            answer.put("QtaLetta", row.get("QtaLetta"));
            answer.put("CasellaResiduo", number(pickResidual(row)));
            answer.put("QtaNonEvasa", number(pickResidual(row)));
            answer.put("LettaTot", number(totalRead));
            answer.put("Giacenza", article == null ? "0" : article.get("Giacenza"));
            answer.put("Disponibilita", article == null ? "0" : article.get("Giacenza"));
            answer.put("Articolo", row.get("Articolo"));
            answer.put("sprMovId", q.get("IdMov"));
            answer.put("artUnitaImballo", article == null ? "1" : article.get("artUnitaImballo"));
            answer.put("uniDescrizione", article == null ? "" : article.get("uniDescrizione"));
            answer.put("artFQtaMinConf", "0");
            answer.put("Scaffale", row.get("Scaffale"));
            answer.put("ObbScaffale", "0");
            found.add(answer);
        }
        return found;
    }

    Object pickUpdate(Map<String, String> q) {
        Map<String, Object> movement = find("prelievo_movimenti", "MovId", q.getOrDefault("IdMov", ""));
        Map<String, Object> row = movement == null ? null : pickRow(String.valueOf(movement.get("IdLista")), q.getOrDefault("NRiga", ""));
        if (row == null) {
            return retValue("2", "Riga [" + q.getOrDefault("NRiga", "") + "] non trovata nel movimento.");
        }
        double quantity;
        try {
            quantity = Double.parseDouble(q.getOrDefault("Quantita", "").replace(',', '.'));
        } catch (NumberFormatException e) {
            return retValue("2", "Quantità non valida.");
        }
        row.put("QtaLetta", number(Double.parseDouble(String.valueOf(row.get("QtaLetta"))) + quantity));
        row.put("Pallet", q.getOrDefault("Pallet", ""));
        log("", "Prelevato articolo " + row.get("Articolo") + " riga " + row.get("NRiga") + " qta " + number(quantity));
        return retValue("0", "");
    }

    /** VisSpunte: Modo 0 every row, 1 still open, 2 picked, 3 rows with checks. */
    Object pickChecks(Map<String, String> q) {
        List<Object> found = new ArrayList<>();
        String mode = q.getOrDefault("Modo", "0");
        for (Map<String, Object> row : pickRows(q.getOrDefault("IdMov", ""))) {
            double residual = pickResidual(row);
            double read = Double.parseDouble(String.valueOf(row.get("QtaLetta")));
            if (mode.equals("1") && residual <= 0 || mode.equals("2") && residual > 0 || mode.equals("3") && read <= 0) {
                continue;
            }
            Map<String, Object> article = find("prelievo_articoli", "artCodice", String.valueOf(row.get("Articolo")));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("artCodice", row.get("Articolo"));
            answer.put("artMarchio", "");
            answer.put("CodArticolo", row.get("Articolo"));
            answer.put("Descrizione", article == null ? "" : article.get("artDescrizione"));
            answer.put("sprQtaMov", row.get("QtaMov"));
            answer.put("QtaLettaTot", row.get("QtaLetta"));
            answer.put("sprNRiga", row.get("NRiga"));
            answer.put("RifNMov", row.get("IdLista"));
            answer.put("ResiduoTot", number(residual));
            answer.put("sprFlagAgg", "");
            answer.put("mmrIdRifAux", "");
            answer.put("spdQuantita", row.get("QtaLetta"));
            answer.put("spdPallet", row.getOrDefault("Pallet", ""));
            answer.put("spdNColli", 0);
            answer.put("spdNProgressivo", "1");
            answer.put("QtaLettaTotArt", row.get("QtaLetta"));
            answer.put("asfCodice", row.get("Scaffale"));
            answer.put("asfDescrizione", "");
            answer.put("asfPrelievo", "");
            answer.put("lspIdRifAux", "");
            answer.put("artCodiceUnico", "");
            answer.put("mmrLottoTes", "");
            answer.put("lspPalletAtt", row.getOrDefault("NonPrelevato", "0"));
            found.add(answer);
        }
        return found;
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
