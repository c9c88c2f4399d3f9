/*
 * Data holder whose public double fields all start at 0.0. No method relates them, so balance
 * holds whatever value the code filling it stores.
 */
package app.melmetro;

/**
 * The quantities of the article being checked in MELMETRO CARICHI, from GetArtInMelmetro: the
 * residual of the row and of the whole movement, the quantity already checked, and the warehouse
 * availability and stock. balance is what a reset of the article's readings would remove.
 */
public final class ArticleBalance {
    public double rowResidual;
    public double totalResidual;
    public double checkedQuantity;
    public double availability;
    public double stock;
    public double balance;
}
