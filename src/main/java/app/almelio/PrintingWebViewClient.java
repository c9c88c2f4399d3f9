/*
 * Prints the page of its WebView once it has loaded, opening the system print flow for landscape
 * A4.
 */
package app.almelio;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PrintingWebViewClient
extends WebViewClient {
    /**
     * The view to print; onPageFinished uses it rather than the WebView passed in.
     */
    public final WebView webView;

    public PrintingWebViewClient(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView webView, String string) {
        PrintManager printManager = (PrintManager)AppUtils.context.getSystemService("print");
        PrintDocumentAdapter adapter = this.webView.createPrintDocumentAdapter("nome doc");
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        // PrintAttributes margins are in mils, so 5 means five thousandths of an inch on each
        // side.
        builder.setMinMargins(new PrintAttributes.Margins(5, 5, 5, 5));
        // Landscape A4 is taken from the platform's ISO A4 size turned to landscape.
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asLandscape());
        printManager.print("nome doc", adapter, builder.build());
    }
}
