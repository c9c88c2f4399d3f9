/*
 * Two pick modes, NormalMode and ListaPrelievo, with no attached behaviour.
 */
package app.almelio;

public enum PickMode {
    NormalMode,
    ListaPrelievo
}
