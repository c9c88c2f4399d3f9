/*
 * States of an article search; MoreResults is set when several articles match.
 */
package app.almelio;

public enum SearchResultMode {
    WithQuantity,
    NoQuantity,
    ListaPrelievo,
    Locazione,
    LocazionePos,
    LocazionePosRiponi,
    MoreResults;
}
