/*
 * Mutable record of one movement row. String fields default to "" rather than null, so comparisons
 * such as openFlag.equals("1") on an unset row give false instead of throwing. The two booleans
 * are kept apart so ticks in the single-selection and multi-selection lists do not affect each
 * other.
 */
package app.melmetro;

/**
 * One movement (carico) row of GetListaMovimenti, filled by
 * SceltaMelmetroCarichiLocazioni.parseCarichi.
 */
public class CaricoItem {
    /** IdMov. */
    public String id = "";
    /** RifDoc, the document reference. */
    public String title = "";
    /** DataRifDoc. */
    public String docDate = "";
    /** UnitaDes. */
    public String unitaDes = "";
    /** FAperta: "1" when the melmetro is open. */
    public String openFlag = "";
    public String hostName = "";
    public String hostNameDescr = "";
    /** Fornitore. */
    public String supplier = "";
    /** Destinazione. */
    public String destinazione = "";
    /** mmtCodiceUnitaD. */
    public String codiceUnitaD = "";
    /** tsfDescrizione. */
    public String location = "";
    /** Righe; -1 marks a non-conforming carico. */
    public int rows;
    /** lptTipoLista. */
    public int status;
    /** Party type of the causale: F, C or M. */
    public String kind = "";
    /** Ticked in the selection list. */
    public boolean selected;
    /** Ticked in the multi-selection list (packaging). */
    public boolean multiSelected;
}
