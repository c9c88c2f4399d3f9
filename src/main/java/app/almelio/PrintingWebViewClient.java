package app.almelio;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Starts printing the page once it has finished loading; printing earlier could capture an
 * incomplete page.
 */
public final class PrintingWebViewClient
extends WebViewClient {
    public final WebView webView;

    public PrintingWebViewClient(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView webView, String string) {
        PrintManager printManager = (PrintManager)AppUtils.context.getSystemService("print");
        PrintDocumentAdapter adapter = this.webView.createPrintDocumentAdapter("nome doc");
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMinMargins(new PrintAttributes.Margins(5, 5, 5, 5));
        // Landscape A4 is given as 297 wide by 210 high.
        builder.setMediaSize(new PrintAttributes.MediaSize("A4", "A4 Orizzontale", 297, 210));
        printManager.print("nome doc", adapter, builder.build());
    }
}
