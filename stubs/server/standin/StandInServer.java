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
        String svc = "AndroidMelmetroRiposizionamento.svc";
        on(svc, "GetTipiRicercaArticolo", q -> table("pos_tipiricerca"));
        on("AndroidMelmetroPrelievo.svc", "GetCausaleSpt", this::causaleSpt);
        on(svc, "ContaConnessioni", this::contaConnessioni);
        on(svc, "AggiornaConnessioni", this::aggiornaConnessioni);
        on(svc, "GetListaPosizionamenti", this::listaPosizionamenti);
        on(svc, "AcceptAbbassamento", this::acceptAbbassamento);
        on(svc, "SospendiAbbassamento", q -> setStato(q.getOrDefault("IdMov", ""), "S", "Posizionamento sospeso"));
        on(svc, "RicercaLocazione", this::ricercaLocazione);
        on(svc, "RicercaArticoli", this::ricercaArticoli);
        on(svc, "RicercaLotto", this::ricercaLotto);
        on(svc, "GetArtInLocazione", this::artInLocazione);
        on(svc, "AggLczPartenza", this::aggLczPartenza);
        on(svc, "GetArtInLczPartenza", this::artInLczPartenza);
        on(svc, "AggLczArrivo", this::aggLczArrivo);
        on(svc, "VisLczPartenza", this::visLczPartenza);
        on(svc, "VisLczArrivo", q -> rows("pos_arrivi", "IdMov", q.getOrDefault("IdMov", "")));
        on(svc, "VrfDispLczPartenza", q -> new ArrayList<>());
        on(svc, "IsMassivoCompleto", this::massivoCompleto);
        on(svc, "SalvaMelmetroRiposizionamento", this::salvaPosizionamento);
        on(svc, "ChiudiMelmetro", this::chiudiPosizionamento);
        on(svc, "GetListaPosizionamentiZero", this::locazioniZero);
        on(svc, "GetAltriDatiArticolo", this::altriDati);
        on(svc, "GetAltriDatiCliente", this::altriDati);
        on(svc, "GetAltriDatiExtended", this::altriDati);
        on("AndroidMelmetroPrelievo.svc", "CheckAbbassamenti", this::checkAbbassamenti);
        on("AndroidMelmetro.svc", "GetArticoli", this::articoli);
        on("AndroidMelmetroEntrataLocazioni.svc", "SearchLotto", this::searchLotto);
    }

    /** The {RetValue, RetDescr} object the positioning calls answer with (not in an array). */
    static Object ret(String retValue, String retDescr) {
        return result(retValue, retDescr).get(0);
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

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> rows(String table, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object row : table(table)) {
            if (value.equalsIgnoreCase(str(((Map<String, Object>) row).get(key)))) {
                out.add((Map<String, Object>) row);
            }
        }
        return out;
    }

    Object causaleSpt(Map<String, String> q) {
        Map<String, Object> causale = find("pos_causalispt", "Causale", q.getOrDefault("Causale", ""));
        return causale;
    }

    /** The host's connection: busy in another procedure refuses; an open positioning is named. */
    Object contaConnessioni(Map<String, String> q) {
        String host = q.getOrDefault("HostName", "");
        Map<String, Object> connection = find("pos_connessioni", "HostName", host);
        if (connection != null && !"P".equals(connection.get("Tipo"))) {
            return ret("1", "Dispositivo già connesso alla sessione [" + connection.get("IdMov") + "] di un'altra procedura.");
        }
        for (Map<String, Object> mov : rows("pos_movimenti", "Hostname", host)) {
            if ("A".equals(mov.get("Stato"))) {
                return ret("0", str(mov.get("IdMov")));
            }
        }
        return ret("0", "");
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
        return ret("0", q.getOrDefault("IdMov", ""));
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
                return ret("1", "Abbassamenti da effettuare");
            }
        }
        return ret("0", "");
    }

    Object acceptAbbassamento(Map<String, String> q) {
        Map<String, Object> mov = find("pos_movimenti", "IdMov", q.getOrDefault("IdMov", ""));
        if (mov == null) {
            return ret("1", "Abbassamento non trovato [" + q.getOrDefault("IdMov", "") + "]");
        }
        mov.put("Stato", "A");
        mov.put("Accettato", "1");
        log(str(mov.get("IdMov")), "Accettato abbassamento");
        return ret("0", "");
    }

    Object setStato(String idMov, String stato, String text) {
        Map<String, Object> mov = find("pos_movimenti", "IdMov", idMov);
        if (mov == null) {
            return ret("1", "Posizionamento non trovato [" + idMov + "]");
        }
        mov.put("Stato", stato);
        log(idMov, text);
        return ret("0", idMov);
    }

    Object ricercaLocazione(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        String text = q.getOrDefault("Locazione", "").toUpperCase(Locale.ROOT);
        for (Map<String, Object> shelf : rows("pos_scaffali", "Magazzino", q.getOrDefault("CodiceUnitaS", ""))) {
            if (str(shelf.get("asfCodice")).toUpperCase(Locale.ROOT).startsWith(text)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("asfCodice", shelf.get("asfCodice"));
                row.put("asfDescrizione", shelf.get("asfDescrizione"));
                out.add(row);
            }
        }
        return out;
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
            if (t.equalsIgnoreCase(str(art.get("artCodice"))) || t.equalsIgnoreCase(str(art.get("artCodLungo"))) || t.equalsIgnoreCase(str(art.get("artBarcode")))) {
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
        for (Map<String, Object> lcz : rows("pos_locazioni", "lczLottoTes", q.getOrDefault("Lotto", ""))) {
            if (str(lcz.get("Magazzino")).equals(q.getOrDefault("Magazzino", ""))) {
                return ret("0", str(article(lcz.get("lczArticolo")).get("artCodLungo")));
            }
        }
        return ret("1", "Lotto non trovato in magazzino [" + q.getOrDefault("Lotto", "") + "]");
    }

    Map<String, Object> article(Object code) {
        Map<String, Object> art = find("articoli", "artCodice", str(code));
        return art == null ? new LinkedHashMap<>() : art;
    }

    /** Stock rows at a shelf (and of an article, and one location id, when given), with what is available. */
    Object artInLocazione(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> lcz : rows("pos_locazioni", "Magazzino", q.getOrDefault("CodiceUnitaS", ""))) {
            if (!str(lcz.get("lczScaffale")).equalsIgnoreCase(q.getOrDefault("Scaffale", ""))
                    || (!q.getOrDefault("Articolo", "").isEmpty() && !str(lcz.get("lczArticolo")).equalsIgnoreCase(q.get("Articolo")))
                    || (!q.getOrDefault("lczId", "").isEmpty() && !str(lcz.get("lczID")).equalsIgnoreCase(q.get("lczId")))
                    || num(lcz.get("lczQtaDisp")) <= 0) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>(lcz);
            row.put("artCodLungo", article(lcz.get("lczArticolo")).get("artCodLungo"));
            row.put("artDescrizione", article(lcz.get("lczArticolo")).get("artDescrizione"));
            Map<String, Object> shelf = find("pos_scaffali", "asfCodice", str(lcz.get("lczScaffale")));
            row.put("asfDescrizione", shelf == null ? "" : shelf.get("asfDescrizione"));
            out.add(row);
        }
        return out;
    }

    /** A pick: opens the movement when it has no id yet, lowers the stock at the location. */
    Object aggLczPartenza(Map<String, String> q) {
        Map<String, Object> lcz = find("pos_locazioni", "lczID", q.getOrDefault("IdLczPartenza", ""));
        double quantity = num(q.get("Quantita"));
        if (lcz == null) {
            return ret("1", "Locazione di partenza non trovata [" + q.getOrDefault("IdLczPartenza", "") + "]");
        }
        if (quantity <= 0 || quantity > num(lcz.get("lczQtaDisp"))) {
            return ret("1", "Quantità non disponibile in locazione [" + q.getOrDefault("Quantita", "") + "]");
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
        return ret("0", idMov);
    }

    /** A pick of the movement as a list row, with the data of its start location. */
    Map<String, Object> pickRow(Map<String, Object> pick) {
        Map<String, Object> lcz = find("pos_locazioni", "lczID", str(pick.get("lczId")));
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
            return ret("1", "Prelievo non trovato [" + q.getOrDefault("LczParId", "") + "]");
        }
        if (quantity <= 0 || quantity > num(pick.get("QtaResidua"))) {
            return ret("1", "Quantità maggiore del residuo [" + q.getOrDefault("Quantita", "") + "]");
        }
        Map<String, Object> start = find("pos_locazioni", "lczID", str(pick.get("lczId")));
        String shelf = q.getOrDefault("Scaffale", "");
        pick.put("QtaResidua", qty(num(pick.get("QtaResidua")) - quantity));
        Map<String, Object> target = null;
        for (Map<String, Object> lcz : rows("pos_locazioni", "lczScaffale", shelf)) {
            if (str(lcz.get("lczArticolo")).equals(str(start.get("lczArticolo"))) && str(lcz.get("lczLottoTes")).equals(q.getOrDefault("LottoTes", ""))) {
                target = lcz;
            }
        }
        if (target == null) {
            target = new LinkedHashMap<>(start);
            target.put("lczID", "L" + (table("pos_locazioni").size() + 1));
            target.put("lczScaffale", shelf);
            target.put("lczQtaDisp", "0");
            table("pos_locazioni").add(target);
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
        return ret("0", "");
    }

    Object massivoCompleto(Map<String, String> q) {
        Map<String, Object> mov = find("pos_movimenti", "IdMov", q.getOrDefault("IdMassivo", ""));
        return ret(mov != null && "1".equals(mov.get("MassivoIncompleto")) ? "1" : "0", "");
    }

    /** Saves the movement: refused while the goods picked are not all put away; then it is closed. */
    Object salvaPosizionamento(Map<String, String> q) {
        String idMov = q.getOrDefault("IdMov", "");
        Map<String, Object> mov = find("pos_movimenti", "IdMov", idMov);
        if (mov == null || "C".equals(mov.get("Stato"))) {
            return ret("1", "Posizionamento non trovato [" + idMov + "]");
        }
        if (rows("pos_arrivi", "IdMov", idMov).isEmpty()) {
            return ret("1", "Nessun articolo riposto nel posizionamento [" + idMov + "]");
        }
        table("pos_connessioni").removeIf(c -> idMov.equals(((Map<?, ?>) c).get("IdMov")));
        return setStato(idMov, "C", "Salvataggio posizionamento da operatore " + q.getOrDefault("Operatore", ""));
    }

    /** Closes the movement without saving: the goods still picked go back to their locations. */
    Object chiudiPosizionamento(Map<String, String> q) {
        String idMov = q.getOrDefault("IdMov", "");
        for (Map<String, Object> pick : rows("pos_prelievi", "IdMov", idMov)) {
            Map<String, Object> lcz = find("pos_locazioni", "lczID", str(pick.get("lczId")));
            lcz.put("lczQtaDisp", qty(num(lcz.get("lczQtaDisp")) + num(pick.get("QtaResidua"))));
            pick.put("QtaResidua", "0");
        }
        table("pos_connessioni").removeIf(c -> idMov.equals(((Map<?, ?>) c).get("IdMov")));
        return setStato(idMov, "C", "Chiusura posizionamento");
    }

    /** Shelves of the warehouse with nothing left on them. */
    Object locazioniZero(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> shelf : rows("pos_scaffali", "Magazzino", q.getOrDefault("Magazzino", ""))) {
            double total = 0;
            for (Map<String, Object> lcz : rows("pos_locazioni", "lczScaffale", str(shelf.get("asfCodice")))) {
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
        for (Map<String, Object> lcz : rows("pos_locazioni", "lczArticolo", q.getOrDefault("Articolo", ""))) {
            if (str(lcz.get("Magazzino")).equals(q.getOrDefault("CodiceUnitaS", "")) && num(lcz.get("lczQtaDisp")) > 0) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("Scaffale", lcz.get("lczScaffale"));
                row.put("Qta", lcz.get("lczQtaDisp"));
                row.put("LottoTes", str(lcz.get("lczLottoTes")));
                row.put("LottoFor", str(lcz.get("lczLottoFor")));
                row.put("lczCliente", str(lcz.get("claRagSoc1")));
                row.put("UltimaData", str(lcz.get("UltimaData")));
                out.add(row);
            }
        }
        return out;
    }

    Object articoli(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> art : matchArticles(q.getOrDefault("TestoRic", ""))) {
            Map<String, Object> row = new LinkedHashMap<>(art);
            row.putIfAbsent("artCodCommerciale", "");
            row.putIfAbsent("mchDescrizione", "");
            out.add(row);
        }
        return out;
    }

    /** The article of a lot (textSearched); an empty answer when no location holds the lot. */
    Object searchLotto(Map<String, String> q) {
        Map<String, Object> lcz = find("pos_locazioni", "lczLottoTes", q.getOrDefault("textSearched", ""));
        return lcz == null ? null : ret("0", str(article(lcz.get("lczArticolo")).get("artCodLungo")));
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
