/*
 * Drives an article-check screen: a scanned or typed code is normalised and sent to a search
 * service, the matching article is shown with its quantities, and the operator adds or cancels
 * quantity, optionally with an IMEI, a shelf or label printing. Behaviour branches on the text of
 * AppConfig.currentUser ("DA BACKORDER", "CANTIERI" or anything else), which picks both the
 * service path and the in-memory list searched and summed (BackOrderState.pendingItems,
 * Selection.entries or AppUtils.carichi). currentArticle is the shared state: showArticle sets it,
 * clearSelection nulls it, and addQuantity, the quantity helpers and afterSaveRow read it. Every
 * server call is a queued JsonRequest whose success and error handlers get this fragment plus a
 * mode number, so results return through those handler classes, not return values. onViewCreated
 * must run first, because it binds every view field and sets mainActivity and messageLayout.
 */
package app.almelio;

import app.core.AppConfig;
import requests.JsonRequest;
import app.picking.DialogConfirmListener;
import app.picking.DismissDialogListener;
import app.picking.MultiClickListener;
import app.selection.ArticleGroup;
import app.selection.Selection;
import app.handlers.StringUtils;
import app.calvario.MelmetroSearchHandler;
import app.pelvonex.RigaMelmetroCallback;
import app.positioning.SearchCallback;
import app.adapter.ItemClickListener2;
import app.melmetro.DetailRow;
import app.ui.ResultHandler;
import app.core.Article;
import app.core.Carico;
import app.model.ArticleChoice;
import app.base.BaseFragment;
import app.base.ErrorCodeListener;
import com.google.zxing.integration.android.IntentIntegrator;
import backorder.BackOrderState;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;

public class ArticleCheckFragment extends BaseFragment
{
   /**
    * Location rows that addQuantity compares by trimmed name, ignoring case, against the shelf
    * code when AppConfig.level is 2.
    */
   public final ArrayList<DetailRow> detailRows = new ArrayList<>();
   /**
    * Article now on screen; null when nothing is selected. showArticle assigns it and
    * clearSelection resets it, so methods that dereference it (addQuantity, showOverQuantityError,
    * the site branch of the quantity helpers) depend on a prior showArticle.
    */
   public Article currentArticle;
   public LinearLayout messageLayout;
   public TextInputEditText barcodeInput;
   public TextView articleCodeView;
   public TextView articleDescView;
   public TextView articleDetailView;
   public TextInputEditText quantityInput;
   public ImageButton plusButton;
   public ImageButton minusButton;
   public ImageButton imeiScanButton;
   public ImageButton imeiAddButton;
   public ImageButton articleSearchButton;
   public ImageButton clearButton;
   public SwitchMaterial autoSwitch;
   public SwitchMaterial forceSwitch;
   public LinearLayout articleInfoLayout;
   public LinearLayout imeiLayout;
   public TextInputEditText imeiInput;
   public Button saveButton;
   public ImageView barcodeImage;
   public ImageView imeiImage;
   public GridLayout imeiGrid;
   public GridLayout detailGrid;
   public Button searchButton;
   public Button imeiButton;
   public TextInputEditText printCountInput;
   public LinearLayout printLayout;
   public SwitchMaterial printSwitch;
   public ImageButton shelfScanButton;
   public ImageButton shelfClearButton;
   public ImageView articleImage;
   public LinearLayout raeeLayout;
   public TextView raeeLabelView;
   /**
    * Set in onViewCreated from the host activity and used as the Context for dialogs, preferences
    * and the request queue.
    */
   public TabbedActivity mainActivity;
   public GridLayout actionGrid;
   public TextInputEditText shelfInput;
   public GridLayout shelfGrid;
   public GridLayout locationGrid;
   public LinearLayout locationLayout;
   public RecyclerView locationList;
   public TextView qtyTotalView;
   public TextView qtyOrderedView;
   public TextView qtyRemainingView;
   public TextView qtyPendingView;
   public TextView imeiStatusView;
   public GridLayout imeiInfoGrid;
   public LinearLayout qtyLayout;
   public GridLayout cantieriGridA;
   public GridLayout cantieriGridB;
   public TextView locationNameView;
   public TextView raeeTypeView;
   /**
    * Set to true by startScanner; while true, onSaveInstanceState records no last article, so a
    * recreated view does not re-run a search.
    */
   public boolean scanNonStop = false;

   /**
    * The dialog cannot be dismissed by back or an outside tap, so the operator must pick SI or NO.
    * SI hands the unmatched barcode to DialogConfirmListener with mode 6 on the owner; NO goes to
    * DismissDialogListener with mode 16.
    */
   public static void showBarcodeNotFoundDialog(ArticleCheckFragment owner, String barcode)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(owner.mainActivity);
      builder.setCancelable(false);
      builder.setTitle("ATTENZIONE");
      builder.setMessage("Barcode non trovato.\nVuoi abbinarlo?");
      builder.setPositiveButton("SI", new DialogConfirmListener(owner, 6, barcode));
      builder.setNeutralButton("NO", new DismissDialogListener(16));
      builder.show();
   }

   /**
    * Asks the CheckArt service about one article for the current movement id and stored warehouse.
    * Success goes to RaeeResponseHandler, which also receives artCode and the stesso flag, and
    * errors to ResponseDispatcher with mode 6.
    */
   public static void checkArticle(ArticleCheckFragment owner, String artCode, boolean stesso)
   {
      // A missing "Magazzino" preference yields an empty warehouse parameter rather than an error.
      String warehouse = AppUtils.getPreferences(owner.getHostActivity()).getString("Magazzino", "");
      String url = "/AndroidMelmetro.svc/CheckArt?&artCodice=" + artCode +
            "&mmrMovId=" + AppUtils.getMovId() +
            "&Magazzino=" + warehouse;
      url = AppUtils.buildUrl(owner.mainActivity, url);
      JsonRequest checkArt = new JsonRequest(url,
            new RaeeResponseHandler(owner, artCode, stesso, 2),
            new ResponseDispatcher(owner, artCode, 6));
      checkArt.retryPolicy = AppUtils.retryPolicy;
      AppUtils.enqueue(checkArt, owner.mainActivity);
   }

   /**
    * Back-order version of the check. It reads BackOrderState.selectedSupplier.code, so a supplier
    * must already be chosen, and it takes the preferences from messageLayout's context, so
    * onViewCreated must have run.
    */
   public static void checkBackOrderArticle(ArticleCheckFragment owner, String artCode)
   {
      String url = "/AndroidBackOrder.svc/CheckArt?Articolo=" + artCode +
            "&Magazzino=" + AppUtils.getPreferences(owner.messageLayout.getContext()).getString("Magazzino", "") +
            "&Fornitore=" + BackOrderState.selectedSupplier.code;
      url = AppUtils.buildUrl(owner.mainActivity, url);
      JsonRequest checkArt = new JsonRequest(url,
            new ResponseDispatcher(owner, artCode, 4),
            new ErrorCodeListener(14));
      checkArt.retryPolicy = AppUtils.retryPolicy;
      AppUtils.enqueue(checkArt, owner.mainActivity);
   }

   /**
    * Site ("CANTIERI") version of the check. The movement parameter comes from
    * Selection.joinWithCommas instead of AppUtils.getMovId, and NRiga narrows the check to one
    * row. Success goes to SearchCallback with the article and stesso flag; errors go to
    * RemoveRowResponseHandler with the same article.
    */
   public static void checkSiteArticle(ArticleCheckFragment owner, Article article, boolean stesso, String rowNumber)
   {
      String warehouse = AppUtils.getPreferences(owner.getHostActivity()).getString("Magazzino", "");
      String url = "/AndroidMelmetroCantieri.svc/CheckArt?&artCodice=" + article.code +
            "&mmrMovId=" + Selection.joinWithCommas() +
            "&Magazzino=" + warehouse +
            "&NRiga=" + rowNumber;
      url = AppUtils.buildUrl(owner.mainActivity, url);
      JsonRequest checkArt = new JsonRequest(url,
            new SearchCallback(owner, article, stesso, 3),
            new RemoveRowResponseHandler(owner, article));
      checkArt.retryPolicy = AppUtils.retryPolicy;
      AppUtils.enqueue(checkArt, owner.mainActivity);
   }

   /**
    * Sends DeleteImei for the given movement and article with the IMEI parameter set to the
    * literal "*". Both outcomes return to ApiResponseHandler, told apart by modes 3 and 4.
    */
   public static void deleteImei(ArticleCheckFragment owner, String movementId, String artCode)
   {
      String url = "/AndroidMelmetro.svc/DeleteImei?&mmmId=" + movementId + "&mmmImei=*&artCodice=" + artCode;
      url = AppUtils.buildUrl(owner.mainActivity, url);
      JsonRequest deleteImei = new JsonRequest(url,
            new ApiResponseHandler(owner, 3),
            new ApiResponseHandler(owner, 4));
      deleteImei.retryPolicy = AppUtils.retryPolicy;
      AppUtils.enqueue(deleteImei, owner.mainActivity);
   }

   /**
    * Failure path for the add-article dialog: reads the quantity the operator typed in that
    * dialog's view for the message, then re-enables the plus and minus buttons that addQuantity
    * disables before sending anything.
    */
   public static void showAddRowFailed(ArticleCheckFragment owner, View dialogView, String artCode)
   {
      TextInputEditText quantityEdit = (TextInputEditText) dialogView.findViewById(2131231915);
      AppUtils.showMessage(owner.messageLayout,
            "Caricamento Riga Fallito. [" + artCode + "] [+" + quantityEdit.getText().toString() + "]",
            0, android.R.color.holo_red_dark);
      owner.enableQuantityButtons();
   }

   /**
    * Loads the locations of one article within the current movement and stored warehouse; success
    * goes to ResponseDispatcher mode 5 and errors to ErrorCodeListener mode 15.
    */
   public static void loadLocations(ArticleCheckFragment owner, String artCode)
   {
      String warehouse = AppUtils.getPreferences(owner.messageLayout.getContext()).getString("Magazzino", "");
      String url = "/AndroidMelmetroEntrataLocazioni.svc/GetLocazioni?IdMov=" + AppUtils.getMovId() +
            "&artCodice=" + artCode +
            "&Magazzino=" + warehouse;
      url = AppUtils.buildUrl(owner.mainActivity, url);
      JsonRequest getLocazioni = new JsonRequest(url,
            new ResponseDispatcher(owner, artCode, 5),
            new ErrorCodeListener(15));
      getLocazioni.retryPolicy = AppUtils.retryPolicy;
      AppUtils.enqueue(getLocazioni, owner.mainActivity);
   }

   /**
    * Unlike loadLocations, this lookup is keyed only by article and source warehouse, not by the
    * current movement; its replies return to ApiResponseHandler modes 5 and 6.
    */
   public static void loadArticleLocations(ArticleCheckFragment owner, String artCode)
   {
      String url = "/AndroidMelmetroEntrataLocazioni.svc/GetListaLocazioniArt?Articolo=" + artCode +
            "&UnitaSorgente=" + AppUtils.getPreferences(owner.getHostContext()).getString("Magazzino", "");
      url = AppUtils.buildUrl(owner.getHostActivity(), url);
      JsonRequest getLocazioniArt = new JsonRequest(url,
            new ApiResponseHandler(owner, 5),
            new ApiResponseHandler(owner, 6));
      getLocazioniArt.retryPolicy = AppUtils.retryPolicy;
      AppUtils.enqueue(getLocazioniArt, owner.getHostActivity());
   }

   /**
    * Label printing runs only when the print switch is on and the caller asked for it. On every
    * path that sends no request, afterSaveRow is called directly, so the footer refresh, the
    * clearing and the scanner restart still happen without a print.
    */
   public static void printLabels(ArticleCheckFragment owner, boolean printRequested, boolean fromInsert)
   {
      if (owner.printSwitch.isChecked() && printRequested)
      {
         String countText = owner.printCountInput.getText().toString();
         // Starts at 0 so that an empty, negative or unparseable count skips printing. For example
         // "3" sends Num=3 and "abc" leaves count at 0 and goes to afterSaveRow.
         int count = 0;
         try
         {
            count = Integer.parseInt(countText);
         }
         catch (Exception e)
         {
            // a non numeric count prints no labels
         }
         if (count > 0)
         {
            String num = String.valueOf(count);
            String artCode = owner.currentArticle.code;
            String url = "/AndroidMelmetro.svc/InsertStampaEtichette?&Mag=" +
                  AppUtils.getPreferences(owner.mainActivity).getString("Magazzino", "") +
                  "&artCodice=" + artCode +
                  "&Num=" + num;
            url = AppUtils.buildUrl(owner.mainActivity, url);
            JsonRequest insertStampa = new JsonRequest(url,
                  new RaeeResponseHandler(owner, num, fromInsert, 1),
                  new ResponseDispatcher(owner, num, 3));
            insertStampa.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(insertStampa, owner.mainActivity);
         }
         else
         {
            owner.afterSaveRow(fromInsert);
         }
      }
      else
      {
         owner.afterSaveRow(fromInsert);
      }
   }

   /**
    * Builds a non-cancelable dialog whose spinner is filled from the given adapter, for picking a
    * RAEE type.
    */
   public static void showRaeeTypeDialog(ArticleCheckFragment owner, ArrayAdapter adapter, boolean isCancel)
   {
      LayoutInflater inflater = owner.getLayoutInflater();
      View dialogView = inflater.inflate(2131427517, null);
      TextView titleView = (TextView) dialogView.findViewById(2131231984);
      Spinner spinner = (Spinner) dialogView.findViewById(2131231654);
      ImageButton confirmButton = (ImageButton) dialogView.findViewById(2131231067);
      ImageButton cancelButton = (ImageButton) dialogView.findViewById(2131231157);
      titleView.setText("Scegli Tipologia RAEE");
      spinner.setAdapter(adapter);
      AlertDialog.Builder builder = new AlertDialog.Builder(owner.mainActivity);
      builder.setCancelable(false);
      builder.setView(dialogView);
      // Listeners are attached after show() because show() is what returns the AlertDialog
      // instance handed to both of them.
      AlertDialog dialog = builder.show();
      // RaeeTypeClickListener receives the spinner and the isCancel flag, so the choice continues
      // the add or cancel that asked for it.
      confirmButton.setOnClickListener(new RaeeTypeClickListener(owner, dialog, spinner, isCancel));
      cancelButton.setOnClickListener(new MultiClickListener(owner, 19, dialog));
   }

   /**
    * Sends one InsertRiga for an article. The endpoint and parameters depend on the user mode, and
    * LoadRowResponse gets every input so it can act on the reply, while RigaMelmetroCallback gets
    * only the quantity.
    */
   public final void insertRow(Article art, double qtyToInsert, boolean isInsertByImei, final String shelfCode)
   {
      // The barcode field is emptied before the request goes out, ready for the next scan whatever
      // the reply.
      barcodeInput.setText("");
      String companyCode = getCompanyCode();
      final String artCode = art.code;
      String url;

      // Back-order rows always use Modo 0 and fixed placeholder dates; isInsertByImei and
      // shelfCode do not reach this URL.
      if (AppConfig.currentUser.getText().equals("DA BACKORDER"))
      {
         final int insertMode = 0;

         url = "/AndroidBackORder.svc/InsertRiga?" +
               "&Modo=" + insertMode +
               "&Fornitore=" + BackOrderState.selectedSupplier.code +
               "&Magazzino=" + AppUtils.getPreferences(mainActivity).getString("Magazzino", "") +
               "&Articolo=" + art.code +
               "&QtaMelmetro=" + qtyToInsert +
               "&DataEntrata=99990101" +
               "&DataRifDoc=99990101" +
               "&RifDoc=" +
               "&Operatore=" + AppUtils.getPreferences(AppUtils.currentActivity).getString("Username", "");
      }
      else
      {
         // Mode 1 sends the typed quantity; mode 2 sends Quantita 0. addQuantity passes its
         // isCancel flag as isInsertByImei, so a cancel arrives here as mode 2 with quantity 0.
         String mode = "1";
         if (isInsertByImei)
         {
            mode = "2";
         }

         if (AppConfig.currentUser.getText().equals("CANTIERI"))
         {
            // Site rows identify their movement by the article's own groupId and add its row
            // number, while the standard path uses the global movement id.
            url = "/AndroidMelmetroCantieri.svc/InsertRiga?" +
                  "&Mode=" + mode +
                  "&artCodice=" + artCode +
                  "&MovId=" + art.groupId +
                  "&CodAzi=" + companyCode +
                  "&Quantita=" + (isInsertByImei ? 0 : qtyToInsert) +
                  "&Scaffale=" + shelfCode +
                  "&NRiga=" + art.rowNumber;
         }
         else
         {
            url = "/AndroidMelmetro.svc/InsertRiga?" +
                  "&Mode=" + mode +
                  "&artCodice=" + artCode +
                  "&MovId=" + AppUtils.getMovId() +
                  "&CodAzi=" + companyCode +
                  "&Quantita=" + (isInsertByImei ? 0 : qtyToInsert) +
                  "&Scaffale=" + shelfCode;
         }
      }
      url = AppUtils.buildUrl(mainActivity, url);
      JsonRequest insertRiga = new JsonRequest(url,
            new LoadRowResponse(this, art, artCode, qtyToInsert, shelfCode, isInsertByImei),
            new RigaMelmetroCallback(this, qtyToInsert));
      insertRiga.retryPolicy = AppUtils.retryPolicy;
      AppUtils.enqueue(insertRiga, mainActivity);
   }

   /**
    * Despite its name this only drives the save button: it stays visible in both states, fully
    * opaque when enabled and dimmed to 0.4 alpha when disabled.
    */
   public final void setImeiEnabled(boolean enabled)
   {
      if (enabled)
      {
         saveButton.setAlpha(1f);
      }
      else
      {
         saveButton.setAlpha(0.4f);
      }

      saveButton.setEnabled(enabled);
      saveButton.setVisibility(View.VISIBLE);
   }

   /**
    * clearSelection runs before the emptiness check, so even an empty barcode clears the shown
    * article. Otherwise the barcode field is emptied, the quantity reset to "1", the code
    * optionally rewritten by two configured rules, and the result sent to the article search.
    */
   public final void searchArticles(String barcode, String defaultImei, final boolean fromLastArticle)
   {
      clearSelection();
      if (TextUtils.isEmpty(barcode))
      {
         return;
      }

      barcodeInput.setText("");
      quantityInput.setText("1");

      // Each rule value is "0" when off, or a "|"-separated list read as: [0] a one-character
      // prefix, [1] a length, [2] a padding string, [3] a target length.
      String xSPUBREG = AppConfig.getConfig("XSPUBREG", "0");
      String xSPUBREN = AppConfig.getConfig("XSPUBREN", "0");
      String[] arBREG;
      // XSPUBREG applies to numeric codes that start with prefix [0] and are longer than [1]: the
      // code is cut to its first [1] characters and left-padded with [2] until it is exactly [3]
      // long. With rule "2|7|0|13", "2123456789012" becomes "2123456", then "0000002123456".
      if (AppUtils.isNumeric(barcode) && !xSPUBREG.equals("0") &&
            barcode.substring(0, 1).equals((arBREG = xSPUBREG.split("\\|"))[0]) && barcode.length() > Integer.parseInt(arBREG[1]))
      {
         barcode = barcode.substring(0, Integer.parseInt(arBREG[1]));
         while (barcode.length() != Integer.parseInt(arBREG[3]))
         {
            barcode = arBREG[2] + barcode;
         }
      }
      else if (AppUtils.isNumeric(barcode) && !xSPUBREN.equals("0"))
      {
         String[] arBREN;
         if (!barcode.substring(0, 1).equals((arBREN = xSPUBREN.split("\\|"))[0]) && !(barcode.length() == 6))
         {
            // Guards the substring: a code shorter than [1] is left unchanged instead of throwing.
            if (barcode.length() - Integer.parseInt(arBREN[1]) >= 0)
            {
               barcode = barcode.substring(0, barcode.length() - Integer.parseInt(arBREN[1]));
               while (barcode.length() < Integer.parseInt(arBREN[3]))
               {
                  barcode = arBREN[2] + barcode;
               }
            }
         }
      }


   // Unlike the other requests here, the search text is URI-encoded. The handler receives
   // fromLastArticle, the default IMEI and the rewritten barcode.
   String url = "/AndroidMelmetro.svc/GetArticoli?&TestoRic=" + Uri.encode(barcode);
      url = AppUtils.buildUrl(mainActivity, url);
      JsonRequest getArticoli = new JsonRequest(url,
            new MelmetroSearchHandler(this, fromLastArticle, defaultImei,  barcode, 4),
            new ErrorCodeListener(13));
      getArticoli.retryPolicy = AppUtils.retryPolicy;
      AppUtils.enqueue(getArticoli, mainActivity);
   }

   /**
    * Runs after a row is saved, with or without a label print. The footer is updated from
    * currentArticle before clearSelection can null it; the reverse order would lose the title.
    */
   public final void afterSaveRow(boolean fromInsert)
   {
      if (currentArticle != null)
      {
         mainActivity.footerFragment.setTitle(currentArticle.description.trim());
         mainActivity.footerFragment.setSubtitle(currentArticle.commercialCode);
      }
      mainActivity.footerFragment.loadLog();

      if (fromInsert)
      {
         clearSelection();
      }
      // When the force switch is on, the scanner restarts at once with request code 7, so scanning
      // continues without a tap.
      if (forceSwitch.isChecked())
      {
         startScanner(7);
      }
   }

   /**
    * Finds the article by trimmed code in the list for the current mode and shows it, returning
    * showArticle's result, or false when nothing matches. In site mode the same code can sit in
    * several groups and rows, so groupId must also equal descCar and rowNumber must equal
    * articleCheckCode.
    */
   public static boolean selectArticle(ArticleCheckFragment owner, String artCodice, Double qty, Double descPromo, String descCar, String articleCheckCode, double currentQty, double descPromo2, String dbos2, double packageSize)
   {
      if (AppConfig.currentUser.getText().equals("DA BACKORDER"))
      {
         for (Article art : BackOrderState.pendingItems)
         {
            if (art.code.trim().equals(artCodice.trim()))
            {
               // Outside site mode showArticle ignores the done, total, RAEE and IMEI arguments,
               // so zeros and an empty string are passed for them.
               return owner.showArticle(art, qty, descPromo, 0d, 0d, "", packageSize, 0, 0);
            }
         }
      }
      else if (AppConfig.currentUser.getText().equals("CANTIERI"))
      {
         for (ArticleGroup group : Selection.entries)
         {
            for (Article art : group.articles)
            {
               if (art.code.trim().equals(artCodice.trim()) && art.groupId.equals(descCar) && art.rowNumber.equals(articleCheckCode))
               {
                  return owner.showArticle(art, qty, descPromo, currentQty, descPromo2, dbos2, packageSize, art.imeiStatus, art.imeiMode);
               }
            }
         }
      }
      else
      {
         for (Carico carico : AppUtils.carichi)
         {
            for (Article art : carico.articles)
            {
               if (art.code.trim().equals(artCodice.trim()))
               {
                  return owner.showArticle(art, qty, descPromo, 0d, 0d, "", packageSize, 0, 0);
               }
            }
         }
      }
      return false;
   }

   /**
    * Opens the ZXing scanner in the custom ScannerClass capture activity. mode becomes the request
    * code, which comes back with the scan result so the receiver can tell which action started the
    * scan.
    */
   public final void startScanner(int mode)
   {
      // Marks non-stop scanning so onSaveInstanceState stops recording the last article while the
      // scanner activity covers this fragment.
      scanNonStop = true;
      AppUtils.setScannerActive(messageLayout.getContext(), true);
      IntentIntegrator scanner = new IntentIntegrator(getHostActivity());
      scanner.setOrientationLocked(false);
      scanner.setCaptureActivity(ScannerClass.class);
      scanner.setBeepEnabled(true);
      scanner.setRequestCode(mode);
      scanner.initiateScan();
   }

   /**
    * Total quantity expected for a code. Back-order and standard modes add up every matching
    * entry, e.g. totals 4 and 6 in two loads give 10; codes are compared exactly, without the
    * trimming selectArticle uses. Site mode ignores artCode and returns currentArticle.total, so
    * an article must already be shown.
    */
   public final double getTotalQuantity(String artCode)
   {
      double total = 0d;
      if (AppConfig.currentUser.getText().equals("DA BACKORDER"))
      {
         for (Article art : BackOrderState.pendingItems)
         {
            if (art.code.equals(artCode))
            {
               total += art.total;
            }
         }
      }
      else
      {
         if (AppConfig.currentUser.getText().equals("CANTIERI"))
         {
            total = currentArticle.total;
         }
         else
         {
            for (Carico car : AppUtils.carichi)
            {
               for (Article art : car.articles)
               {
                  if (art.code.equals(artCode))
                  {
                     total += art.total;
                  }
               }
            }
         }
      }
      return total;
   }

   /**
    * Checked quantity, summed the same way as getTotalQuantity: the done fields of every matching
    * entry, or currentArticle.done in site mode. addQuantity uses it both to build a cancel and to
    * test the new total.
    */
   public final double getDoneQuantity(String artCode)
   {
      double totalSpuntata = 0d;

      if (AppConfig.currentUser.getText().equals("DA BACKORDER"))
      {
         for (Article art : BackOrderState.pendingItems)
         {
            if (art.code.equals(artCode))
            {
               totalSpuntata += art.done;
            }
         }
      }
      else
      {
         if (AppConfig.currentUser.getText().equals("CANTIERI"))
         {
            totalSpuntata = currentArticle.done;
         }
         else
         {
            for (Carico car : AppUtils.carichi)
            {
               for (Article art : car.articles)
               {
                  if (art.code.equals(artCode))
                  {
                     totalSpuntata += art.done;
                  }
               }
            }
         }
      }
      return totalSpuntata;
   }

   /**
    * Reports the rejected amount with the current article's description and empties the IMEI
    * field; currentArticle must not be null.
    */
   public final void showOverQuantityError(double qty)
   {
      AppUtils.showMessage(messageLayout,
            "Errore. Melmetro Maggiore della quantità in Bolla. [" + currentArticle.description.trim() +
                  "] [" + AppConfig.formatAmount(qty) + "]", 0, android.R.color.holo_red_dark);
      imeiInput.setText("");
   }

   /**
    * Counterpart of the disabling at the start of addQuantity; every early return there calls
    * this, as do clearSelection and showAddRowFailed.
    */
   public final void enableQuantityButtons()
   {
      minusButton.setEnabled(true);
      minusButton.setAlpha(1f);
      plusButton.setEnabled(true);
      plusButton.setAlpha(1f);
   }

   /**
    * Keeps the label-print count in step with the quantity. "++1" and "--1" with mode 0 step the
    * current print count and recurse with mode 1; a decrement that would reach 0 or less sets "0".
    * For example a count of "1" with "--1" gives 0, which fails the > 0 test, so the field shows
    * "0".
    */
   public final void setQuantityFromInput(String qty, int mode)
   {
      if (qty.equals("++1") && mode == 0)
      {
         int mPrint = Integer.parseInt(printCountInput.getText().toString()) + 1;
         setQuantityFromInput(String.valueOf(mPrint), 1);
         return;
      }
      if (qty.equals("--1") && mode == 0)
      {
         int mPrint = Integer.parseInt(printCountInput.getText().toString()) - 1;
         if (mPrint > 0)
         {
            setQuantityFromInput(String.valueOf(mPrint), 1);
            return;
         }

         printCountInput.setText("0");

         return;
      }

      // With printing on, the quantity is rounded to a whole number, e.g. "2.6" becomes "3". If
      // XSPUETIN is "0" and the call is not a mode 1 step, the count is forced to "1"; otherwise
      // it copies the rounded quantity. With printing off the count is always "0".
      if (printSwitch.isChecked())
      {
         String confirmStep = AppConfig.getConfig("XSPUETIN");
         String nuovaQta = String.valueOf(Math.round(Double.parseDouble(qty)));
         nuovaQta = String.valueOf(Integer.parseInt(nuovaQta));
         if (confirmStep.equals("0") && mode != 1)
         {
            printCountInput.setText("1");
         }
         else
         {
            printCountInput.setText(nuovaQta);
         }
      }
      else
      {
         printCountInput.setText("0");
      }
   }


   /**
    * Resets the screen to the waiting-for-barcode state: no current article, article and IMEI
    * sections hidden, shelf and IMEI fields empty, focus on the barcode field, plus and minus
    * re-enabled.
    */
   public final void clearSelection()
   {
      currentArticle = null;
      articleInfoLayout.setVisibility(View.INVISIBLE);
      detailGrid.setVisibility(View.INVISIBLE);
      imeiGrid.setVisibility(View.GONE);
      actionGrid.setVisibility(View.GONE);
      shelfInput.setText("");
      imeiInput.setText("");
      raeeLabelView.setText("Tipologia RAEE:");
      barcodeInput.requestFocus();
      locationGrid.setVisibility(View.GONE);
      imeiInfoGrid.setVisibility(View.INVISIBLE);
      enableQuantityButtons();
   }

   /**
    * stesso picks the message: true reports that no article exists, false that the article is not
    * on the delivery note. Both AppUtils caches are emptied before the message, and the article
    * views are hidden with focus back on the barcode field.
    */
   public final void showArticleNotFound(String artCodice, boolean stesso)
   {
      String message;
      if (stesso)
      {
         message = "Nessun Articolo Trovato. [" + artCodice + "]";
      }
      else
      {
         message = "Articolo non presente in bolla. [" + artCodice + "]";
      }

      AppUtils.carichiCache.clear();
      AppUtils.articoliCache.clear();
      AppUtils.showMessage(messageLayout, message, 0, android.R.color.holo_red_dark);

      articleInfoLayout.setVisibility(View.INVISIBLE);
      detailGrid.setVisibility(View.INVISIBLE);
      imeiGrid.setVisibility(View.GONE);
      barcodeInput.requestFocus();
   }

   /**
    * The config key that allows adding an unlisted article depends on isKsnvEnabled: XSPUINBK when
    * enabled, XSPUINBO otherwise. Only a value of "1" together with stesso false opens the add
    * dialog; every other case shows the not-found message.
    */
   public static void handleUnknownArticle(ArticleCheckFragment f, String artCodice, boolean stesso)
   {
      if (AppConfig.isKsnvEnabled())
      {
         if (AppConfig.getConfig("XSPUINBK").equals("1") && !stesso)
         {
            f.showAddArticleDialog(artCodice);
         }
         else
         {
            f.showArticleNotFound(artCodice, stesso);
         }
      }
      else
      {
         if (AppConfig.getConfig("XSPUINBO").equals("1") && !stesso)
         {
            f.showAddArticleDialog(artCodice);
         }
         else
         {
            f.showArticleNotFound(artCodice, stesso);
         }
      }
   }

   /**
    * Returns the code of the first company whose companyDb equals the stored "DbAzienda"
    * preference, or null when none matches.
    */
   public final String getCompanyCode()
   {
      for (ArticleChoice articleChoice : AppUtils.companies)
      {
         if (articleChoice.companyDb.equals(AppUtils.getPreferences(mainActivity).getString("DbAzienda", "")))
         {
            return articleChoice.code;
         }
      }

      return null;
   }

   /**
    * Validates the typed quantity and sends it by one of several paths: a RAEE type lookup, shelf
    * removal or search on level 2, an IMEI insert, or a plain row insert. The checks run in a
    * fixed order and each failure shows a message, re-enables the buttons and returns before any
    * request is sent.
    */
   public final void addQuantity(boolean isCancel)
   {
      if (currentArticle == null)
      {
         AppUtils.showMessage(messageLayout, "Errore durante l'assegnazione dell'articolo selezionato.", 0, android.R.color.holo_red_dark);
         return;
      }

      // Plus and minus are disabled first so a second tap cannot start a parallel add. Every
      // validation failure re-enables them; the request paths leave them disabled here.
      plusButton.setEnabled(false);
      plusButton.setAlpha(0.4f);
      minusButton.setEnabled(false);
      minusButton.setAlpha(0.4f);

      // An empty or non-numeric quantity field is reported and refused.
      if (!AppUtils.isNumeric(quantityInput.getText().toString()))
      {
         AppUtils.showMessage(messageLayout, "Quantità non valida. [" + quantityInput.getText().toString() + "]", 0, android.R.color.holo_red_dark);
         enableQuantityButtons();
         return;
      }
      double melmetroInput = Double.parseDouble(quantityInput.getText().toString());

      // A zero quantity is accepted only for a cancel, whose amount is recomputed further down.
      if (melmetroInput == 0d && !isCancel)
      {
         AppUtils.showMessage(messageLayout, "Non è possibile aggiungere righe a 0. [" + currentArticle.description + "]", 0, android.R.color.holo_red_dark);
         enableQuantityButtons();
         return;
      }

      // The cap comes from XPDTQMAX; a quantity equal to the cap passes and only larger ones are
      // refused.
      double xPDTQMAX = Double.parseDouble(AppConfig.getConfig("XPDTQMAX"));
      if (melmetroInput > xPDTQMAX)
      {
         AppUtils.showMessage(messageLayout, "Quantità oltre i limiti - Massimo [" + AppConfig.getConfig("XPDTQMAX") + "]", 0, android.R.color.holo_red_dark);
         enableQuantityButtons();
         return;
      }

      // With XSPUIMEI "1", an article that has an IMEI needs one typed before anything other than
      // a cancel is sent.
      if (AppConfig.getConfig("XSPUIMEI").equals("1") && !isCancel && (currentArticle.hasImei() && TextUtils.isEmpty(imeiInput.getText())))
      {
         AppUtils.showMessage(messageLayout, "Imei non può essere vuoto.", 0, android.R.color.holo_red_dark);
         enableQuantityButtons();
         return;
      }

      // Site rows add their own IMEI rule: imeiMode 1 also requires a non-empty IMEI, regardless
      // of XSPUIMEI.
      if (AppConfig.currentUser.getText().equals("CANTIERI"))
      {
         if (currentArticle.imeiMode == 1 && !isCancel && TextUtils.isEmpty(imeiInput.getText()))
         {
            AppUtils.showMessage(messageLayout, "Imei non può essere vuoto.", 0, android.R.color.holo_red_dark);
            enableQuantityButtons();
            return;
         }
      }

      // On level 2 every add must name a shelf; cancels are exempt because they remove the row's
      // locations instead.
      if (AppConfig.level == 2)
      {
         if (!isCancel && StringUtils.isEmpty(shelfInput))
         {
            AppUtils.showMessage(messageLayout, "Scaffale non può essere vuoto.", 0, android.R.color.holo_red_dark);
            enableQuantityButtons();
            return;
         }
      }
      // Quantities must be whole multiples of a pack size above 1: with packSize 6, 12 passes and
      // 10 is refused because 10 % 6 is 4. A pack size of 0 or 1 skips the check.
      if (currentArticle.packSize > 1 && (melmetroInput % currentArticle.packSize) != 0)
      {
         AppUtils.showMessage(messageLayout, "Errore su articolo " + currentArticle.description.trim() + ", " +
               AppConfig.formatAmount(melmetroInput) + " non è multiplo di Imballo " +
               AppConfig.formatAmount(currentArticle.packSize), 0, android.R.color.holo_red_dark);
         enableQuantityButtons();
         return;
      }

      // A cancel subtracts everything already checked. With 5 done, melmetroInput becomes -5, so the
      // new total is 0.
      if (isCancel)
      {
         melmetroInput = -1 * getDoneQuantity(currentArticle.code);
      }

      // Site rows with route "1" are checked against their group's RAEE obligation. The loop finds
      // the group whose id matches and which holds a row with the same rowNumber, and stops at the
      // first match.
      if (AppConfig.currentUser.getText().equals("CANTIERI") && currentArticle.route.equals("1"))
      {
         String id = currentArticle.groupId;
         String num = currentArticle.rowNumber;
         ArticleGroup grt = null;
         for (ArticleGroup group : Selection.entries)
         {
            if (group.id.equals(id))
            {
               for (Article art : group.articles)
               {
                  if (art.rowNumber.equals(num))
                  {
                     grt = group;
                     break;
                  }
               }
            }

            if (grt != null)
            {
               break;
            }

         }

         // If the group has obblRae "1" and the article has no RAEE type (blank or "-"), the RAEE
         // types are fetched and this call ends. ResultHandler receives isCancel, so the add or
         // cancel carries on from that handler.
         if (grt.obblRae.equals("1"))
         {
            if (TextUtils.isEmpty(currentArticle.raeeType.trim()) || currentArticle.raeeType.trim().equals("-"))
            {
               String raeeUrl = "/AndroidMelmetroCantieri.svc/GetTipologieRAEE?";
               raeeUrl = AppUtils.buildUrl(getHostActivity(), raeeUrl);
               JsonRequest getTipologie = new JsonRequest(raeeUrl,
                       new ResultHandler(this, isCancel, 7),
                       new ApiResponseHandler(this, 0));
               getTipologie.retryPolicy = AppUtils.retryPolicy;
               AppUtils.enqueue(getTipologie, getHostActivity());
               return;
            }
         }
      }

      final String artCode = currentArticle.code;
      // For additions this reparses the field and gives the same value as melmetroInput. For cancels
      // it keeps the negated done quantity.
      double qtyToAdd = isCancel ? melmetroInput : Double.parseDouble(quantityInput.getText().toString());
      // New checked total after this change, e.g. 3 done plus 2 added gives 5.
      double getTotale = getDoneQuantity(artCode) + qtyToAdd;

      // Refuses a change that would leave the checked total negative, e.g. 2 done and -3 typed
      // gives -1.
      if (getTotale < 0d)
      {
         AppUtils.showMessage(messageLayout, "Errore. Melmetro minore di 0. [" + currentArticle.description + "]", 0, android.R.color.holo_red_dark);
         AppUtils.showMessage(messageLayout, "Non è possibile aggiungere Quantità su questo articolo. [" + currentArticle.description + "]", 0, android.R.color.holo_red_dark);
         enableQuantityButtons();
         return;
      }

      // with XSPUORCA on sites, rows without a row number or with flag "2" skip the quantity limit
      boolean checkLimit = !AppConfig.currentUser.getText().equals("CANTIERI") || !AppConfig.getConfig("XSPUORCA").equals("1")
            || !TextUtils.isEmpty(currentArticle.rowNumber.trim()) && !currentArticle.route.equals("2");

      // Over the expected total, the blocking key is chosen in this order: XSPUGSUK when
      // isKsnvEnabled (it takes precedence over the mode), then XSPURIGB for back orders, XSPUQTAC
      // for sites, and XSPUGSUP otherwise. Only XSPURIGB blocks on "1"; the others block on "0".
      // When a key allows it, the excess falls through and is sent. Example: total 10, done 9,
      // adding 2 gives 11, refused when the active key blocks.
      if (checkLimit && getTotale > getTotalQuantity(artCode))
      {
         if (AppConfig.isKsnvEnabled())
         {
            if (AppConfig.getConfig("XSPUGSUK").equals("0"))
            {
               showOverQuantityError(qtyToAdd);
               AppUtils.showMessage(messageLayout, "Non è possibile aggiungere Quantità su questo articolo. [" + currentArticle.description + "]", 0, android.R.color.holo_red_dark);
               enableQuantityButtons();
               return;
            }

         }
         else if (AppConfig.currentUser.getText().equals("DA BACKORDER"))
         {
            if (AppConfig.getConfig("XSPURIGB").equals("1"))
            {
               showOverQuantityError(qtyToAdd);
               AppUtils.showMessage(messageLayout, "Non è possibile aggiungere Quantità su questo articolo. [" + currentArticle.description + "]", 0, android.R.color.holo_red_dark);
               enableQuantityButtons();
               return;
            }
         }
         else if (AppConfig.currentUser.getText().equals("CANTIERI"))
         {
            if (AppConfig.getConfig("XSPUQTAC").equals("0"))
            {
               showOverQuantityError(qtyToAdd);
               AppUtils.showMessage(messageLayout, "Non è possibile aggiungere Quantità su questo articolo. [" + currentArticle.description + "]", 0, android.R.color.holo_red_dark);
               enableQuantityButtons();
               return;
            }
         }
         else
         {
            if (AppConfig.getConfig("XSPUGSUP").equals("0"))
            {
               showOverQuantityError(qtyToAdd);
               AppUtils.showMessage(messageLayout, "Non è possibile aggiungere Quantità su questo articolo. [" + currentArticle.description + "]", 0, android.R.color.holo_red_dark);
               enableQuantityButtons();
               return;
            }
         }

      }

      // With shelves (level 2) the row goes through location services instead of insertRow.
      if (AppConfig.level == 2)
      {
         Article row = currentArticle;

         String shelfCode = shelfInput.getText().toString();

         // A cancel removes the article's location rows for the current movement and warehouse
         // with an empty Riga value, then stops; the reply goes to RemoveRowResponseHandler with
         // the article.
         if (isCancel)
         {
            String warehouseCode = AppUtils.getPreferences(messageLayout.getContext()).getString("Magazzino", "");

            String insertLocUri = "/AndroidMelmetroEntrataLocazioni.svc/RemoveRowLoc?" +
                  "IdMov=" + AppUtils.getMovId() +
                  "&Riga=" +
                  "&ArtCodice=" + row.code + "&Magazzino=" + warehouseCode;

            insertLocUri = AppUtils.buildUrl(getHostActivity(), insertLocUri);
            final JsonRequest removeRowLocRequest = new JsonRequest(insertLocUri,
                  new RemoveRowResponseHandler(this, row),
                  new ApiResponseHandler(this, 2));
            removeRowLocRequest.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(removeRowLocRequest, getHostActivity());
            return;
         }

         // Compares the trimmed, case-insensitive names in detailRows against the shelf code as
         // typed; the shelf code itself is not trimmed.
         boolean found = false;
         for (DetailRow locRow : detailRows)
         {
            if (locRow.name.trim().equalsIgnoreCase(shelfCode))
            {
               found = true;
               break;
            }
         }

         // An unknown shelf is acceptable for a positive quantity, which may stock a new shelf,
         // but a negative quantity must come from a shelf already listed.
         if (!found)
         {
            if (melmetroInput < 0d)
            {
               //CHECK IF I CAN UNLOAD THIS ARTICLE
               //IF IT DOESN'T EXIST INSIDE SELECTED SCAFFALE LIST
               AppUtils.showMessage(messageLayout, "Articolo " + row.description.trim() + " non trovato nello scaffale. [" + shelfCode + "]", 0, android.R.color.holo_red_dark);
               shelfInput.setText("");
               enableQuantityButtons();
               return;
            }

         }

            // Looks the shelf up by code or name in the source warehouse. ScaffaleSearchCallback
            // receives the quantity and isCancel, which is always false here because cancels
            // returned above.
            String url = "/AndroidMelmetroEntrataLocazioni.svc/GetListaScaffali?CodeOrName=" + shelfCode + "&UnitaSorgente=" +
                  AppUtils.getPreferences(messageLayout.getContext()).getString("Magazzino", "");
            url = AppUtils.buildUrl(getHostActivity(), url);
            JsonRequest entrataLocazioni = new JsonRequest(url,
                  new ScaffaleSearchCallback(this, shelfCode, melmetroInput, isCancel),
                  new ResponseDispatcher(this, shelfCode, 0));
            entrataLocazioni.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(entrataLocazioni, AppUtils.currentActivity);

      } else {
         // Without shelves, a typed IMEI on a non-cancel is sent through InsertImei for the
         // current mode and this call ends; the trimmed IMEI goes to both outcome handlers, told
         // apart by modes 1 and 2. Back orders key the insert by warehouse and supplier, sites by
         // groupId and row number, and the standard path by the movement id.
         final String imeiS = imeiInput.getText().toString();
         if (!TextUtils.isEmpty(imeiS) && !isCancel)
         {
            final String imei = imeiS.trim();
            String url;
            if (AppConfig.currentUser.getText().equals("DA BACKORDER"))
            {
               url = "/AndroidBackOrder.svc/InsertImei?artCodice=" + artCode + "&Magazzino=" + AppUtils.getPreferences(mainActivity).getString("Magazzino", "") + "&Fornitore=" + BackOrderState.selectedSupplier.code + "&NewImei=" + imei;
            }
            else
            {
               if (AppConfig.currentUser.getText().equals("CANTIERI"))
               {
                  url = "/AndroidMelmetroCantieri.svc/InsertImei?&MovID=" + currentArticle.groupId + "&artCodice=" + artCode + "&NewImei=" + imei + "&NRiga=" + currentArticle.rowNumber;
               }
               else
               {
                  url = "/AndroidMelmetro.svc/InsertImei?&MovID=" + AppUtils.getMovId() + "&artCodice=" + artCode + "&NewImei=" + imei;
               }
            }
            url = AppUtils.buildUrl(mainActivity, url);
            JsonRequest insertImei = new JsonRequest(url,
                  new ResponseDispatcher(this, imei, 1),
                  new ResponseDispatcher(this, imei, 2));
            insertImei.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(insertImei, mainActivity);
            return;
         }

         // Reached for cancels and for adds without an IMEI. isCancel is passed in the
         // isInsertByImei position, and the empty shelf code matches the non-shelf mode.
         insertRow(currentArticle, melmetroInput, isCancel, "");
   }
   }

   /**
    * Offers to add an article missing from the delivery note. The dialog is created, not shown,
    * before the listeners are attached, because they need the dialog instance.
    */
   public final void showAddArticleDialog(final String artCodice)
   {
      androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mainActivity, 2131886372);
      View dialogView = View.inflate(mainActivity, 2131427375, null);
      builder.setTitle("Aggiungi Articolo");
      builder.setMessage("L'articolo non è presente in bolla, Aggiungerlo ugualmente?");
      builder.setView(dialogView);

      final androidx.appcompat.app.AlertDialog dialog = builder.create();

      ImageButton initquantityButton = (ImageButton) dialogView.findViewById(2131231202);
      ImageButton barcodeButton = (ImageButton) dialogView.findViewById(2131231073);
      TextInputEditText dialogInputEdit = (TextInputEditText) dialogView.findViewById(2131231915);
      Button oKButton = (Button) dialogView.findViewById(2131231183);
      Button cancelButton = (Button) dialogView.findViewById(2131231182);

      // The two image buttons step the dialog's quantity field through QuantityStepListener modes
      // 0 and 1.
      initquantityButton.setOnClickListener(new QuantityStepListener(dialogInputEdit, 0));

      barcodeButton.setOnClickListener(new QuantityStepListener(dialogInputEdit, 1));

      // AddRowClickListener receives the dialog view, so showAddRowFailed can later read the
      // quantity typed in it.
      oKButton.setOnClickListener(new AddRowClickListener(this, oKButton, dialogView, artCodice, dialog));

      cancelButton.setOnClickListener(new ItemClickListener2(this, cancelButton, dialog, 7));

      dialog.show();
   }

   /**
    * Shows an article that was not in the estimate, then appends it to the first selected group
    * and takes that group's id, so Selection.entries must hold at least one group. Arguments reach
    * showArticle positionally: totaleSpuntatoCar becomes ordered, articleCheckDescr remaining, qty
    * done, descLista total, articleCheckDesc the RAEE type and articleCheckDesc2 the pack size.
    */
   public static void addUnplannedArticle(ArticleCheckFragment owner, Article article, double totaleSpuntatoCar, final double articleCheckDescr, final double qty, double descLista, final String articleCheckDesc, final double articleCheckDesc2, final int articleCheckImeiStatus, final int articleCheckImeiMode)
   {
      owner.raeeLabelView.setText("ATTENZIONE: Articolo non preventivato.");
      owner.showArticle(article, totaleSpuntatoCar, articleCheckDescr, qty, descLista, articleCheckDesc, articleCheckDesc2, articleCheckImeiStatus, articleCheckImeiMode);
      Selection.entries.get(0).articles.add(article);
      article.groupId = Selection.entries.get(0).id;
      AppUtils.showMessage(owner.messageLayout, "Aggiunto nuovo articolo non previsto nel preventivo. [" + article.description + "]", 0, android.R.color.holo_green_dark);
   }

   /**
    * Fills currentArticle and every article view, and returns true while the checked quantity
    * differs from the expected one. Parameters map by position, not by name: the second sets
    * ordered, the third remaining and the eighth packSize. Only in site mode do the fourth to
    * sixth and the two ints overwrite done, total, raeeType, imeiStatus and imeiMode; other modes
    * keep the article's own values.
    */
   public final boolean showArticle(Article o, double descriptionCar, double qty, double articleCheckQty, double currentQty, String articleCheckCode, double descPromo, int articleCheckImeiStatus, int articleCheckImeiMode)
   {
       o.ordered = descriptionCar;
       o.remaining = qty;
       o.packSize = descPromo;

      if (AppConfig.currentUser.getText().equals("CANTIERI"))
      {
         o.done = articleCheckQty;
         o.total = currentQty;
         o.raeeType = articleCheckCode;
         o.imeiStatus = articleCheckImeiStatus;
         o.imeiMode = articleCheckImeiMode;
      }

      currentArticle = o;

      articleCodeView.setText(o.description.trim());
      articleDescView.setText(o.longCode);
      String sbz = o.mchDescription + " - " + o.commercialCode;
      articleDetailView.setText(sbz);

      // Site mode shows the row's own total and done and the client name of the group holding the
      // same groupId and rowNumber, or an empty name if none matches. Other modes show the sums
      // across all entries with that code.
      if (AppConfig.currentUser.getText().equals("CANTIERI"))
      {
         qtyTotalView.setText(AppConfig.formatAmount(o.total));
         qtyOrderedView.setText(AppConfig.formatAmount(o.done));

         String locationName = "";
         String id = o.groupId;
         String num = o.rowNumber;


         for (ArticleGroup group : Selection.entries)
         {
            if (group.id.equals(id))
            {
               boolean trovato = false;
               for (Article art : group.articles)
               {
                  if (art.rowNumber.equals(num))
                  {
                     locationName = group.clientName;
                     trovato = true;
                     break;
                  }
               }

               if (trovato)
               {
                  break;
               }
            }
         }

         locationNameView.setText(locationName);
         raeeTypeView.setText(o.raeeType);
      }
      else
      {
         qtyTotalView.setText(AppConfig.formatAmount(getTotalQuantity(o.code)));
         qtyOrderedView.setText(AppConfig.formatAmount(getDoneQuantity(o.code)));
      }

      // The remaining view shows the article's ordered field and the pending view its remaining
      // field.
      qtyRemainingView.setText(AppConfig.formatAmount(o.ordered));
      qtyPendingView.setText(AppConfig.formatAmount(o.remaining));

      imeiStatusView.setVisibility(View.VISIBLE);
      actionGrid.setVisibility(View.VISIBLE);
      imeiInfoGrid.setVisibility(View.VISIBLE);

      if (AppConfig.level == 2)
      {
         shelfGrid.setVisibility(View.VISIBLE);
      }
      else
      {
         shelfGrid.setVisibility(View.GONE);
      }


      // imeiStatus -1 means IMEIs are not handled: IMEI grid hidden, save button dimmed. 0 is
      // shown as optional and 1 or 3 as mandatory, both with the grid visible and save enabled.
      // Any other value changes none of these views.
      if (o.imeiStatus != -1)
      {
         //ARTICOLO ACCETTA IMEI

         switch (o.imeiStatus)
         {
            case 0:

               //NON OBBLIGATORIO
               imeiStatusView.setText("Stato Imei: Facoltativo");
               detailGrid.setVisibility(View.VISIBLE);
               imeiGrid.setVisibility(View.VISIBLE);
               setImeiEnabled(true);

               break;
            case 1:
            case 3:
               //IMEI OBBLIGATORIO

               imeiStatusView.setText("Stato Imei: Obbligatorio");
               detailGrid.setVisibility(View.VISIBLE);
               imeiGrid.setVisibility(View.VISIBLE);
               setImeiEnabled(true);

               break;
         }
      }
      else
      {

         imeiStatusView.setText("Stato Imei: Non Gestito");
         detailGrid.setVisibility(View.VISIBLE);
         setImeiEnabled(false);
         imeiGrid.setVisibility(View.GONE);
      }

      // Whether the imeiButton is usable comes from XSPUNEBK when isKsnvEnabled and from XSPUNEBA
      // otherwise; "0" dims and disables it.
      if (AppConfig.isKsnvEnabled())
      {
         if (AppConfig.getConfig("XSPUNEBK").equals("0"))
         {
            imeiButton.setAlpha(0.4f);
            imeiButton.setEnabled(false);
         }
         else
         {
            imeiButton.setAlpha(1f);
            imeiButton.setEnabled(true);
         }
      }
      else
      {
         if (AppConfig.getConfig("XSPUNEBA").equals("0"))
         {
            imeiButton.setAlpha(0.4f);
            imeiButton.setEnabled(false);
         }
         else
         {
            imeiButton.setAlpha(1f);
            imeiButton.setEnabled(true);
         }

      }

      // When IMEIs are enforced (XSPUIMEI "1") for an article that has one, the quantity field and
      // the IMEI add and scan buttons are locked at 0.4 alpha; in every other case all three are
      // re-enabled, undoing a previous article's lock.
      if (currentArticle.hasImei() && AppConfig.getConfig("XSPUIMEI").equals("1"))
      {
         quantityInput.setEnabled(false);
         quantityInput.setAlpha(0.4f);
         imeiAddButton.setEnabled(false);
         imeiAddButton.setAlpha(0.4f);
         imeiScanButton.setEnabled(false);
         imeiScanButton.setAlpha(0.4f);
      }
      else
      {
         quantityInput.setEnabled(true);
         quantityInput.setAlpha(1f);
         imeiAddButton.setEnabled(true);
         imeiAddButton.setAlpha(1f);
         imeiScanButton.setEnabled(true);
         imeiScanButton.setAlpha(1f);
      }

      // Prefilling the pack size, e.g. "6" for a pack of 6, makes the default quantity pass the
      // multiple check in addQuantity.
      if (currentArticle.packSize > 1d)
      {
         quantityInput.setText(AppConfig.formatAmount(currentArticle.packSize));
      }

      if (printSwitch.isChecked())
      {
         printLayout.setVisibility(View.VISIBLE);
      }
      else
      {
         printLayout.setVisibility(View.GONE);
      }

      articleInfoLayout.setVisibility(View.VISIBLE);

      // Focus goes where the next input is expected: the IMEI field when IMEIs are handled, the
      // quantity otherwise.
      if (o.imeiStatus != -1)
      {
         imeiInput.requestFocus();
      }
      else
      {
         quantityInput.requestFocus();
      }

      // Uses exact double equality, so only an exact match counts as reached: total 10 with done
      // 10 returns false, while done 4 or done 12 returns true.
      boolean raggiunto = false;
      if (AppConfig.currentUser.getText().equals("CANTIERI"))
      {
         if (currentArticle.total == currentArticle.done)
         {
            raggiunto = true;
         }
      }
      else
      {
         if (getTotalQuantity(o.code.trim()) == getDoneQuantity(o.code.trim()))
         {
            raggiunto = true;
         }
      }

      return !raggiunto;
   }

   /**
    * Inflates the fragment layout without attaching it; root only supplies layout parameters.
    */
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup root)
   {
      return inflater.inflate(2131427487, root, false);
   }

   /**
    * Binds every view field, sets visibility from the user mode and config keys, and attaches the
    * listeners, each given this fragment and a mode number. mainActivity and messageLayout are
    * assigned before the saved-state restore because searchArticles needs mainActivity to build
    * and queue its request.
    */
   @Override
   public final void onViewCreated(View rootView, Bundle savedInstanceState)
   {
      barcodeInput = (TextInputEditText) rootView.findViewById(2131231956);
      clearButton = (ImageButton) rootView.findViewById(2131231216);
      barcodeImage = (ImageView) rootView.findViewById(2131230742);
      articleSearchButton = (ImageButton) rootView.findViewById(2131231086);

      articleCodeView = (TextView) rootView.findViewById(2131231749);
      articleDescView = (TextView) rootView.findViewById(2131231859);
      articleDetailView = (TextView) rootView.findViewById(2131231794);
      articleInfoLayout = (LinearLayout) rootView.findViewById(2131230917);
      quantityInput = (TextInputEditText) rootView.findViewById(2131231916);
      qtyTotalView = (TextView) rootView.findViewById(2131231917);
      qtyOrderedView = (TextView) rootView.findViewById(2131231927);
      qtyRemainingView = (TextView) rootView.findViewById(2131231811);
      qtyPendingView = (TextView) rootView.findViewById(2131231805);

      plusButton = (ImageButton) rootView.findViewById(2131231240);
      minusButton = (ImageButton) rootView.findViewById(2131231122);

      imeiScanButton = (ImageButton) rootView.findViewById(2131231073);
      imeiAddButton = (ImageButton) rootView.findViewById(2131231202);
      autoSwitch = (SwitchMaterial) rootView.findViewById(2131230733);
      forceSwitch = (SwitchMaterial) rootView.findViewById(2131230737);
      imeiLayout = (LinearLayout) rootView.findViewById(2131230887);

      imeiStatusView = (TextView) rootView.findViewById(2131231976);
      saveButton = (Button) rootView.findViewById(2131231174);
      imeiInput = (TextInputEditText) rootView.findViewById(2131231820);
      rootView.findViewById(2131230916);
      imeiImage = (ImageView) rootView.findViewById(2131231098);
      imeiGrid = (GridLayout) rootView.findViewById(2131230758);
      detailGrid = (GridLayout) rootView.findViewById(2131230773);
      searchButton = (Button) rootView.findViewById(2131231142);
      imeiButton = (Button) rootView.findViewById(2131231184);
      printCountInput = (TextInputEditText) rootView.findViewById(2131231885);
      printSwitch = (SwitchMaterial) rootView.findViewById(2131230740);
      printLayout = (LinearLayout) rootView.findViewById(2131230844);
      shelfScanButton = (ImageButton) rootView.findViewById(2131231203);
      shelfClearButton = (ImageButton) rootView.findViewById(2131231074);
      raeeLayout = (LinearLayout) rootView.findViewById(2131230794);
      actionGrid = (GridLayout) rootView.findViewById(2131230773);
      shelfGrid = (GridLayout) rootView.findViewById(2131230760);
      articleImage = (ImageView) rootView.findViewById(2131231110);
      shelfInput = (TextInputEditText) rootView.findViewById(2131231947);
      locationLayout = (LinearLayout) rootView.findViewById(2131230775);
      locationGrid = (GridLayout) rootView.findViewById(2131230763);
      locationList = (RecyclerView) rootView.findViewById(2131230897);
      imeiInfoGrid = (GridLayout) rootView.findViewById(2131230755);
      qtyLayout = (LinearLayout) rootView.findViewById(2131230827);
      cantieriGridA = (GridLayout) rootView.findViewById(2131230796);
      cantieriGridB = (GridLayout) rootView.findViewById(2131230848);
      locationNameView = (TextView) rootView.findViewById(2131231764);
      raeeTypeView = (TextView) rootView.findViewById(2131231983);
      raeeLabelView = (TextView) rootView.findViewById(2131231793);

      locationList.setLayoutManager(new LinearLayoutManager(getHostContext()));
      actionGrid.setVisibility(View.GONE);
      articleInfoLayout.setVisibility(View.INVISIBLE);
      // The two site grids appear only for the "CANTIERI" user; every other mode hides them
      // entirely.
      if (AppConfig.currentUser.getText().equals("CANTIERI"))
      {
         cantieriGridA.setVisibility(View.VISIBLE);
         cantieriGridB.setVisibility(View.VISIBLE);
      }
      else
      {
         cantieriGridA.setVisibility(View.GONE);
         cantieriGridB.setVisibility(View.GONE);
      }

      // XSPUQTAV "0" hides the quantity summary but keeps its space (INVISIBLE, not GONE).
      if (AppConfig.getConfig("XSPUQTAV").equals("0"))
      {
         qtyLayout.setVisibility(View.INVISIBLE);
      }

      imeiInput.setMaxWidth(imeiInput.getWidth());
      searchButton.setOnClickListener(new ButtonClickHandler(this, 8));

      barcodeImage.setOnClickListener(new ButtonClickHandler(this, 10));

      articleSearchButton.setOnClickListener(new ButtonClickHandler(this, 11));

      clearButton.setOnClickListener(new ButtonClickHandler(this, 12));

      barcodeInput.setOnKeyListener(new KeyHandler(this,2));

      barcodeInput.addTextChangedListener(new QuantityWatcher(this, 2));

      plusButton.setOnClickListener(new ButtonClickHandler(this, 13));

      minusButton.setOnClickListener(new ButtonClickHandler(this, 14));

      quantityInput.setOnKeyListener(new KeyHandler(this, 3));

      quantityInput.addTextChangedListener(new QuantityWatcher(this, 0));

      imeiScanButton.setOnClickListener(new ButtonClickHandler(this, 0));

      imeiAddButton.setOnClickListener(new ButtonClickHandler(this, 1));

      saveButton.setOnClickListener(new ButtonClickHandler(this, 2));

      imeiInput.setOnKeyListener(new KeyHandler(this, 0));

      imeiImage.setOnClickListener(new ButtonClickHandler(this, 3));

      imeiButton.setOnClickListener(new ButtonClickHandler(this, 4));

      printSwitch.setOnClickListener(new ButtonClickHandler(this, 5));

      shelfScanButton.setOnClickListener(new ButtonClickHandler(this, 6));

      shelfClearButton.setOnClickListener(new ButtonClickHandler(this, 7));

      printCountInput.addTextChangedListener(new QuantityWatcher(this, 1));

      shelfInput.setOnKeyListener(new KeyHandler(this, 1));

      articleImage.setOnClickListener(new ButtonClickHandler(this, 9));

      mainActivity = ((TabbedActivity) getHostActivity());
      messageLayout = mainActivity.messageLayout;

      // With isKsnvEnabled the article search, the IMEI section and both image shortcuts are
      // removed from the layout.
      if (AppConfig.isKsnvEnabled())
      {
         articleSearchButton.setVisibility(View.GONE);
         imeiLayout.setVisibility(View.GONE);
         imeiImage.setVisibility(View.GONE);
         articleImage.setVisibility(View.GONE);
      }

      // A code saved by onSaveInstanceState is searched again with fromLastArticle true, restoring
      // the shown article after recreation; an empty or missing value does nothing.
      if (savedInstanceState != null)
      {
         String last = savedInstanceState.getString("LastArticolo");

         if (!TextUtils.isEmpty(last))
         {
            searchArticles(last, "", true);
         }
      }

      // The RAEE section follows XSPUETIK when isKsnvEnabled and XSPUETIC otherwise; "0" hides it
      // and any other value shows it.
      if (AppConfig.isKsnvEnabled())
      {
         if (AppConfig.getConfig("XSPUETIK").equals("0"))
         {
            raeeLayout.setVisibility(View.GONE);
         }
         else
         {
            raeeLayout.setVisibility(View.VISIBLE);
         }
      }
      else
      {
         if (AppConfig.getConfig("XSPUETIC").equals("0"))
         {
            raeeLayout.setVisibility(View.GONE);
         }
         else
         {
            raeeLayout.setVisibility(View.VISIBLE);
         }
      }


      if (AppConfig.getConfig("XSPU1VIS").equals("0"))
      {
         locationLayout.setVisibility(View.GONE);
      }

      // The auto switch starts checked unless XSPU1DEF is "0".
      if (AppConfig.getConfig("XSPU1DEF").equals("0"))
      {
         autoSwitch.setChecked(false);
      }
      else
      {
         autoSwitch.setChecked(true);
      }
   }

   /**
    * Stores the shown article's code, or null when none is shown, under "LastArticolo" for
    * onViewCreated to search again; nothing is stored once startScanner has set scanNonStop.
    */
   @Override
   public final void onSaveInstanceState(Bundle outState)
   {
      if (!scanNonStop)
      {
         outState.putString("LastArticolo", currentArticle != null ? currentArticle.code : null);
      }
   }
}
