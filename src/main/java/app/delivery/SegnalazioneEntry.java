/*
 * Holds one report type: its server identifier and its spinner text.
 */
package app.delivery;

public final class SegnalazioneEntry {
    public String identifier;
    public String text;
}
