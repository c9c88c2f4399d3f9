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
        on("AndroidMelmetro.svc", "GetMagazziniList", q -> table("magazzini"));
        on("AndroidGWB.svc", "GetGwbArtMagazziniList", q -> table("magazzini"));
        on("AndroidMelmetro.svc", "GetParametri", q -> table("parametri"));
        on("AndroidMelmetro.svc", "CheckOperatore", this::checkOperatore);
        on("AndroidMelmetroVettori.svc", "CheckOperatore", this::checkOperatore);
        on("AndroidMelmetro.svc", "GetLicenza", q -> List.of(Map.of("ValRet", "N",
                "Descrizione", "Licenza non disponibile per il dispositivo " + q.getOrDefault("MacAddress", "").trim() + ".")));
        on("AndroidMelmetro.svc", "CheckIMEI", this::checkImei);
        on("AndroidMelmetro.svc", "GetLog", this::getLog);
        shared();
        picking();
        entrata();
        carichi();
        positioning();
        transfer();
        uscita();
        vettori();
        causali();
    }

    /**
     * Registers a call of one service (Android<Service>.svc, in any case), once: a method that several
     * procedures call answers each from what the request names.
     */
    void on(String service, String method, Function<Map<String, String>, Object> call) {
        if (methods.put(service.toLowerCase(Locale.ROOT) + "/" + method, call) != null) {
            throw new IllegalStateException("Registered twice: " + service + "/" + method);
        }
    }

    // ---- LISTA DI PRELIEVO ----

    void picking() {
        String svc = "AndroidMelmetroPrelievo.svc";
        on(svc, "GetCausaleSpt", q -> {
            // a picking causale, or positioning's
            Map<String, Object> causale = find("prelievo_causali", "CodiceCau", q.getOrDefault("Causale", ""));
            causale = causale == null ? find("pos_causalispt", "Causale", q.getOrDefault("Causale", "")) : causale;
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
            // the ticked lowerings come as their destination shelves (slaScaffale), "|"-joined
            int asked = 0;
            for (String shelf : ids(q.getOrDefault("id", ""))) {
                for (Map<String, Object> lowering : rows("prelievo_abbassamenti", "slaScaffale", shelf)) {
                    if (num(lowering.get("sltStatoAbbassamento")) == 0) {
                        lowering.put("sltStatoAbbassamento", 1);
                        log("", "Richiesto abbassamento " + lowering.get("sltId") + " di " + lowering.get("lspCodLungo") + " su " + shelf);
                        asked++;
                    }
                }
            }
            return asked == 0 ? retValue("1", "Nessun abbassamento da chiedere.") : retValue("0", "");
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
        on(svc, "GetListaImeiPrel", q -> {
            List<Object> imeis = new ArrayList<>();
            for (Map<String, Object> imei : rows("prelievo_imei", "MovId", q.getOrDefault("MovID", ""))) {
                if (imei.get("Riga").equals(q.getOrDefault("nRiga", ""))) {
                    imeis.add(Map.of("mmmId", imei.get("Imei"), "mmmImei", imei.get("Imei")));
                }
            }
            return imeis;
        });
        on(svc, "DeleteImei", q -> {
            if (!table("prelievo_imei").remove(find("prelievo_imei", "Imei", q.getOrDefault("limImei", "")))) {
                return result("1", "IMEI non trovato. [" + q.getOrDefault("limImei", "") + "]");
            }
            log("", "Cancellato IMEI " + q.get("limImei"));
            return result("0", "");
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
        on(svc, "ControllaKit", q -> {
            // the components of one kit must complete as many kits
            Map<Object, Object> kits = new HashMap<>();
            for (Map<String, Object> line : kits(pickRows(q.getOrDefault("IdMov", "")), "Articolo", "IdLista", "NRiga", "QtaLetta")) {
                if (!line.get("PadriCompleti").equals(kits.getOrDefault(line.get("mmrIDPadre"), line.get("PadriCompleti")))) {
                    return retValue("1", "Kit " + line.get("mmrCodLungoPadre") + " incompleto.");
                }
                kits.put(line.get("mmrIDPadre"), line.get("PadriCompleti"));
            }
            return retValue("0", "");
        });
        on(svc, "GetLottiDet", q -> {
            // the list's packed colli, and the pieces picked with no collo open ("000")
            List<Object> colli = new ArrayList<>();
            double single = 0;
            for (Map<String, Object> row : rows("prelievo_righe", "IdLista", q.getOrDefault("IdMov", ""))) {
                if (num(row.get("QtaLetta")) > 0 && "000".equals(row.get("Pallet"))) {
                    single += num(row.get("QtaLetta"));
                } else if (num(row.get("QtaLetta")) > 0 && !colli.contains(row.get("Pallet"))) {
                    colli.add(row.get("Pallet"));
                }
            }
            return List.of(Map.of("Conf", colli.size(), "Sing", (long) single));
        });
        on(svc, "saveCheckLog", q -> {
            Map<String, Object> movement = find("prelievo_movimenti", "MovId", q.getOrDefault("IdMov", ""));
            if (movement == null) {
                return retValue("1", "Movimento [" + q.getOrDefault("IdMov", "") + "] non trovato.");
            }
            log("", "Controllata lista " + movement.get("IdLista") + " da " + q.getOrDefault("Operatore", "") + ", prelevata da " + q.getOrDefault("OperatorePrel", ""));
            return retValue("0", "");
        });
        on(svc, "VerificaVettore", q -> {
            // per pallet of the list's picked rows, the carriers its rows go with
            Map<Object, List<Object>> carriers = new LinkedHashMap<>();
            for (Map<String, Object> row : rows("prelievo_righe", "IdLista", q.getOrDefault("ListaPrel", ""))) {
                if (num(row.get("QtaLetta")) > 0 && !"000".equals(row.get("Pallet"))) {
                    carriers.computeIfAbsent(row.get("Pallet"), k -> new ArrayList<>()).add(row.get("Vettore"));
                }
            }
            List<Object> pallets = new ArrayList<>();
            carriers.forEach((pallet, list) -> pallets.add(Map.of("Codice", pallet, "Conteggio", list.stream().distinct().count())));
            return pallets;
        });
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

    /** The {RetValue, RetDescr} object (not in an array). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> retValue(String retValue, String retDescr) {
        return (Map<String, Object>) result(retValue, retDescr).get(0);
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

    /**
     * The kit lines of a movement's rows: each row of a component (table kit: Padre, Figlio, Qta per
     * kit) whose kit has a row of the same movement, with how many kits its read quantity completes.
     */
    List<Map<String, Object>> kits(List<Map<String, Object>> rows, String article, String movement, String row, String read) {
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> child : rows) {
            for (Map<String, Object> kit : rows("kit", "Figlio", str(child.get(article)))) {
                for (Map<String, Object> parent : rows) {
                    if (str(kit.get("Padre")).equalsIgnoreCase(str(parent.get(article))) && parent.get(movement).equals(child.get(movement))) {
                        lines.add(Map.of("mmrIDFiglio", child.get(movement) + "/" + child.get(row), "mmrIDPadre", parent.get(movement) + "/" + parent.get(row),
                                "mmrCodLungoFiglio", child.get(article), "mmrCodLungoPadre", parent.get(article),
                                "PadriCompleti", String.valueOf((long) (num(child.get(read)) / num(kit.get("Qta"))))));
                    }
                }
            }
        }
        return lines;
    }

    static double pickResidual(Map<String, Object> row) {
        return Double.parseDouble(String.valueOf(row.get("QtaMov"))) - Double.parseDouble(String.valueOf(row.get("QtaLetta")));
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
        answer.put("PesoTot", qty(weight));
        answer.put("VolumeTot", "0");
        answer.put("PezziTot", qty(pieces));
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
            answer.put("ResiduoRiga", qty(pickResidual(row)));
            answer.put("ResiduoTot", qty(totalResidual));
            answer.put("QtaLetta", row.get("QtaLetta"));
            answer.put("CasellaResiduo", qty(pickResidual(row)));
            answer.put("QtaNonEvasa", qty(pickResidual(row)));
            answer.put("LettaTot", qty(totalRead));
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
        row.put("QtaLetta", qty(Double.parseDouble(String.valueOf(row.get("QtaLetta"))) + quantity));
        row.put("Pallet", q.getOrDefault("Pallet", ""));
        log("", "Prelevato articolo " + row.get("Articolo") + " riga " + row.get("NRiga") + " qta " + qty(quantity));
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
            answer.put("ResiduoTot", qty(residual));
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
        on("AndroidMelmetro.svc", "GetCarichi", this::entrataCarichi);
        on("AndroidMelmetro.svc", "GetRiepilogo", q -> entrataRiepilogo(q.getOrDefault("mmrMovId", "")));
        on("AndroidMelmetro.svc", "CheckImeiProc", this::entrataCheckImei);
        on("AndroidMelmetro.svc", "CheckArt", this::entrataCheckArt);
        on("AndroidMelmetro.svc", "InsertRiga", this::entrataInsertRiga);
        on("AndroidMelmetro.svc", "InsertImei", q -> entrataInsertImei(q.getOrDefault("MovID", ""), "", q));
        on("AndroidMelmetro.svc", "DeleteImei", this::entrataDeleteImei);
        on("AndroidMelmetro.svc", "GetListaImei", this::entrataListaImei);
        on("AndroidMelmetro.svc", "sp_PalmProc", q -> entrataSalva(q, "sp_PalmProc"));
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
        on("AndroidBackOrder.svc", "VerifyFornitore", q -> backOrderRighe(q.getOrDefault("CodFornitore", ""), q.getOrDefault("Magazzino", "")).isEmpty() ? 1 : 0);
        on("AndroidBackOrder.svc", "CheckArt", this::backOrderCheckArt);
        on("AndroidBackOrder.svc", "InsertRiga", this::backOrderInsertRiga);
        on("AndroidBackOrder.svc", "GetRiepilogo", this::backOrderRiepilogo);
        on("AndroidBackOrder.svc", "InsertImei", this::backOrderInsertImei);
        on("AndroidBackOrder.svc", "VerificaMelmetro", this::backOrderVerifica);
        on("AndroidBackOrder.svc", "CancelMelmetro", this::backOrderCancel);
    }

    /** The parties of a kind (TipoAnag) whose code starts with, or whose name holds, the text; none: the "? Inesistente" row. */
    Object unita(Map<String, String> q) {
        String text = q.getOrDefault("CodeOrName", "").toLowerCase(Locale.ROOT);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> f : rows("unita", "TipoAnag", q.getOrDefault("TipoAnag", ""))) {
            if (((String) f.get("Codice")).toLowerCase(Locale.ROOT).startsWith(text) || ((String) f.get("RagSoc")).toLowerCase(Locale.ROOT).contains(text)) {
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
    List<Object> entrataArticoli(Map<String, String> q) {
        String text = q.getOrDefault("TestoRic", "");
        boolean exact = text.startsWith("*");
        String code = exact ? text.substring(1) : text;
        Map<String, Object> alias = exact ? null : barcodeOwner(code);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> a : rowsOf("articoli")) {
            boolean match = code.equalsIgnoreCase((String) a.get("artCodice"))
                    || (!exact && code.equals(a.get("artCodLungo")))
                    || a == alias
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
            addStock(code, movement.get("CodMagazzino"), shelf.toUpperCase(Locale.ROOT), num(q.getOrDefault("Quantita", "0")));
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
        if (imei.isEmpty() || movement(movement.split(",")[0]) == null) {
            return List.of(Map.of("Result", "IMEI vuoto o nessun movimento."));
        }
        Map<String, Object> known = find("entrata_imei", "mmmImei", imei);
        if (known != null) {
            return List.of(Map.of("Result", "IMEI gi\u00e0 presente. [" + known.get("artCodice") + "]"));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("mmmId", nextId("entrata_imei", "mmmId", 1));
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

    /**
     * mmmImei "*" clears the article's IMEIs on the movements in mmmId. Else the IMEI tapped on the
     * IMEI screen (its row id and IMEI) goes from the list that showed it: goods in, back orders,
     * prebolle or new movements (the screen sends this call for each of them).
     */
    Object entrataDeleteImei(Map<String, String> q) {
        String id = q.getOrDefault("mmmId", "");
        String imei = q.getOrDefault("mmmImei", "");
        if ("*".equals(imei)) {
            List<String> ids = List.of(id.split(","));
            table("entrata_imei").removeIf(i -> ids.contains(String.valueOf(((Map<?, ?>) i).get("MovId")))
                    && q.getOrDefault("artCodice", "").equals(((Map<?, ?>) i).get("artCodice")));
            log(sessionOf(ids.get(0)), "Cancellati gli IMEI di " + q.getOrDefault("artCodice", "") + " [" + id + "]");
            return List.of(Map.of("Result", "0"));
        }
        boolean removed = false;
        for (String table : List.of("entrata_imei", "backorder_imei", "prebolle_imei", "creamov_imei")) {
            for (Map<String, Object> i : rowsOf(table)) {
                if (imei.equals(i.getOrDefault("mmmImei", i.get("Imei"))) && id.equals(String.valueOf(i.getOrDefault("mmmId", imei)))) {
                    removed = table(table).remove(i);
                }
            }
        }
        if (!removed) {
            return result("1", "IMEI non trovato. [" + imei + "]");
        }
        log("", "Cancellato IMEI " + imei);
        return result("0", "");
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
                addStock(code, movement(str(l.get("IdMov"))).get("CodMagazzino"), str(l.get("slaScaffale")), -num(l.get("slaQta")));
            }
        }
        table("entrata_carico_scaffali").removeIf(l -> ids.contains(String.valueOf(((Map<?, ?>) l).get("IdMov"))) && code.equals(((Map<?, ?>) l).get("slaArticolo")));
        entrataInsertRiga(Map.of("Mode", "2", "artCodice", code, "MovId", q.getOrDefault("IdMov", "")));
        return Map.of("RetValue", "0", "RetDescr", "");
    }

    /** The shelves of a warehouse whose code starts with the text or whose description holds it. */
    Object scaffali(String warehouse, String text) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> s : rows("scaffali", "Magazzino", warehouse)) {
            if (str(s.get("asfCodice")).toUpperCase(Locale.ROOT).startsWith(text.toUpperCase(Locale.ROOT))
                    || str(s.get("asfDescrizione")).toUpperCase(Locale.ROOT).contains(text.toUpperCase(Locale.ROOT))) {
                rows.add(pick(s, "asfCodice", "asfDescrizione"));
            }
        }
        return rows;
    }

    /** Adds (negative: takes) a quantity of an article to its stock with no lot on a shelf of a warehouse; a new shelf gets a location. */
    void addStock(String article, Object warehouse, String shelf, double quantity) {
        Map<String, Object> location = null;
        for (Map<String, Object> l : rows("locazioni", "lczArticolo", article)) {
            if (shelf.equalsIgnoreCase(str(l.get("lczScaffale"))) && warehouse.equals(l.get("Magazzino")) && str(l.get("lczLottoTes")).isEmpty()) {
                location = l;
            }
        }
        if (location == null) {
            location = new LinkedHashMap<>(Map.of("lczID", "L" + (table("locazioni").size() + 1), "Magazzino", warehouse, "lczScaffale", shelf,
                    "lczArticolo", article, "lczQtaDisp", "0", "lczCliente", "", "UltimaData", ""));
            table("locazioni").add(location);
        }
        location.put("lczQtaDisp", qty(num(location.get("lczQtaDisp")) + quantity));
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

    /** A copy of a table of the store (its rows themselves), as the tests read it after a write. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> rowsOf(String name) {
        return new ArrayList<>((List<Map<String, Object>>) (List<?>) table(name));
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, row.getOrDefault(key, ""));
        }
        return out;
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
        on("AndroidMelmetroEntrataLocazioni.svc", "GetEleCausaliSpt_MT", this::carichiCausaliMT);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetEleCausaliSpt", this::carichiCausali);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetCausaleSptLocazioni", this::carichiCausale);
        on("AndroidMelmetroEntrataLocazioni.svc", "OrderByInterroga", q -> Map.of("NroOrderOut", q.getOrDefault("NroOrderIn", ""),
                "OrderByClause", q.getOrDefault("NroOrderIn", "").equals("2") ? "artCodice" : "mmrNRiga"));
        // the movements of the causale named; a picking causale's are its open lists
        on("AndroidMelmetroEntrataLocazioni.svc", "GetListaMovimenti", q -> find("prelievo_causali", "CodiceCau", q.getOrDefault("CausaleGruppo", "")) != null
                ? pickListsOpen(q) : carichiMovimenti(q, q.getOrDefault("CodiceUnitaD", "")));
        on("AndroidMelmetroUscitaLotti.svc", "GetListaMovimenti", q -> carichiMovimenti(q, ""));
        on("AndroidMelmetroEntrataLocazioni.svc", "ContaConnessioni", this::carichiConnessioni);
        on("AndroidMelmetroEntrataLocazioni.svc", "InsSpunte", this::carichiInsSpunte);
        on("AndroidMelmetroEntrataLocazioni.svc", "AggiornaConnessioni", this::carichiAggiornaConnessioni);
        on("AndroidMelmetroEntrataLocazioni.svc", "IsMelmetroIniziata", q -> retValue(carichiRead(q, "IdMov") > 0 ? "1" : "0", ""));
        on("AndroidMelmetroEntrataLocazioni.svc", "IsMelmetroLocazioni", q -> retValue(carichiLocated(q) ? "1" : "0", ""));
        on("AndroidMelmetroEntrataLocazioni.svc", "GetNote", this::carichiNote);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetNoteMovimento", this::carichiNote);
        on("AndroidMelmetroEntrataLocazioni.svc", "SalvaMelmetroEntrataLocazioni", this::carichiSalva);
        on("AndroidMelmetroEntrataLocazioni.svc", "ChiudiMelmetro", this::carichiChiudi);
        on("AndroidMelmetroEntrataLocazioni.svc", "PrintEtichette", q -> {
            log(q.getOrDefault("Hostname", ""), "Stampa etichette movimenti " + q.getOrDefault("mmtMovId", "") + " su " + q.getOrDefault("Printer", ""));
            return retValue("0", "");
        });
        on("AndroidMelmetroEntrataLocazioni.svc", "IsMelmetroCompleta", q -> retValue(carichiDifferences(q).isEmpty() ? "0" : "1", ""));
        on("AndroidMelmetroEntrataLocazioni.svc", "IsMelmetroQtaMaggiori", q -> retValue(carichiDifferences(q).stream()
                .anyMatch(d -> ((Double) d.get("Differenza")) < 0) ? "1" : "0", ""));
        on("AndroidMelmetroEntrataLocazioni.svc", "GetDifferenze", q -> carichiDifferences(q));
        on("AndroidMelmetroEntrataLocazioni.svc", "RicercaArticoli", this::carichiRicercaArticoli);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetArtInMelmetro", this::carichiArtInMelmetro);
        on("AndroidMelmetroEntrataLocazioni.svc", "UpdSpunte", this::carichiUpdSpunte);
        on("AndroidMelmetroEntrataLocazioni.svc", "AggiornaLczArrivo", this::carichiLczArrivo);
        on("AndroidMelmetroEntrataLocazioni.svc", "AggiornaLczArrivoMulti", this::carichiLczArrivo);
        on("AndroidMelmetroEntrataLocazioni.svc", "UpdMisureArt", this::carichiMisure);
        // the movements named are these procedures' or goods in's
        on("AndroidMelmetroEntrataLocazioni.svc", "RemoveRowLoc", q -> carichiMovements(q) ? carichiRemoveRow(q) : entrataRemoveRowLoc(q));
        on("AndroidMelmetroEntrataLocazioni.svc", "GetLocazioni", q -> carichiMovements(q) ? carichiLocazioni(q) : entrataLocazioniCarico(q));
        on("AndroidMelmetroEntrataLocazioni.svc", "VisSpunte", this::carichiVisSpunte);
        on("AndroidMelmetroEntrataLocazioni.svc", "VisLczArrivo", this::carichiLczRows);
        on("AndroidMelmetroPrelievo.svc", "IsValidBarcode", q -> {
            String barcode = q.getOrDefault("Barcode", "");
            boolean ean = barcode.matches("[0-9]{8}|[0-9]{12,14}");
            return retValue(ean ? "0" : "1", ean ? "" : "Barcode non conforme.");
        });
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
            boolean packed = ids(q.getOrDefault("Movimenti", "")).stream().allMatch(id -> !rows("carichi_imballi", "Movimento", id).isEmpty());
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
                read += num(row.get("mmrQtaFStock"));
                complete &= num(row.get("mmrQtaFStock")) == num(row.get("mmrQuantita"));
            }
            return Map.of("RetValue", read == 0 ? "2" : complete ? "0" : "1", "RetDesc", "");
        });
        on("AndroidMelmetroPrebolle.svc", "ControllaKit", q -> kits(prebolleRows(q.getOrDefault("Movimenti", "")), "mmrArticolo", "mmrMovId", "mmrNRiga", "mmrQtaFStock"));
        on("AndroidMelmetroPrebolle.svc", "CheckPrebImei", q -> {
            for (Map<String, Object> row : prebolleRows(q.getOrDefault("MovID", ""))) {
                long imeis = table("prebolle_imei").stream().filter(i -> ((Map<?, ?>) i).get("artCodice").equals(row.get("mmrArticolo"))).count();
                if (List.of("1", "3").contains(String.valueOf(row.get("artImeiU"))) && imeis < num(row.get("mmrQtaFStock"))) {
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
        on("AndroidMelmetroPrebolle.svc", "GetListaImei", q -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> imei : rows("prebolle_imei", "artCodice", q.getOrDefault("artCodice", ""))) {
                if (ids(q.getOrDefault("mmrListID", "")).containsAll(ids(imei.get("MovID").toString()))) {
                    out.add(Map.of("mmmId", imei.get("Imei"), "mmmImei", imei.get("Imei")));
                }
            }
            return out;
        });
        on("AndroidMelmetroPrebolle.svc", "InsertImei", q -> {
            String imei = q.getOrDefault("NewImei", "");
            if (imei.isEmpty() || find("prebolle_imei", "Imei", imei) != null) {
                return List.of(Map.of("RetValue", "1", "RetDesc", "IMEI già inserito o non valido. [" + imei + "]"));
            }
            addRow("prebolle_imei", Map.of("Imei", imei, "artCodice", q.getOrDefault("artCodice", ""), "MovID", q.getOrDefault("MovID", "")));
            return List.of(Map.of("RetValue", "0", "RetDesc", ""));
        });
        // labels of these procedures' articles, or of goods in's
        on("AndroidMelmetro.svc", "InsertStampaEtichette", q -> {
            if (find("carichi_articoli", "artCodice", q.getOrDefault("artCodice", "")) == null) {
                return entrataStampa(q);
            }
            log("", "Stampa " + q.getOrDefault("Num", "") + " etichette articolo " + q.getOrDefault("artCodice", "") + " su " + q.getOrDefault("Stampante", ""));
            return result("0", "");
        });
    }

    /** These procedures' articles whose code starts with the text, or whose barcode it is. */
    List<Object> carichiArticoli(Map<String, String> q) {
        String text = q.getOrDefault("TestoRic", "").trim().toUpperCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> article : rowsOf("carichi_articoli")) {
            if (!text.isEmpty() && (article.get("artCodice").toString().toUpperCase(Locale.ROOT).startsWith(text) || text.equals(article.get("Barcode")))) {
                out.add(Map.of("artCodice", article.get("artCodice"), "artCodLungo", article.get("artCodLungo"), "artDescrizione", article.get("artDescrizione"),
                        "artCodCommerciale", article.get("artCodCommerciale"), "mchDescrizione", article.get("Marchio")));
            }
        }
        return out;
    }

    /** The rows (prebolle and lot exits) of the "|"-joined movements. */
    List<Map<String, Object>> prebolleRows(String movements) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids(movements)) {
            out.addAll(rows("prebolle_righe", "mmrMovId", id));
        }
        return out;
    }

    Map<String, Object> prebolleRiga(String movement, String row, String lot) {
        for (Map<String, Object> r : rows("prebolle_righe", "mmrMovId", movement)) {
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
        double quantity = num(q.get("Quantita"));
        if (row == null || quantity < 0 || quantity > num(row.get("mmrQuantita"))) {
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
                double total = num(row.get("mmrQtaFStock")) + num(q.get("Quantita"));
                if (total < 0 || total > num(row.get("mmrQuantita"))) {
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
            if (lots && num(row.get("mmrQtaFStock")) != num(row.get("mmrQuantita"))) {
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
        for (Map<String, Object> row : rows("carichi_imballi", "Movimento", q.getOrDefault("Movimento", ""))) {
            out.add(Map.of("mmiTipoImballo", row.get("Tipo"), "mmiNColli", row.get("NColli"), "mmiNResi", row.get("NResi"), "mmiPeso", row.get("Peso")));
        }
        return out;
    }

    /** Adds pieces (or returned pieces, Reso=1) of a packaging type to a movement, with their weight. */
    Object carichiAddImballo(Map<String, String> q) {
        String type = q.getOrDefault("CodiceImballo", "");
        String movement = q.getOrDefault("Movimento", "");
        double pieces = num(q.get("Quantita"));
        double weight = num(q.get("QuantitaPeso"));
        if (find("carichi_tipi_imballo", "tciCodice", type) == null || find("carichi_movimenti", "IdMov", movement) == null || pieces <= 0) {
            return retValue("1", "Imballo, movimento o quantità non validi.");
        }
        Map<String, Object> row = null;
        for (Map<String, Object> r : rows("carichi_imballi", "Movimento", movement)) {
            row = type.equals(r.get("Tipo")) ? r : row;
        }
        if (row == null) {
            row = new LinkedHashMap<>(Map.of("Movimento", movement, "Tipo", type, "NColli", "0", "NResi", "0", "Peso", "0"));
            table("carichi_imballi").add(row);
        }
        String count = "1".equals(q.get("Reso")) ? "NResi" : "NColli";
        row.put(count, String.valueOf((int) (num(row.get(count)) + pieces)));
        row.put("Peso", String.valueOf(num(row.get("Peso")) + ("1".equals(q.get("PesoTotale")) ? weight : weight * pieces)));
        log("", "Imballo " + type + " x" + (int) pieces + " su movimento " + movement);
        return retValue("0", "");
    }

    /** Removes one packaging type (or every one, with no code) from a movement. */
    Object carichiClearImballo(Map<String, String> q) {
        String type = q.getOrDefault("CodiceImballo", "");
        int removed = 0;
        for (Map<String, Object> row : rows("carichi_imballi", "Movimento", q.getOrDefault("Movimento", ""))) {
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
                return retValue("1", "Melmetro " + id + " non aperta su questo dispositivo.");
            }
        }
        if (carichiRead(q, "IdMov") <= 0) {
            return retValue("2", "Nessuna quantità letta: melmetro non salvata.");
        }
        for (String id : movs) {
            Map<String, Object> mov = find("carichi_movimenti", "IdMov", id);
            mov.put("Stato", "S");
            mov.put("FAperta", "0");
            log(host, "Melmetro salvata movimento " + id + " da " + q.getOrDefault("Operatore", ""));
        }
        return retValue("0", "");
    }

    /** Closes the check without saving: the reads are lost and the movements are free again. */
    Object carichiChiudi(Map<String, String> q) {
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            Map<String, Object> mov = find("carichi_movimenti", "IdMov", id);
            if (mov == null) {
                return retValue("1", "Movimento " + id + " non trovato.");
            }
            mov.put("FAperta", "0");
            mov.put("HostName", "");
            for (Map<String, Object> row : rows("carichi_righe", "IdMov", id)) {
                row.put("QtaLetta", "0");
                row.put("Scaffale", "");
                row.put("NColli", "0");
            }
            log(q.getOrDefault("HostName", ""), "Melmetro chiusa movimento " + id);
        }
        return retValue("0", "");
    }

    /** The rows whose read quantity differs from the moved one. */
    List<Map<String, Object>> carichiDifferences(Map<String, String> q) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : rows("carichi_righe", "IdMov", id)) {
                double moved = num(row.get("Quantita"));
                double read = num(row.get("QtaLetta"));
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
            for (Map<String, Object> row : rows("carichi_righe", "IdMov", id)) {
                if (article.equalsIgnoreCase(String.valueOf(row.get("artCodice")))) {
                    rows.add(row);
                    moved += num(row.get("Quantita"));
                    read += num(row.get("QtaLetta"));
                }
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("sprNRiga", row.get("NRiga"));
            item.put("spdNProgressivo", "1");
            item.put("ResiduoRiga", String.valueOf(num(row.get("Quantita")) - num(row.get("QtaLetta"))));
            item.put("ResiduoTot", String.valueOf(moved - read));
            item.put("QtaLettaTot", String.valueOf(read));
            item.put("QtaLettaTotArt", String.valueOf(read));
            item.putAll(giacenza(article, q.getOrDefault("CodMag", "")));
            item.put("TipoMatu", "0");
            out.add(item);
        }
        return out;
    }

    /** Adds the quantity read, and the parcels (NColli), to the article's row of the movements. */
    Object carichiUpdSpunte(Map<String, String> q) {
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : rows("carichi_righe", "IdMov", id)) {
                if (row.get("NRiga").equals(q.getOrDefault("NRiga", "")) && row.get("artCodice").toString().equalsIgnoreCase(q.getOrDefault("Articolo", ""))) {
                    row.put("QtaLetta", String.valueOf(num(row.get("QtaLetta")) + num(q.get("Quantita"))));
                    row.put("NColli", String.valueOf((long) (num(row.get("NColli")) + num(q.get("NColli")))));
                    log(find("carichi_movimenti", "IdMov", id).get("HostName").toString(), "Letto articolo " + row.get("artCodice") + " qta " + q.get("Quantita"));
                    return retValue("0", "");
                }
            }
        }
        return retValue("1", "Riga non trovata.");
    }

    /** Places the article's arrival on a shelf. */
    Object carichiLczArrivo(Map<String, String> q) {
        String shelf = q.getOrDefault("ScaffaleArrivo", "");
        if (find("scaffali", "asfCodice", shelf) == null) {
            return retValue("1", "Scaffale " + shelf + " inesistente.");
        }
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : rows("carichi_righe", "IdMov", id)) {
                if (row.get("artCodice").toString().equalsIgnoreCase(q.getOrDefault("Articolo", ""))) {
                    row.put("Scaffale", shelf);
                    return retValue("0", "");
                }
            }
        }
        return retValue("1", "Articolo non presente nella melmetro.");
    }

    Object carichiMisure(Map<String, String> q) {
        Map<String, Object> article = find("carichi_articoli", "artCodice", q.getOrDefault("Articolo", ""));
        if (article == null) {
            return retValue("1", "Articolo non trovato.");
        }
        article.put("Altezza", q.getOrDefault("HLordaM", "0"));
        article.put("Profondita", q.getOrDefault("LLordaM", "0"));
        article.put("Lunghezza", q.getOrDefault("PLordaM", "0"));
        article.put("Peso", q.getOrDefault("PesoLordo", "0"));
        return retValue("0", "");
    }

    /** Whether the movements a call names (IdMov) are of these procedures. */
    boolean carichiMovements(Map<String, String> q) {
        return ids(q.getOrDefault("IdMov", "")).stream().anyMatch(id -> find("carichi_movimenti", "IdMov", id) != null);
    }

    /** Resets the reads of an article (of one shelf, when given). */
    Object carichiRemoveRow(Map<String, String> q) {
        int found = 0;
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : rows("carichi_righe", "IdMov", id)) {
                if (row.get("artCodice").toString().equalsIgnoreCase(q.getOrDefault("ArtCodice", ""))
                        && (q.getOrDefault("Riga", "").isEmpty() || q.get("Riga").equals(row.get("Scaffale")))) {
                    row.put("QtaLetta", "0");
                    row.put("Scaffale", "");
                    row.put("NColli", "0");
                    found++;
                }
            }
        }
        return found == 0 ? retValue("1", "Nessuna lettura da cancellare.") : retValue("0", "");
    }

    /** The checked rows: Modo 0 every row, 1 the rows still to read, 2 the rows read. */
    Object carichiVisSpunte(Map<String, String> q) {
        String mode = q.getOrDefault("Modo", "0");
        List<Object> out = new ArrayList<>();
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : rows("carichi_righe", "IdMov", id)) {
                double moved = num(row.get("Quantita"));
                double read = num(row.get("QtaLetta"));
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
                item.put("spdNColli", String.valueOf((long) num(row.get("NColli"))));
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
            for (Map<String, Object> row : rows("carichi_righe", "IdMov", id)) {
                if (!String.valueOf(row.getOrDefault("Scaffale", "")).isEmpty()) {
                    out.add(Map.of("slaScaffale", row.get("Scaffale"), "artCodice", row.get("artCodice"), "artCodLungo", row.get("artCodice"),
                            "slaQta", row.get("QtaLetta"), "slaMmtId", id));
                }
            }
        }
        return out;
    }

    /** The shelves the movements' rows of an article were placed on, with what was read. */
    Object carichiLocazioni(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : rows("carichi_righe", "IdMov", id)) {
                if (row.get("artCodice").toString().equalsIgnoreCase(q.getOrDefault("artCodice", "")) && !str(row.get("Scaffale")).isEmpty()) {
                    out.add(Map.of("artCodice", row.get("artCodice"), "lczScaffale", row.get("Scaffale"), "lczQtaDisp", row.get("QtaLetta")));
                }
            }
        }
        return out;
    }

    /** Links a barcode to an article of these procedures, unless it already names one. */
    Object carichiInsertAlias(Map<String, String> q) {
        String barcode = q.getOrDefault("Barcode", "");
        if (find("carichi_alias", "Barcode", barcode) != null || find("carichi_articoli", "Barcode", barcode) != null) {
            return result("1", "Barcode già abbinato.");
        }
        addRow("carichi_alias", Map.of("Barcode", barcode, "artCodice", q.get("artCodice")));
        log("", "Barcode " + barcode + " abbinato ad articolo " + q.get("artCodice"));
        return result("0", "");
    }

    /** The movement ids of a call: "|"- or ","-joined, a trailing separator ignored. */
    static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        for (String id : joined.split("[,|]")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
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
                for (Map<String, Object> mov : rows("carichi_movimenti", "Causale", String.valueOf(causale.get("CodiceCau")))) {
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

    /** Movements of a causale still to check ("%" or "" = every one), filtered by warehouse and party. */
    Object carichiMovimenti(Map<String, String> q, String party) {
        String movId = q.getOrDefault("MovId", "");
        String warehouse = q.getOrDefault("CodiceUnitaS", "");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> mov : rows("carichi_movimenti", "Causale", q.getOrDefault("CausaleGruppo", ""))) {
            if (!"".equals(mov.get("Stato")) || !(movId.isEmpty() || movId.equals("%") || movId.equals(mov.get("IdMov")))
                    || !(warehouse.isEmpty() || warehouse.equals(mov.get("CodiceUnitaS"))) || !(party.isEmpty() || party.equals(mov.get("mmtCodiceUnitaD")))) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : List.of("IdMov", "RifDoc", "DataRifDoc", "UnitaDes", "FAperta", "HostName", "HostNameDescr", "Fornitore",
                    "Destinazione", "mmtCodiceUnitaD", "tsfDescrizione")) {
                row.put(key, mov.getOrDefault(key, ""));
            }
            row.put("Righe", mov.containsKey("Righe") ? mov.get("Righe") : rows("carichi_righe", "IdMov", mov.get("IdMov").toString()).size());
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
                return retValue("1", "Movimento " + id + " non disponibile.");
            }
        }
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            Map<String, Object> mov = find("carichi_movimenti", "IdMov", id);
            mov.put("FAperta", "1");
            mov.put("HostName", q.getOrDefault("HostName", ""));
            log(q.getOrDefault("HostName", ""), "Inizio melmetro movimento " + id);
        }
        return retValue("0", "");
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
        return found == 0 ? retValue("1", "Movimento non trovato.") : retValue("0", "");
    }

    /** Sum of the quantities read on the movements' rows. */
    double carichiRead(Map<String, String> q, String key) {
        double read = 0;
        for (String id : ids(q.getOrDefault(key, ""))) {
            for (Map<String, Object> row : rows("carichi_righe", "IdMov", id)) {
                read += Double.parseDouble(String.valueOf(row.getOrDefault("QtaLetta", "0")));
            }
        }
        return read;
    }

    /** Whether the movements' reads were placed on a shelf (carico e posizionamento). */
    boolean carichiLocated(Map<String, String> q) {
        for (String id : ids(q.getOrDefault("IdMov", ""))) {
            for (Map<String, Object> row : rows("carichi_righe", "IdMov", id)) {
                if (!String.valueOf(row.getOrDefault("Scaffale", "")).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- POSIZIONAMENTO, LOCAZIONE DA ART. ----

    void positioning() {
        String svc = "AndroidMelmetroRiposizionamento.svc";
        on(svc, "GetTipiRicercaArticolo", q -> table("pos_tipiricerca"));
        on(svc, "ContaConnessioni", this::contaConnessioni);
        on(svc, "AggiornaConnessioni", this::aggiornaConnessioni);
        on(svc, "GetListaPosizionamenti", this::listaPosizionamenti);
        on(svc, "AcceptAbbassamento", this::acceptAbbassamento);
        on(svc, "SospendiAbbassamento", q -> setStato(q.getOrDefault("IdMov", ""), "S", "Posizionamento sospeso"));
        on(svc, "RicercaLocazione", q -> scaffali(q.getOrDefault("CodiceUnitaS", ""), q.getOrDefault("Locazione", "")));
        on(svc, "RicercaArticoli", this::ricercaArticoli);
        on(svc, "RicercaLotto", this::ricercaLotto);
        on(svc, "GetArtInLocazione", this::artInLocazione);
        on(svc, "AggLczPartenza", this::aggLczPartenza);
        on(svc, "GetArtInLczPartenza", this::artInLczPartenza);
        on(svc, "AggLczArrivo", this::aggLczArrivo);
        on(svc, "VisLczPartenza", this::visLczPartenza);
        on(svc, "VisLczArrivo", q -> rows("pos_arrivi", "IdMov", q.getOrDefault("IdMov", "")));
        on(svc, "VrfDispLczPartenza", this::vrfDispLczPartenza);
        on(svc, "IsMassivoCompleto", this::massivoCompleto);
        on(svc, "SalvaMelmetroRiposizionamento", this::salvaPosizionamento);
        on(svc, "ChiudiMelmetro", this::chiudiPosizionamento);
        on(svc, "GetListaPosizionamentiZero", this::locazioniZero);
        on(svc, "GetAltriDatiArticolo", this::altriDati);
        on(svc, "GetAltriDatiCliente", this::altriDati);
        on(svc, "GetAltriDatiExtended", this::altriDati);
        on("AndroidMelmetroPrelievo.svc", "CheckAbbassamenti", this::checkAbbassamenti);
        on("AndroidMelmetroEntrataLocazioni.svc", "SearchLotto", this::searchLotto);
    }

    static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    static double num(Object value) {
        try {
            return Double.parseDouble(str(value).trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String qty(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** The host's connection: busy in another procedure refuses; an open positioning is named. */
    Object contaConnessioni(Map<String, String> q) {
        String host = q.getOrDefault("HostName", "");
        Map<String, Object> connection = find("pos_connessioni", "HostName", host);
        if (connection != null && !"P".equals(connection.get("Tipo"))) {
            return retValue("1", "Dispositivo già connesso alla sessione [" + connection.get("IdMov") + "] di un'altra procedura.");
        }
        for (Map<String, Object> mov : rows("pos_movimenti", "Hostname", host)) {
            if ("A".equals(mov.get("Stato"))) {
                return retValue("0", str(mov.get("IdMov")));
            }
        }
        return retValue("0", "");
    }

    Object aggiornaConnessioni(Map<String, String> q) {
        String host = q.getOrDefault("HostName", "");
        Map<String, Object> connection = find("pos_connessioni", "HostName", host);
        if (connection == null) {
            connection = new LinkedHashMap<>();
            connection.put("HostName", host);
            table("pos_connessioni").add(connection);
        }
        connection.put("IdMov", q.getOrDefault("IdMov", ""));
        connection.put("Stato", q.getOrDefault("Stato", "0"));
        connection.put("Tipo", q.getOrDefault("Tipo", ""));
        return retValue("0", q.getOrDefault("IdMov", ""));
    }

    /** Open and suspended positionings of the warehouse: the operator's own and the lowerings nobody took. */
    Object listaPosizionamenti(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> mov : rows("pos_movimenti", "Magazzino", q.getOrDefault("Magazzino", ""))) {
            boolean free = "1".equals(mov.get("sltFAbbassamento")) && str(mov.get("Operatore")).isEmpty();
            if (!"C".equals(mov.get("Stato")) && (free || str(mov.get("Operatore")).equalsIgnoreCase(q.getOrDefault("Operatore", "")))) {
                out.add(mov);
            }
        }
        return out;
    }

    /** "1" while a lowering waits for an operator to accept it. */
    Object checkAbbassamenti(Map<String, String> q) {
        for (Map<String, Object> mov : rows("pos_movimenti", "sltFAbbassamento", "1")) {
            if (!"C".equals(mov.get("Stato")) && str(mov.get("Operatore")).isEmpty() && !"1".equals(mov.get("Accettato"))) {
                return retValue("1", "Abbassamenti da effettuare");
            }
        }
        return retValue("0", "");
    }

    Object acceptAbbassamento(Map<String, String> q) {
        Map<String, Object> mov = find("pos_movimenti", "IdMov", q.getOrDefault("IdMov", ""));
        if (mov == null) {
            return retValue("1", "Abbassamento non trovato [" + q.getOrDefault("IdMov", "") + "]");
        }
        mov.put("Stato", "A");
        mov.put("Accettato", "1");
        log(str(mov.get("IdMov")), "Accettato abbassamento");
        return retValue("0", "");
    }

    Object setStato(String idMov, String stato, String text) {
        Map<String, Object> mov = find("pos_movimenti", "IdMov", idMov);
        if (mov == null) {
            return retValue("1", "Posizionamento non trovato [" + idMov + "]");
        }
        mov.put("Stato", stato);
        log(idMov, text);
        return retValue("0", idMov);
    }

    /** Articles whose code, long code or barcode is the text, else those whose code or description holds it. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> matchArticles(String text) {
        List<Map<String, Object>> exact = new ArrayList<>();
        List<Map<String, Object>> partial = new ArrayList<>();
        String t = text.trim().toUpperCase(Locale.ROOT);
        for (Object o : table("articoli")) {
            Map<String, Object> art = (Map<String, Object>) o;
            if (t.isEmpty()) {
                continue;
            }
            if (t.equalsIgnoreCase(str(art.get("artCodice"))) || t.equalsIgnoreCase(str(art.get("artCodLungo"))) || ((List<Object>) art.getOrDefault("Barcode", List.of())).contains(t)) {
                exact.add(art);
            } else if (str(art.get("artCodLungo")).toUpperCase(Locale.ROOT).contains(t) || str(art.get("artDescrizione")).toUpperCase(Locale.ROOT).contains(t)) {
                partial.add(art);
            }
        }
        return exact.isEmpty() ? partial : exact;
    }

    Object ricercaArticoli(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> art : matchArticles(q.getOrDefault("Codice", ""))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("artCodLungo", art.get("artCodLungo"));
            row.put("artDescrizione", art.get("artDescrizione"));
            row.put("artCodice", art.get("artCodice"));
            row.put("Input", q.getOrDefault("Codice", ""));
            row.put("Quantita", "0");
            for (String key : new String[]{"Altezza", "Lunghezza", "Profondita", "Peso"}) {
                row.put(key, "0");
            }
            row.put("QuantitaImb", str(art.getOrDefault("QuantitaImb", "0")));
            row.put("FLottoFor", "0");
            row.put("Marchio", str(art.get("Marchio")));
            row.put("artUnitaImballo", str(art.getOrDefault("QuantitaImb", "0")));
            out.add(row);
        }
        return out;
    }

    /** The article of a lot stocked in the warehouse. */
    Object ricercaLotto(Map<String, String> q) {
        for (Map<String, Object> lcz : rows("locazioni", "lczLottoTes", q.getOrDefault("Lotto", ""))) {
            if (str(lcz.get("Magazzino")).equals(q.getOrDefault("Magazzino", ""))) {
                return retValue("0", str(article(lcz.get("lczArticolo")).get("artCodLungo")));
            }
        }
        return retValue("1", "Lotto non trovato in magazzino [" + q.getOrDefault("Lotto", "") + "]");
    }

    Map<String, Object> article(Object code) {
        Map<String, Object> art = find("articoli", "artCodice", str(code));
        return art == null ? new LinkedHashMap<>() : art;
    }

    /** Stock rows at a shelf (and of an article, and one location id, when given), with what is available. */
    Object artInLocazione(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> lcz : rows("locazioni", "Magazzino", q.getOrDefault("CodiceUnitaS", ""))) {
            if (!str(lcz.get("lczScaffale")).equalsIgnoreCase(q.getOrDefault("Scaffale", ""))
                    || (!q.getOrDefault("Articolo", "").isEmpty() && !str(lcz.get("lczArticolo")).equalsIgnoreCase(q.get("Articolo")))
                    || (!q.getOrDefault("lczId", "").isEmpty() && !str(lcz.get("lczID")).equalsIgnoreCase(q.get("lczId")))
                    || num(lcz.get("lczQtaDisp")) <= 0) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>(lcz);
            row.put("artCodLungo", article(lcz.get("lczArticolo")).get("artCodLungo"));
            row.put("artDescrizione", article(lcz.get("lczArticolo")).get("artDescrizione"));
            Map<String, Object> shelf = find("scaffali", "asfCodice", str(lcz.get("lczScaffale")));
            row.put("asfDescrizione", shelf == null ? "" : shelf.get("asfDescrizione"));
            out.add(row);
        }
        return out;
    }

    /** A pick: opens the movement when it has no id yet, lowers the stock at the location. */
    Object aggLczPartenza(Map<String, String> q) {
        Map<String, Object> lcz = find("locazioni", "lczID", q.getOrDefault("IdLczPartenza", ""));
        double quantity = num(q.get("Quantita"));
        if (lcz == null) {
            return retValue("1", "Locazione di partenza non trovata [" + q.getOrDefault("IdLczPartenza", "") + "]");
        }
        if (quantity <= 0 || quantity > num(lcz.get("lczQtaDisp"))) {
            return retValue("1", "Quantità non disponibile in locazione [" + q.getOrDefault("Quantita", "") + "]");
        }
        String idMov = q.getOrDefault("IdMov", "");
        Map<String, Object> mov = find("pos_movimenti", "IdMov", idMov);
        if (mov == null) {
            idMov = "P" + (table("pos_movimenti").size() + 1);
            mov = new LinkedHashMap<>();
            mov.put("IdMov", idMov);
            mov.put("Magazzino", lcz.get("Magazzino"));
            mov.put("Operatore", q.getOrDefault("Operatore", ""));
            mov.put("Hostname", q.getOrDefault("Hostname", ""));
            mov.put("HostnameDescr", q.getOrDefault("Hostname", ""));
            mov.put("Stato", "A");
            mov.put("sltFAbbassamento", "0");
            mov.put("sltFMassivo", "0");
            table("pos_movimenti").add(mov);
        }
        lcz.put("lczQtaDisp", qty(num(lcz.get("lczQtaDisp")) - quantity));
        Map<String, Object> pick = new LinkedHashMap<>();
        pick.put("slpID", String.valueOf(table("pos_prelievi").size() + 1));
        pick.put("IdMov", idMov);
        pick.put("lczId", lcz.get("lczID"));
        pick.put("Qta", qty(quantity));
        pick.put("QtaResidua", qty(quantity));
        table("pos_prelievi").add(pick);
        log(idMov, "Prelievo articolo " + lcz.get("lczArticolo") + " da scaffale " + lcz.get("lczScaffale") + " qta " + qty(quantity));
        return retValue("0", idMov);
    }

    /** A pick of the movement as a list row, with the data of its start location. */
    Map<String, Object> pickRow(Map<String, Object> pick) {
        Map<String, Object> lcz = find("locazioni", "lczID", str(pick.get("lczId")));
        Map<String, Object> row = new LinkedHashMap<>(lcz == null ? Map.of() : lcz);
        Map<String, Object> art = article(row.get("lczArticolo"));
        row.put("slpID", pick.get("slpID"));
        row.put("slpLczId", pick.get("slpID"));
        row.put("lczId", pick.get("lczId"));
        row.put("artCodice", art.get("artCodice"));
        row.put("artCodLungo", art.get("artCodLungo"));
        row.put("artDescrizione", art.get("artDescrizione"));
        row.put("lczDescrizione", art.get("artDescrizione"));
        row.put("QtaResidua", pick.get("QtaResidua"));
        row.put("lczQtaDisp", pick.get("QtaResidua"));
        return row;
    }

    /** Picks of the movement: T all, R those put away in part or whole, S those with goods still to put away. */
    Object visLczPartenza(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        String mode = q.getOrDefault("Mode", "T");
        for (Map<String, Object> pick : rows("pos_prelievi", "IdMov", q.getOrDefault("IdMov", ""))) {
            double residual = num(pick.get("QtaResidua"));
            if (mode.equals("T") || (mode.equals("S") && residual > 0) || (mode.equals("R") && residual < num(pick.get("Qta")))) {
                out.add(pickRow(pick));
            }
        }
        return out;
    }

    /** Picks of the movement still to put away, of an article (and one pick, when given). */
    Object artInLczPartenza(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> pick : rows("pos_prelievi", "IdMov", q.getOrDefault("IdMov", ""))) {
            Map<String, Object> row = pickRow(pick);
            if (num(pick.get("QtaResidua")) > 0 && str(row.get("lczArticolo")).equalsIgnoreCase(q.getOrDefault("Articolo", ""))
                    && (q.getOrDefault("lczId", "").isEmpty() || q.get("lczId").equals(pick.get("slpID")))) {
                out.add(row);
            }
        }
        return out;
    }

    /** A put-away: lowers what is left of the pick and adds the goods to the destination shelf. */
    Object aggLczArrivo(Map<String, String> q) {
        Map<String, Object> pick = find("pos_prelievi", "slpID", q.getOrDefault("LczParId", ""));
        double quantity = num(q.get("Quantita"));
        if (pick == null || !str(pick.get("IdMov")).equals(q.getOrDefault("IdMov", ""))) {
            return retValue("1", "Prelievo non trovato [" + q.getOrDefault("LczParId", "") + "]");
        }
        if (quantity <= 0 || quantity > num(pick.get("QtaResidua"))) {
            return retValue("1", "Quantità maggiore del residuo [" + q.getOrDefault("Quantita", "") + "]");
        }
        Map<String, Object> start = find("locazioni", "lczID", str(pick.get("lczId")));
        String shelf = q.getOrDefault("Scaffale", "");
        pick.put("QtaResidua", qty(num(pick.get("QtaResidua")) - quantity));
        Map<String, Object> target = null;
        for (Map<String, Object> lcz : rows("locazioni", "lczScaffale", shelf)) {
            if (str(lcz.get("lczArticolo")).equals(str(start.get("lczArticolo"))) && str(lcz.get("lczLottoTes")).equals(q.getOrDefault("LottoTes", ""))) {
                target = lcz;
            }
        }
        if (target == null) {
            target = new LinkedHashMap<>(start);
            target.put("lczID", "L" + (table("locazioni").size() + 1));
            target.put("lczScaffale", shelf);
            target.put("lczQtaDisp", "0");
            table("locazioni").add(target);
        }
        target.put("lczQtaDisp", qty(num(target.get("lczQtaDisp")) + quantity));
        Map<String, Object> row = pickRow(pick);
        row.put("IdMov", pick.get("IdMov"));
        row.put("slaLczParId", pick.get("slpID"));
        row.put("lczScaffale", shelf);
        row.put("lczId", target.get("lczID"));
        row.put("QtaResidua", qty(quantity));
        table("pos_arrivi").add(row);
        log(str(pick.get("IdMov")), "Riposto articolo " + start.get("lczArticolo") + " da scaffale " + start.get("lczScaffale") + " a scaffale " + shelf + " qta " + qty(quantity));
        return retValue("0", "");
    }

    Object massivoCompleto(Map<String, String> q) {
        Map<String, Object> mov = find("pos_movimenti", "IdMov", q.getOrDefault("IdMassivo", ""));
        return retValue(mov != null && "1".equals(mov.get("MassivoIncompleto")) ? "1" : "0", "");
    }

    /** Saves the movement: refused while the goods picked are not all put away; then it is closed. */
    Object salvaPosizionamento(Map<String, String> q) {
        String idMov = q.getOrDefault("IdMov", "");
        Map<String, Object> mov = find("pos_movimenti", "IdMov", idMov);
        if (mov == null || "C".equals(mov.get("Stato"))) {
            return retValue("1", "Posizionamento non trovato [" + idMov + "]");
        }
        if (rows("pos_arrivi", "IdMov", idMov).isEmpty()) {
            return retValue("1", "Nessun articolo riposto nel posizionamento [" + idMov + "]");
        }
        table("pos_connessioni").removeIf(c -> idMov.equals(((Map<?, ?>) c).get("IdMov")));
        return setStato(idMov, "C", "Salvataggio posizionamento da operatore " + q.getOrDefault("Operatore", ""));
    }

    /** Closes the movement without saving: the goods still picked go back to their locations. */
    Object chiudiPosizionamento(Map<String, String> q) {
        String idMov = q.getOrDefault("IdMov", "");
        for (Map<String, Object> pick : rows("pos_prelievi", "IdMov", idMov)) {
            Map<String, Object> lcz = find("locazioni", "lczID", str(pick.get("lczId")));
            lcz.put("lczQtaDisp", qty(num(lcz.get("lczQtaDisp")) + num(pick.get("QtaResidua"))));
            pick.put("QtaResidua", "0");
        }
        table("pos_connessioni").removeIf(c -> idMov.equals(((Map<?, ?>) c).get("IdMov")));
        return setStato(idMov, "C", "Chiusura posizionamento");
    }

    /** Shelves of the warehouse with nothing left on them. */
    Object locazioniZero(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> shelf : rows("scaffali", "Magazzino", q.getOrDefault("Magazzino", ""))) {
            double total = 0;
            for (Map<String, Object> lcz : rows("locazioni", "lczScaffale", str(shelf.get("asfCodice")))) {
                total += num(lcz.get("lczQtaDisp"));
            }
            if (total <= 0) {
                out.add(new LinkedHashMap<>(Map.of("Scaffale", shelf.get("asfCodice"), "asfDescrizione", shelf.get("asfDescrizione"), "Qta", "0")));
            }
        }
        return out;
    }

    /** Where an article is stocked: shelf and quantity, with lot, client and last date. */
    Object altriDati(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> lcz : stocked(q.getOrDefault("Articolo", ""), q.getOrDefault("CodiceUnitaS", ""))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("Scaffale", lcz.get("lczScaffale"));
            row.put("Qta", lcz.get("lczQtaDisp"));
            row.put("LottoTes", str(lcz.get("lczLottoTes")));
            row.put("LottoFor", str(lcz.get("lczLottoFor")));
            row.put("lczCliente", str(lcz.get("claRagSoc1")));
            row.put("UltimaData", str(lcz.get("UltimaData")));
            out.add(row);
        }
        return out;
    }

    /**
     * The picks whose start location has gone below zero since (the stock was taken at the pick):
     * the shelf holds less than was picked from it.
     */
    Object vrfDispLczPartenza(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> pick : rows("pos_prelievi", "IdMov", q.getOrDefault("IdMov", ""))) {
            Map<String, Object> lcz = find("locazioni", "lczID", str(pick.get("lczId")));
            if (num(lcz.get("lczQtaDisp")) < 0) {
                out.add(Map.of("Scaffale", lcz.get("lczScaffale"), "Articolo", article(lcz.get("lczArticolo")).getOrDefault("artCodLungo", lcz.get("lczArticolo")),
                        "QtaDisponibile", qty(num(lcz.get("lczQtaDisp")) + num(pick.get("Qta"))), "QtaRichiesta", pick.get("Qta")));
            }
        }
        return out;
    }

    /**
     * The article of a lot (textSearched) stocked on a shelf, when the movement the call names (MovID:
     * a pick list or loads; "%" any) holds the article; an empty answer when none.
     */
    Object searchLotto(Map<String, String> q) {
        String movement = q.getOrDefault("MovID", "%");
        for (Map<String, Object> lcz : rows("locazioni", "lczLottoTes", q.getOrDefault("textSearched", ""))) {
            String code = str(lcz.get("lczArticolo"));
            if (movement.equals("%") || !rows("prelievo_righe", "IdLista", movement, "Articolo", code).isEmpty()
                    || ids(movement).stream().anyMatch(id -> !rows("carichi_righe", "IdMov", id, "artCodice", code).isEmpty())) {
                return retValue("0", str(article(code).getOrDefault("artCodLungo", code)));
            }
        }
        return null;
    }

    // ---- TRASFERIMENTI ----

    void transfer() {
        String svc = "AndroidMelmetroTrasferimenti.svc";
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
    List<Map<String, Object>> uscitaRows(String ids, String code) {
        List<String> movements = List.of(ids.split(","));
        List<Map<String, Object>> rows = rowsOf("uscita_righe");
        rows.removeIf(line -> !movements.contains(line.get("IdMov")) || !code.isEmpty() && !line.get("mmrArticolo").equals(code));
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
        String svc = "AndroidMelmetroVettori.svc";
        on(svc, "GetMovimenti", this::getMovimenti);
        on(svc, "GetMovimentiCount", this::getMovimentiCount);
        on(svc, "SearchMovimento", this::searchMovimento);
        on(svc, "ChangeState", this::changeState);
        on(svc, "Trasferisci", q -> setDeliveryState(q, "2"));
        on(svc, "AnnullaConsegna", q -> setDeliveryState(q, "0"));
        on(svc, "SetOrdine", this::setOrdine);
        on(svc, "GetSegnalazioni", q -> table("vettori_segnalazioni"));
        on(svc, "SendSegnalazione", this::sendSegnalazione);
        on(svc, "LoadArticoli", this::loadArticoli);
    }

    static final String[] MOVEMENT_KEYS = {"mmtMovId", "claRagSoc1", "cldRagSoc1", "cldIndirizzo", "cldCap", "cldLocalita",
            "cldProvincia", "cldNTelefono", "cldNote", "cldNCellulare", "cldFrazione", "mmtRifDoc", "mmtNMov", "mmtCausale",
            "mmtDataRifDoc", "spvFStato", "Messaggio", "OrarioCons"};

    static List<Object> vettoriResult(String retValue, String retDesc) {
        return result("RetValue", retValue, "RetDesc", retDesc);
    }

    /**
     * A DDT as the operator sees it: held by another carrier, its state comes as -3 (to pick up),
     * -4 (in delivery), -5 (delivered) or -2 (transferred back: to pick up again).
     */
    static Map<String, Object> movementFor(Map<String, Object> row, String operator) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : MOVEMENT_KEYS) {
            out.put(key, String.valueOf(row.getOrDefault(key, "")));
        }
        String carrier = String.valueOf(row.getOrDefault("Vettore", ""));
        if (!carrier.isEmpty() && !carrier.equalsIgnoreCase(operator)) {
            String state = String.valueOf(row.get("spvFStato"));
            out.put("spvFStato", state.equals("-1") ? "-3" : state.equals("0") ? "-4" : state.equals("1") ? "-5" : "-2");
        }
        return out;
    }

    /** The state the operator's screen files a DDT under (-1, 0, 1 or 2). */
    static String shownState(Map<String, Object> row, String operator) {
        String state = String.valueOf(movementFor(row, operator).get("spvFStato"));
        return state.equals("-3") || state.equals("-2") ? "-1" : state.equals("-4") ? "0" : state.equals("-5") ? "1" : state;
    }

    /** The DDTs in the operator's list, in the delivery order (Ordine). */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> operatorList(Map<String, String> q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : table("vettori_movimenti")) {
            Map<String, Object> row = (Map<String, Object>) o;
            if (List.of(String.valueOf(row.get("InLista")).split(",")).contains(q.getOrDefault("Operatore", ""))
                    && String.valueOf(row.get("Magazzino")).equals(q.getOrDefault("Magazzino", ""))) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(((Number) a.get("Ordine")).longValue(), ((Number) b.get("Ordine")).longValue()));
        return rows;
    }

    Object getMovimenti(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : operatorList(q)) {
            String state = shownState(row, q.getOrDefault("Operatore", ""));
            if (state.equals(q.get("Flag")) || state.equals(q.get("flag2"))) {
                out.add(movementFor(row, q.getOrDefault("Operatore", "")));
            }
        }
        return out;
    }

    Object getMovimentiCount(Map<String, String> q) {
        int[] counts = new int[3];
        for (Map<String, Object> row : operatorList(q)) {
            int state = Integer.parseInt(shownState(row, q.getOrDefault("Operatore", "")));
            counts[Math.min(state, 1) + 1]++;
        }
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            out.add(vettoriResult(String.valueOf(i - 1), String.valueOf(counts[i])).get(0));
        }
        return out;
    }

    /** Finds a DDT by its number or id and puts it in the operator's list; one the operator already closed is not found. */
    @SuppressWarnings("unchecked")
    Object searchMovimento(Map<String, String> q) {
        String text = q.getOrDefault("TextSearched", "").trim();
        String operator = q.getOrDefault("Operatore", "");
        for (Object o : table("vettori_movimenti")) {
            Map<String, Object> row = (Map<String, Object>) o;
            if (text.isEmpty() || !(text.equalsIgnoreCase(String.valueOf(row.get("mmtRifDoc"))) || text.equals(row.get("mmtMovId")))
                    || !String.valueOf(row.get("Magazzino")).equals(q.getOrDefault("Magazzino", ""))) {
                continue;
            }
            String state = String.valueOf(row.get("spvFStato"));
            if ((state.equals("1") || state.equals("2")) && operator.equalsIgnoreCase(String.valueOf(row.get("Vettore")))) {
                return List.of();
            }
            List<String> lists = new ArrayList<>(List.of(String.valueOf(row.get("InLista")).split(",")));
            if (!lists.contains(operator)) {
                lists.add(operator);
                row.put("InLista", String.join(",", lists));
                log(q.getOrDefault("HostName", ""), "Movimento " + row.get("mmtMovId") + " aggiunto in lista a " + operator);
            }
            if (String.valueOf(row.getOrDefault("Vettore", "")).isEmpty()) {
                row.put("Vettore", operator);
            }
            return List.of(movementFor(row, operator));
        }
        return List.of();
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> movementsById(String ids) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : ids.split("\\|")) {
            if (!id.isEmpty()) {
                Map<String, Object> row = find("vettori_movimenti", "mmtMovId", id);
                if (row == null) {
                    return null;
                }
                rows.add(row);
            }
        }
        return rows.isEmpty() ? null : rows;
    }

    /** Picks up (-1 to 0) or delivers (0 to 1) the DDTs; taking them from another carrier answers 2 with that carrier. */
    Object changeState(Map<String, String> q) {
        List<Map<String, Object>> rows = movementsById(q.getOrDefault("Movimenti", ""));
        String state = q.getOrDefault("Stato", "");
        String operator = q.getOrDefault("Operatore", "");
        if (rows == null || !(state.equals("-1") || state.equals("0"))) {
            return vettoriResult("1", "Movimenti o stato non validi.");
        }
        for (Map<String, Object> row : rows) {
            if (!state.equals(shownState(row, operator))) {
                return vettoriResult("1", "Il movimento " + row.get("mmtMovId") + " non e' nello stato " + state + ".");
            }
        }
        String previous = "";
        for (Map<String, Object> row : rows) {
            String carrier = String.valueOf(row.getOrDefault("Vettore", ""));
            if (!carrier.isEmpty() && !carrier.equalsIgnoreCase(operator)) {
                previous = carrier;
            }
            row.put("Vettore", operator);
            row.put("spvFStato", String.valueOf(Integer.parseInt(state) + 1));
            if (state.equals("0")) {
                row.put("OrarioCons", "Consegnato alle " + new SimpleDateFormat("HH:mm", Locale.ITALY).format(new Date()));
            }
            log(q.getOrDefault("HostName", ""), "Movimento " + row.get("mmtMovId") + " dallo stato " + state + " allo stato " + row.get("spvFStato") + " [" + operator + "]");
        }
        return previous.isEmpty() ? vettoriResult("0", "") : vettoriResult("2", previous);
    }

    /** Trasferisci (to 2) and AnnullaConsegna (back to 0, delivery data cleared) of the DDTs in mmrMovId. */
    Object setDeliveryState(Map<String, String> q, String state) {
        List<Map<String, Object>> rows = movementsById(q.getOrDefault("mmrMovId", ""));
        if (rows == null) {
            return vettoriResult("1", "Movimenti non validi.");
        }
        for (Map<String, Object> row : rows) {
            row.put("spvFStato", state);
            row.put("Vettore", q.getOrDefault("Operatore", ""));
            row.put("OrarioCons", state.equals("2") ? "Trasferito alle " + new SimpleDateFormat("HH:mm", Locale.ITALY).format(new Date()) : "");
            if (state.equals("0")) {
                row.put("Messaggio", "");
            }
            log(q.getOrDefault("HostName", ""), "Movimento " + row.get("mmtMovId") + (state.equals("2") ? " trasferito" : " consegna annullata") + " [" + q.getOrDefault("Operatore", "") + "]");
        }
        return vettoriResult("0", "");
    }

    /** Mode 3 puts mmtMovIdFrom above mmtMovIdTo (at the top when empty), mode 2 below it (at the bottom), in the order shown. */
    @SuppressWarnings("unchecked")
    Object setOrdine(Map<String, String> q) {
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Object o : table("vettori_movimenti")) {
            shown.add((Map<String, Object>) o);
        }
        shown.sort((a, b) -> Long.compare(((Number) b.get("Ordine")).longValue(), ((Number) a.get("Ordine")).longValue()));
        Map<String, Object> from = find("vettori_movimenti", "mmtMovId", q.getOrDefault("mmtMovIdFrom", ""));
        String to = q.getOrDefault("mmtMovIdTo", "");
        Map<String, Object> target = to.isEmpty() ? null : find("vettori_movimenti", "mmtMovId", to);
        String mode = q.getOrDefault("Mode", "");
        if (from == null || !(mode.equals("2") || mode.equals("3")) || (!to.isEmpty() && (target == null || target == from))) {
            return vettoriResult("1", "Ordine non valido.");
        }
        shown.remove(from);
        int at = target == null ? (mode.equals("3") ? 0 : shown.size()) : shown.indexOf(target) + (mode.equals("3") ? 0 : 1);
        shown.add(at, from);
        for (int i = 0; i < shown.size(); i++) {
            shown.get(i).put("Ordine", (long) (shown.size() - i));
        }
        log(q.getOrDefault("HostName", ""), "Ordine di consegna: movimento " + from.get("mmtMovId") + (mode.equals("3") ? " sopra " : " sotto ") + (to.isEmpty() ? "tutti" : to));
        return vettoriResult("0", "");
    }

    /** Closes the delivery of the DDTs with the reported problem, which their rows then show. */
    Object sendSegnalazione(Map<String, String> q) {
        List<Map<String, Object>> rows = movementsById(q.getOrDefault("ListaMovID", ""));
        String message = q.getOrDefault("Message", "").trim();
        if (rows == null || message.isEmpty() || find("vettori_segnalazioni", "silIdentif", q.getOrDefault("MexID", "")) == null) {
            return vettoriResult("1", "Segnalazione non valida.");
        }
        for (Map<String, Object> row : rows) {
            row.put("Messaggio", message);
            row.put("spvFStato", "1");
            row.put("OrarioCons", "Segnalato alle " + new SimpleDateFormat("HH:mm", Locale.ITALY).format(new Date()));
            log(q.getOrDefault("HostName", ""), "Segnalazione sul movimento " + row.get("mmtMovId") + ": " + message);
        }
        return vettoriResult("0", "");
    }

    @SuppressWarnings("unchecked")
    Object loadArticoli(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Object o : table("vettori_articoli")) {
            Map<String, Object> row = (Map<String, Object>) o;
            if (row.get("MovID").equals(q.getOrDefault("MovID", ""))) {
                Map<String, Object> article = new LinkedHashMap<>(row);
                article.remove("MovID");
                out.add(article);
            }
        }
        return out;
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
    }

    /** The rows of a table whose keys hold the values (key2 null: the first key only). */
    List<Map<String, Object>> rows(String table, String key1, String value1, String key2, String value2) {
        List<Map<String, Object>> found = rows(table, key1, value1);
        found.removeIf(row -> key2 != null && !value2.equalsIgnoreCase(String.valueOf(row.get(key2))));
        return found;
    }

    static List<Object> creaMovResult(String result, String retDesc) {
        return result("Result", result, "RetDesc", retDesc);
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

    /** The quantity of an article in a movement: the sum of its rows. */
    double counted(String movId, String article) {
        double total = 0;
        for (Map<String, Object> row : rows("creamov_righe", "mmrMovId", movId, "mmrArticolo", article)) {
            total += ((Number) row.get("mmrQuantita")).doubleValue();
        }
        return total;
    }

    Map<String, Object> stock(String article, String warehouse) {
        List<Map<String, Object>> found = rows("creamov_giacenze", "artCodice", article, "Magazzino", warehouse);
        return found.isEmpty() ? null : found.get(0);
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
        for (Map<String, Object> row : rows("creamov_righe", "mmrMovId", movId, "mmrArticolo", article)) {
            if (row.get("mmrScaffaleS").equals(q.getOrDefault("ScaffaleS", "")) && row.get("mmrScaffaleD").equals(q.getOrDefault("ScaffaleD", ""))) {
                line = row;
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
        List<Map<String, Object>> lines = rows("creamov_righe", "mmrMovId", movId, "mmrArticolo", q.getOrDefault("Articolo", ""));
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

    // ---- calls several procedures make: articles, barcodes, stock, shelves, parties ----

    void shared() {
        // articles: these of the carichi procedures by code or barcode, else by goods in's rules, else by any part of their data
        on("AndroidMelmetro.svc", "GetArticoli", q -> {
            List<Object> found = carichiArticoli(q);
            found = found.isEmpty() ? entrataArticoli(q) : found;
            return found.isEmpty() ? getArticoli(q) : found;
        });
        on("AndroidMelmetroEntrataLocazioni.svc", "GetListaLocazioniArt", this::getListaLocazioniArt);
        on("AndroidMelmetroEntrataLocazioni.svc", "GetListaScaffali", q -> scaffali(q.getOrDefault("UnitaSorgente", ""), q.getOrDefault("CodeOrName", "")));
        on("AndroidMelmetroEntrataLocazioni.svc", "GetListaUnita", this::unita);
        on("AndroidMelmetro.svc", "GetListaBarcode", q -> barcodes(q.getOrDefault("artCodice", "")));
        on("AndroidMelmetro.svc", "InsertAlias", q -> find("carichi_articoli", "artCodice", q.getOrDefault("artCodice", "")) != null ? carichiInsertAlias(q) : insertAlias(q));
        on("AndroidMelmetro.svc", "DeleteBarcode", this::deleteBarcode);
    }

    /** Articles whose code, long code, description, commercial code or a barcode holds the text ("$" marks a free-text search). */
    @SuppressWarnings("unchecked")
    List<Object> getArticoli(Map<String, String> q) {
        String text = q.getOrDefault("TestoRic", "").replaceFirst("^\\$", "").trim().toUpperCase(Locale.ROOT);
        List<Object> rows = new ArrayList<>();
        for (Object row : table("articoli")) {
            Map<String, Object> article = (Map<String, Object>) row;
            String words = (article.get("artCodice") + " " + article.get("artCodLungo") + " " + article.get("artDescrizione")
                    + " " + article.get("artCodCommerciale") + " " + article.get("Barcode")).toUpperCase(Locale.ROOT);
            if (!text.isEmpty() && words.contains(text)) {
                Map<String, Object> out = new LinkedHashMap<>(article);
                out.remove("Barcode");
                rows.add(out);
            }
        }
        return rows;
    }

    /** The locations of a warehouse that hold some of an article. */
    List<Map<String, Object>> stocked(String article, String warehouse) {
        List<Map<String, Object>> found = rows("locazioni", "lczArticolo", article);
        found.removeIf(l -> !warehouse.equals(l.get("Magazzino")) || num(l.get("lczQtaDisp")) <= 0);
        return found;
    }

    /** What a warehouse holds of an article (GiacMag), and less what is being picked (DispMag). */
    Map<String, Object> giacenza(String article, String warehouse) {
        double held = 0;
        double picking = 0;
        for (Map<String, Object> l : stocked(article, warehouse)) {
            held += num(l.get("lczQtaDisp"));
            picking += num(l.get("inPrelievo"));
        }
        return Map.of("GiacMag", qty(held), "DispMag", qty(held - picking));
    }

    /** Where an article is stocked in a warehouse (UnitaSorgente), with the warehouse's stock of it. */
    Object getListaLocazioniArt(Map<String, String> q) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> l : stocked(q.getOrDefault("Articolo", ""), q.getOrDefault("UnitaSorgente", ""))) {
            Map<String, Object> row = new LinkedHashMap<>(l);
            row.put("artCodice", l.get("lczArticolo"));
            row.putAll(giacenza(str(l.get("lczArticolo")), str(l.get("Magazzino"))));
            rows.add(row);
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    Object barcodes(String code) {
        List<Object> rows = new ArrayList<>();
        Map<String, Object> article = find("articoli", "artCodice", code);
        if (article != null) {
            for (Object barcode : (List<Object>) article.getOrDefault("Barcode", List.of())) {
                rows.add(Map.of("Result", barcode));
            }
        }
        return rows;
    }

    /** The article a barcode (one of its Barcode list, or its long code) belongs to, or null. */
    @SuppressWarnings("unchecked")
    Map<String, Object> barcodeOwner(String barcode) {
        for (Object row : table("articoli")) {
            if (((List<Object>) ((Map<String, Object>) row).getOrDefault("Barcode", List.of())).contains(barcode) || barcode.equals(((Map<?, ?>) row).get("artCodLungo"))) {
                return (Map<String, Object>) row;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    Object insertAlias(Map<String, String> q) {
        Map<String, Object> article = find("articoli", "artCodice", q.getOrDefault("artCodice", ""));
        String barcode = q.getOrDefault("Barcode", "");
        Map<String, Object> owner = barcodeOwner(barcode);
        if (article == null || barcode.isEmpty()) {
            return result("1", "Articolo o barcode non valido.");
        }
        if (owner != null) {
            return result("2", "Barcode già abbinato.");
        }
        ((List<Object>) article.computeIfAbsent("Barcode", k -> new ArrayList<>())).add(barcode);
        log("", "Barcode " + barcode + " associato all'articolo " + article.get("artCodice"));
        return result("0", "");
    }

    @SuppressWarnings("unchecked")
    Object deleteBarcode(Map<String, String> q) {
        Map<String, Object> article = find("articoli", "artCodice", q.getOrDefault("artCodice", ""));
        String barcode = q.getOrDefault("Barcode", "").replace("''", "'");
        if (article == null || !((List<Object>) article.getOrDefault("Barcode", new ArrayList<>())).remove(barcode)) {
            return result("1", "Barcode non trovato.");
        }
        log("", "Barcode " + barcode + " tolto dall'articolo " + article.get("artCodice"));
        return result("0", "");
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

    /** A one-row answer: [{key: value, descKey: description}]. */
    static List<Object> result(String key, String value, String descKey, String descr) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(key, value);
        row.put(descKey, descr);
        return List.of(row);
    }

    static List<Object> result(String retValue, String retDescr) {
        return result("RetValue", retValue, "RetDescr", retDescr);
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
        Function<Map<String, String>, Object> call = methods.get(service + "/" + method);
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
            body = answer == null ? "" : Json.write(answer);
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
