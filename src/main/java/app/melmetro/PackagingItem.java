package app.melmetro;

// Modello: riga della lista supporti letta da LoadBancali.
public final class PackagingItem
{

  // Tipo imballo, numero colli, numero resi e peso della riga letta dal server.
  public String tipo;
  /**
   * Values are kept as text exactly as read; peso is already normalized by the caller.
   */
  public String colli;
  public String resi;
  public String peso;

  
}
