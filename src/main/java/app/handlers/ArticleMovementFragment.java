/*
 * Drives a stock-movement screen: the user searches an article by text, a server reply sets the
 * article, and the form then shows its quantities, shelf fields and IMEI state before quantities
 * are posted against the current movement. Shared state lives in the public article field and in
 * static Registry fields (movementId, selectedCausale, selectedDestination, causaliList). Every
 * network call is a JsonRequest queued through AppUtils.enqueue with a success and an error
 * handler that are given this fragment back. Views are bound in onViewCreated, so the methods that
 * touch them must run after it. loadLocations, requestArticleCheck and sendQuantity also need
 * article to be set.
 */
package app.handlers;

import app.core.AppConfig;
import requests.JsonRequest;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.errors.ErrorListener;
import app.model.ArticleItem;
import app.almelio.AppUtils;
import app.common.GradientColors;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import app.base.BaseFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;
import android.content.Intent;


/**
 * Every field is public. Most are bound once in onViewCreated. article stays null until a search
 * reply sets it, and resetForm nulls it again.
 */
public class ArticleMovementFragment extends BaseFragment
{

    /**
     * Cast in onCreate, so the host must be a TabbedActivity or onCreate throws
     * ClassCastException.
     */
    public TabbedActivity activity;

    public View rootView;
    public TextInputEditText articleEdit, quantityEdit, imeiEdit,
        sourceShelfEdit, destShelfEdit;
    public ImageView scanIcon, sourceShelfIcon, destShelfIcon, imeiIcon;
    public ImageButton sourcePickButton, searchButton, incrementButton,
        decrementButton, pickButton, clearButton;
    public Button autoButton, clearQuantityButton, confirmButton;
    public TextView descriptionView, codeView, categoryView, quantityView,
        availableView, stockView, imeiStatusView,
        locationSourceLabel, locationDestLabel, locationQtyLabel;
    public RecyclerView resultList;
    public LinearLayout stockLayout, imeiLayout;
    public GridLayout quantityGrid, sourceShelfGrid, destShelfGrid, imeiGrid;
    public SwitchMaterial autoQuantitySwitch;
    /**
     * When non-null, showQuantityInserted reports into this activity's message container instead
     * of rootView.
     */
    public ActivityAddImeiBarcode barcodeActivity;

    /**
     * Read by nearly every method here without a null check, except sendQuantity, which tests it
     * first.
     */
    public ArticleItem article;
    public ActivityResultLauncher<Intent> imeiScanLauncher, barcodeLauncher,
        pickLauncher;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = (TabbedActivity)getActivity();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup
        container)
    {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_article_movement, container,
            false);
    }

    @Override public final void onViewCreated(final View view,
                                  final Bundle savedInstanceState)
    {
        rootView = view;
        // The movement id is cleared each time the view is built, so CheckArt and SendQta start
        // out with an empty movement parameter.
        Registry.movementId = "";
        scanIcon = view.findViewById(R.id.scan_icon);
        articleEdit = rootView.findViewById(R.id.article_edit);
        searchButton = rootView.findViewById(R.id.search_button);
        sourcePickButton = rootView.findViewById(R.id.source_pick_button);
        stockLayout = rootView.findViewById(R.id.stock_layout);
        incrementButton = rootView.findViewById(R.id.increment_button);
        decrementButton = rootView.findViewById(R.id.decrement_button);
        quantityEdit = rootView.findViewById(R.id.quantity_edit);
        descriptionView = rootView.findViewById(R.id.description_view);
        codeView = rootView.findViewById(R.id.code_view);
        categoryView = rootView.findViewById(R.id.category_view);
        quantityView = rootView.findViewById(R.id.quantity_view);
        availableView = rootView.findViewById(R.id.available_view);
        stockView = rootView.findViewById(R.id.stock_view);
        autoButton = rootView.findViewById(R.id.auto_button);
        clearQuantityButton = rootView.findViewById(R.id.clear_quantity_button);
        pickButton = rootView.findViewById(R.id.pick_button);
        clearButton = rootView.findViewById(R.id.clear_button);
        autoQuantitySwitch = rootView.findViewById(R.id.auto_quantity_switch);
        imeiLayout = rootView.findViewById(R.id.imei_layout);
        final GridLayout gridLayout = rootView.findViewById(2131230773);
        final GridLayout otherGridLayout = rootView.findViewById(2131230806);
        imeiStatusView = rootView.findViewById(R.id.imei_status_view);
        imeiEdit = rootView.findViewById(R.id.imei_edit);
        sourceShelfIcon = rootView.findViewById(R.id.source_shelf_icon);
        sourceShelfEdit = rootView.findViewById(R.id.source_shelf_edit);
        destShelfIcon = rootView.findViewById(R.id.dest_shelf_icon);
        sourceShelfGrid = rootView.findViewById(R.id.source_shelf_grid);
        destShelfGrid = rootView.findViewById(R.id.dest_shelf_grid);
        imeiGrid = rootView.findViewById(R.id.imei_grid);
        destShelfEdit = rootView.findViewById(R.id.dest_shelf_edit);
        imeiIcon = rootView.findViewById(R.id.imei_icon);
        resultList = rootView.findViewById(R.id.result_list);
        quantityGrid = rootView.findViewById(R.id.quantity_grid);
        locationSourceLabel = rootView.findViewById(R.id
            .location_source_label);
        locationDestLabel = rootView.findViewById(R.id.location_dest_label);
        locationQtyLabel = rootView.findViewById(R.id.location_qty_label);
        confirmButton = rootView.findViewById(R.id.confirm_button);
        // INVISIBLE keeps the stock panel's space in the layout, while the IMEI and quantity
        // sections are removed with GONE.
        stockLayout.setVisibility(View.INVISIBLE);
        imeiLayout.setVisibility(View.GONE);
        quantityGrid.setVisibility(View.GONE);
        final LinearLayoutManager layoutManager = new
            LinearLayoutManager(getContext());
        resultList.setLayoutManager(layoutManager);
        // A config value of "0" hides the location labels. Any other value, or a missing "0",
        // leaves them visible.
        if(AppConfig.getConfig("XSPULOCL").equals("0"))
        {
            locationSourceLabel.setVisibility(View.GONE);
            locationDestLabel.setVisibility(View.GONE);
        }
        if(AppConfig.getConfig("XSPULOCQ").equals("0"))
        {
            locationQtyLabel.setVisibility(View.GONE);
        }
        // On scanner devices the icon and pick buttons next to the shelf and IMEI fields are
        // hidden.
        if(AppUtils.isScannerDevice())
        {
            sourceShelfIcon.setVisibility(View.GONE);
            sourcePickButton.setVisibility(View.GONE);
            destShelfIcon.setVisibility(View.GONE);
            imeiIcon.setVisibility(View.GONE);
        }
        // Confirm starts disabled and dimmed. Only showArticle turns it on, for imeiMode 0 or 1.
        confirmButton.setEnabled(false);
        confirmButton.setAlpha(0.4f);
        // The helper listeners receive this fragment plus an integer selector, so one listener
        // class serves several controls, each told apart by its number.
        scanIcon.setOnClickListener(new ItemButtonClickListener(this, 6));
        articleEdit.addTextChangedListener(new QuantityTextWatcher(this, 1));
        sourcePickButton.setOnClickListener(new ItemButtonClickListener(this, 7));
        searchButton.setOnClickListener(new ItemButtonClickListener(this, 8));
        articleEdit.setOnKeyListener(new ConfirmKeyListener(this, 4));
        clearQuantityButton.setOnClickListener(new ItemButtonClickListener(this, 9));
        clearButton.setOnClickListener(new ItemButtonClickListener(this, 0));
        pickButton.setOnClickListener(new ItemButtonClickListener(this, 1));
        autoButton.setOnClickListener(new ItemButtonClickListener(this, 2));
        decrementButton.setOnClickListener(new ItemButtonClickListener(this, 3));
        incrementButton.setOnClickListener(new ItemButtonClickListener(this, 4));
        quantityEdit.setOnKeyListener(new ConfirmKeyListener(this, 0));
        quantityEdit.addTextChangedListener(new QuantityTextWatcher(this, 0));
        imeiEdit.setOnKeyListener(new ConfirmKeyListener(this, 1));
        sourceShelfEdit.setOnKeyListener(new ConfirmKeyListener(this, 2));
        destShelfEdit.setOnKeyListener(new ConfirmKeyListener(this, 3));
        confirmButton.setOnClickListener(new ItemButtonClickListener(this, 5));
        // Each launcher receives a result callback. The IMEI-scan callback gets this fragment with
        // selector 0; the other two are built without the fragment.
        imeiScanLauncher = (ActivityResultLauncher<Intent>)registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ArticleResponseHandler(this, 0));
        barcodeLauncher = (ActivityResultLauncher<Intent>)registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ErrorListener(1));
        pickLauncher = (ActivityResultLauncher<Intent>)registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ErrorListener(2));
    }

    /**
     * With G_LOCA "1" it asks the server for the article's locations in the warehouse saved under
     * "Magazzino", and handlers 7 and 8 get the reply. Otherwise it goes straight to showArticle.
     * Example: article code "A1" and warehouse "M01" give
     * "/AndroidMelmetroEntrataLocazioni.svc/GetListaLocazioniArt?Articolo=A1&UnitaSorgente=M01&VisViewName="
     * before buildUrl.
     */
    public static void loadLocations(final ArticleMovementFragment fragment)
    {
        if(AppConfig.getConfig("G_LOCA").equals("1"))
        {
            final String warehouse =
                AppUtils.getPreferences(fragment.getContext()).getString("Magazzino",
                    "");
            String endPoint = "/AndroidMelmetroEntrataLocazioni.svc/" +
                "GetListaLocazioniArt?" +
                "Articolo=" + fragment.article.code +
                "&UnitaSorgente=" + warehouse +
                "&VisViewName=";
            endPoint = AppUtils.buildUrl(fragment.getActivity(), endPoint);
            final JsonRequest request =
                new JsonRequest(endPoint, new
                    ArticleResponseHandler(fragment, 7),
                    new ArticleResponseHandler(fragment, 8));
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, fragment.getActivity());
        }
        else
        {
            fragment.showArticle();
        }
    }

    /**
     * Fills the stock panel from article, clears the source shelf and IMEI inputs, and sets shelf,
     * auto-button and IMEI visibility from config and the selected causale. It then either sends
     * quantity 1 or focuses the quantity field, and hides the keyboard. It needs article set, and
     * Registry.selectedCausale too when G_LOCA is "1".
     */
    public final void showArticle()
    {
        codeView.setText(article.name.trim());
        descriptionView.setText(article.description);
        categoryView.setText(article.groupCode + " - " +
            article.groupDescription);
        quantityView.setText(AppConfig.formatAmount(article.quantity));
        availableView.setText(AppConfig.formatAmount(article.availableQuantity));
        stockView.setText(AppConfig.formatAmount(article.stockQuantity));
        // Only the source shelf is cleared here. The destination shelf keeps its text from the
        // previous article.
        sourceShelfEdit.getText().clear();
        imeiEdit.getText().clear();
        if(AppConfig.getConfig("G_LOCA").equals("1"))
        {
            // A causale flag other than "0" means that shelf is shown, and sendQuantity will then
            // require it.
            if(!Registry.selectedCausale.sourceLocationFlag.equals("0"))
            {
                sourceShelfGrid.setVisibility(View.VISIBLE);
            }
            else
            {
                sourceShelfGrid.setVisibility(View.GONE);
            }
            if(!Registry.selectedCausale.destLocationFlag.equals("0"))
            {
                destShelfGrid.setVisibility(View.VISIBLE);
            }
            else
            {
                destShelfGrid.setVisibility(View.GONE);
            }
        }
        else
        {
            destShelfGrid.setVisibility(View.GONE);
            sourceShelfGrid.setVisibility(View.GONE);
        }

        // XSPUNEBA "0" disables the auto button. Any other value enables it.
        if(AppConfig.getConfig("XSPUNEBA").equals("0"))
        {
            autoButton.setAlpha(0.4f);
            autoButton.setEnabled(false);
        }
        else
        {
            autoButton.setAlpha(1.0f);
            autoButton.setEnabled(true);
        }
        stockLayout.setVisibility(View.VISIBLE);
        // The automatic send of 1 runs only when the switch is on, the IMEI is not mandatory and
        // locations are off. With imeiMode 1 sendQuantity would reject the empty IMEI passed here,
        // and with locations on it could reject empty shelves.
        if(autoQuantitySwitch.isChecked() && article.imeiMode != 1 && AppConfig
            .getConfig("G_LOCA").equals("0"))
        {
            sendQuantity("1", "", false);
        }
        else
        {
            quantityEdit.requestFocus();
        }
        // Only imeiMode values 0, 1 and -1 are handled. Any other value leaves the status text,
        // confirm button and IMEI grid as they were.
        if(article.imeiMode == 0)
        {
            imeiStatusView.setText("Stato Imei: Facoltativo");
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1.0f);
            imeiGrid.setVisibility(View.VISIBLE);
        }
        if(article.imeiMode == 1)
        {
            imeiStatusView.setText("Stato Imei: Obbligatorio");
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1.0f);
            imeiGrid.setVisibility(View.VISIBLE);
            // A mandatory IMEI takes focus after the quantity field, so it wins over the
            // requestFocus call above.
            imeiEdit.requestFocus();
        }
        if(article.imeiMode == -1)
        {
            imeiStatusView.setText("Stato Imei: Non Gestito");
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.4f);
            imeiGrid.setVisibility(View.GONE);
        }
        // The grids are set again after the IMEI block. With locations on, only the destination
        // grid is reconsidered here.
        if(AppConfig.getConfig("G_LOCA").equals("0"))
        {
            sourceShelfGrid.setVisibility(View.GONE);
            destShelfGrid.setVisibility(View.GONE);
        }
        else if(Registry.selectedCausale.destLocationFlag.equals("0"))
        {
            destShelfGrid.setVisibility(View.GONE);
        }
        // The keyboard is hidden through articleEdit's window token. Flag 0 asks for no special
        // hide behaviour.
        final IBinder windowToken = articleEdit.getWindowToken();
        final Context context = activity;
        ((InputMethodManager)context.getSystemService(Context
            .INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * resetForm runs before the empty check, so even blank text clears the current article.
     * Non-blank text also clears the causali list and resets the article and quantity inputs, then
     * queries GetArticoli. Example: "usb cable" is sent as "GetArticoli?&TestoRic=usb%20cable"
     * before buildUrl.
     */
    public final void searchArticles(final String text)
    {
        resetForm();
        if(TextUtils.isEmpty(text))
        {
            return;
        }
        Registry.causaliList.clear();
        // Setting the text fires the text watcher attached to articleEdit in onViewCreated.
        articleEdit.setText("");
        quantityEdit.setText("1");
        String endPoint = "/AndroidMelmetro.svc/GetArticoli?" +
            "&TestoRic=" + Uri.encode(text);
        endPoint = AppUtils.buildUrl(activity, endPoint);
        // The success handler also receives the raw search text. Handler 4 is used for errors.
        final JsonRequest request = new JsonRequest(endPoint, new
            GradientColors(this, 1, text), new ArticleResponseHandler(this,
            4));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, activity);
    }

    /**
     * Sends CheckArt for the current article with the saved warehouse, movement id and selected
     * causale code. article and Registry.selectedCausale must be non-null or building the URL
     * throws. Handlers 5 and 6 receive the reply.
     */
    public static void requestArticleCheck(final ArticleMovementFragment fragment)
    {
        final String warehouse =
            AppUtils.getPreferences(fragment.rootView.getContext())
                .getString("Magazzino", "");
        String endPoint = "/AndroidMelmetroCreaMov.svc/CheckArt?&artCodice="
            + fragment.article.code + "&Magazzino=" + warehouse + "&mmtMovID=" +
            Registry.movementId + "&Causale=" + Registry.selectedCausale.code;
        endPoint = AppUtils.buildUrl(fragment.activity, endPoint);
        final JsonRequest request =
            new JsonRequest(endPoint, new ArticleResponseHandler(fragment,
            5),
            new ArticleResponseHandler(fragment, 6));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, fragment.activity);
    }

    /**
     * Returns the form to its no-article state: the panels are hidden, the inputs cleared, confirm
     * disabled and focus back on the article field. It also re-enables the buttons that
     * sendQuantity disables.
     */
    public final void resetForm()
    {
        article = null;
        quantityGrid.setVisibility(View.GONE);
        stockLayout.setVisibility(View.INVISIBLE);
        articleEdit.requestFocus();
        imeiEdit.getText().clear();
        sourceShelfEdit.getText().clear();
        destShelfEdit.getText().clear();
        confirmButton.setEnabled(false);
        confirmButton.setAlpha(0.4f);
        imeiStatusView.setText("Stato Imei:");
        enableNavButtons();
    }

    /**
     * Undoes the disable and dim that sendQuantity applies to the increment and decrement buttons
     * before it queues its request.
     */
    public final void enableNavButtons()
    {
        incrementButton.setEnabled(true);
        incrementButton.setAlpha(1.0f);
        decrementButton.setEnabled(true);
        decrementButton.setAlpha(1.0f);
    }

    /**
     * Validates in order: article, causale, destination, numeric value, non-zero, resulting total,
     * stock, IMEI and shelves. Each check that fails shows a red message and returns before any
     * request. Example: article.quantity 3 and availableQuantity 5. The value "-4" gives a total
     * of -1, rejected unless allowNegative. The value "3" gives a total of 6, rejected for
     * insufficient stock. The value "2" gives a total of 5 and passes.
     */
    public final void sendQuantity(final String value, final String imei,
                                   final boolean allowNegative)
    {
        if(article == null)
        {
            AppUtils.showMessage(rootView, "Articolo non può essere null.", 0,
                android.R.color.holo_red_dark);
            return;
        }
        if(Registry.selectedCausale == null)
        {
            AppUtils.showMessage(rootView, "Causale non può essere null.", 0,
                android.R.color.holo_red_dark);
            return;
        }
        if(Registry.selectedDestination == null)
        {
            AppUtils.showMessage(rootView, "Unità non può essere null.", 0,
                android.R.color.holo_red_dark);
            return;
        }
        if(TextUtils.isEmpty(value) || !AppUtils.isNumeric(value))
        {
            AppUtils.showMessage(rootView, "Quantità non valida.", 0,
                android.R.color.holo_red_dark);
            return;
        }
        final double localQuantity = Double.parseDouble(value);
        // Zero is tested on the formatted strings, so any value that formatAmount renders the same
        // as 0.0 counts as zero.
        if(AppConfig.formatAmount(0.0).equals(AppConfig.formatAmount(localQuantity)))
        {
            AppUtils.showMessage(rootView, "Quantità non può essere 0.", 0,
                android.R.color.holo_red_dark);
            return;
        }
        double total = localQuantity + article.quantity;
        if(total < 0 && !allowNegative)
        {
            AppUtils.showMessage(rootView,
                "Errore. La quantità dell'articolo non può essere minore di 0.",
                0, android.R.color.holo_red_dark);
            return;
        }
        // The total may equal availableQuantity. Only a total above it is refused.
        if(article.availableQuantity < total)
        {
            AppUtils.showMessage(rootView,
                "Errore. Giacenza articolo non sufficiente.", 0,
                android.R.color.holo_red_dark);
            return;
        }
        // A positive imeiMode means the IMEI is mandatory.
        if(article.imeiMode > 0 && TextUtils.isEmpty(imei))
        {
            AppUtils.showMessage(rootView,
                "Errore. L'imei su questo articolo è Obbligatorio.", 0,
                android.R.color.holo_red_dark);
            return;
        }
        // For articles that track IMEI (mode 0 or 1), a negative entry is refused unless
        // allowNegative is set, even when the total stays non-negative.
        if(article.imeiMode > -1 && localQuantity < 0 && !allowNegative)
        {
            AppUtils.showMessage(rootView,
                "Errore. Quantità negativa non possibile se articolo gestisce imei.",
                0, android.R.color.holo_red_dark);
            return;
        }
        // The shelf checks apply only with locations on, and only for shelves whose causale flag
        // is not "0".
        if(AppConfig.getConfig("G_LOCA").equals("1"))
        {
            if(!Registry.selectedCausale.sourceLocationFlag.equals("0") &&
                sourceShelfEdit.getText().toString().isEmpty())
            {
                AppUtils.showMessage(rootView,
                    "Errore. Lo scaffale di partenza è obbligatorio.", 0,
                    android.R.color.holo_red_dark);
                return;
            }
            if(!Registry.selectedCausale.destLocationFlag.equals("0") &&
                destShelfEdit.getText().toString().isEmpty())
            {
                AppUtils.showMessage(rootView,
                    "Errore. Lo scaffale di destinazione è obbligatorio.", 0,
                    android.R.color.holo_red_dark);
                return;
            }
        }
        // These buttons are disabled just before the request is queued, so a failed validation
        // never leaves them disabled.
        incrementButton.setEnabled(false);
        incrementButton.setAlpha(0.4f);
        decrementButton.setEnabled(false);
        decrementButton.setAlpha(0.4f);
        final String warehouse = AppUtils.getPreferences(rootView.getContext())
            .getString("Magazzino", "");
        // RifDoc is read from the causale header fragment's search input, so that fragment must
        // exist on the activity.
        String endPoint = "/AndroidMelmetroCreaMov.svc/SendQta?&Quantita=" +
            value + "&artCodice=" + article.code + "&Magazzino=" + warehouse
            + "&MovID=" + Registry.movementId + "&Causale=" +
            Registry.selectedCausale.code + "&TipoUnitaS=" +
            Registry.selectedCausale.tipoUnitaS + "&TipoUnitaD=" +
            Registry.selectedCausale.tipoUnitaD + "&CodiceUnitaD=" +
            Registry.selectedDestination.code + "&Destinazione=" +
            Registry.selectedDestination.destination + "&RifDoc=" +
            activity.causalHeaderFragment.searchInput.getText()
                .toString() + "&Imei=" + imei + "&ScaffaleS=" +
            sourceShelfEdit.getText().toString() +
            "&ScaffaleD=" + destShelfEdit.getText().toString();
        endPoint = AppUtils.buildUrl(activity, endPoint);
        // The response handler gets both the parsed amount and the original string. Handler 3
        // takes errors.
        final JsonRequest request =
            new JsonRequest(endPoint,
            new SendQuantityResponseHandler(this, localQuantity, value),
            new ArticleResponseHandler(this, 3));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, activity);
    }

    /**
     * Builds a green confirmation with the formatted quantity, article name and movement id, and
     * appends the IMEI only when the IMEI field has text. Example: 2, "X" and "15" with no IMEI
     * give "Inserimento quantità eseguito [<formatted 2>] su articolo [X] su IDMov [15]".
     */
    public static void showQuantityInserted(final ArticleMovementFragment
                                                fragment,
                                            final double quantity)
    {
        String message = "Inserimento quantità eseguito [" + AppConfig
            .formatAmount(quantity) + "] su articolo [" +
            fragment.article.name + "] su IDMov [" + Registry.movementId +
            "]";
        final String imei = fragment.imeiEdit.getText().toString();
        if(!TextUtils.isEmpty(imei))
        {
            message += " con imei [" + imei + "]";
        }
        if(fragment.barcodeActivity != null)
        {
            AppUtils.showMessage(fragment.barcodeActivity.messageContainer,
                message, 0, android.R.color.holo_green_dark);
            // The barcode screen reloads its IMEI list only after positive quantities, not after
            // removals.
            if(quantity > 0)
            {
                fragment.barcodeActivity.loadImeiList(0);
            }
        }
        else
        {
            AppUtils.showMessage(fragment.rootView, message, 0,
                android.R.color.holo_green_dark);
        }
    }

    /**
     * Clears the causali list, shows the searched text in a red "not found" message, hides the
     * stock panel and returns focus to the article field.
     */
    public static void showNotFound(final ArticleMovementFragment fragment, final String imeiSearch)
    {
        String message = "Nessun Articolo Trovato. [" + imeiSearch + "]";
        Registry.causaliList.clear();
        AppUtils.showMessage(fragment.getView(), message, 0, android
            .R.color.holo_red_dark);
        fragment.stockLayout.setVisibility(View.INVISIBLE);
        fragment.articleEdit.requestFocus();
    }
}
