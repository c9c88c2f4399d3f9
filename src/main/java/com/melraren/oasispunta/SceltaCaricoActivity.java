/*
 * Shows a list of loads (Carico) that the user ticks and confirms. It follows one of two paths
 * depending on whether the current user text equals "CANTIERI". onCreate binds the views, picks
 * which panels and spinner entries to show, and attaches listener objects that receive this
 * activity and an integer code. reloadData and loadCarichi build a service URL from the
 * "Magazzino" preference and enqueue a JsonRequest whose responses go to LoadCarichiCallback or
 * SquadreCallback instances. Selections are kept in static collections on AppUtils and Selection
 * rather than in the activity, and the OK handler rebuilds them from the ticked rows before
 * confirming.
 */
package com.melraren.oasispunta;

import app.core.AppConfig;
import requests.JsonRequest;
import app.adapter.CaricoAdapter;
import app.callbacks.SquadreCallback;
import app.core.Carico;
import app.picking.ScrollListener;
import app.positioning.RadioChangeListener;
import app.selection.ArticleGroup;
import app.selection.AppState;
import app.selection.Selection;
import app.calvario.FocusCalendarListener;
import app.calvario.Squadra;
import app.almelio.AppUtils;
import app.almelio.ClearSearchClickListener;
import app.almelio.ItemSelectListener;
import app.almelio.LoadCarichiCallback;
import app.almelio.SearchTextWatcher;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

public class SceltaCaricoActivity extends AppCompatActivity {

    /**
     * Non-CANTIERI path: reloadData passes this as the Mode parameter of loadCarichi (0, 1 or 2;
     * other values load nothing). CANTIERI path: any non-zero value makes reloadData stop once the
     * teams are loaded.
     */
    public int mode = 0;
    public static final int defaultMode = 0;


    public TextInputEditText dateField;
    public ImageView calendarButton;

    public Spinner squadraSpinner;
    public GridLayout squadraGrid;
    public LinearLayout squadraPanel;

    /**
     * Teams used to fill and decode the team spinner; reloadData treats an empty list as "teams
     * not fetched yet" and requests them before any loads.
     */
    public final ArrayList<Squadra> squadre = new ArrayList<>();
    /**
     * Team code resolved in reloadData from the selected spinner label and sent as the Squadra
     * query parameter; it stays empty when no label matches.
     */
    public String codSquadra = "";

    public GridLayout optionsGrid;
    public RadioGroup radioGroup;
    public RadioButton radioAll,radioSoloCarico;

    /**
     * Both this and context are set to the activity itself in onCreate and are null before it.
     */
    public SceltaCaricoActivity adapterContext;
    public SceltaCaricoActivity context;

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public Spinner typeSpinner;
    public ImageView filterIcon;
    public TextInputEditText searchField;
    public TextView emptyView, titleView;
    public SwipeRefreshLayout swipeRefresh;
    public Button okButton;
    public LinearLayout rootLayout,anchorView;

    /**
     * Avvia l'attività per connettersi a Eltevio.
     *
     * @param v View di riferimento.
     */
    public void startActvityEltevio(View v)
    {
        Intent intent = new Intent(this, ActivityConnectEltevio.class);
        startActivity(intent);
    }

    /**
     * Click handler of the OK button: gathers the ticked rows into the shared selection
     * collections and asks for confirmation, or warns when nothing is ticked.
     */
    public void scelta_btnOkCarichi_Click(View view)
    {
        // The fade animation is purely visual and plays even when validation then fails.
        Animation fadeIn = AnimationUtils.loadAnimation(this, (android.R.anim.fade_in));
        okButton.startAnimation(fadeIn);


        // CANTIERI users tick ArticleGroup rows from Selection.codes instead of Carico rows, so
        // this branch fills Selection.entries and Selection.ids and returns early.
        if (AppConfig.currentUser.getText().equals("CANTIERI"))
        {
            // Cleared first so repeated presses do not add the same group twice.
            Selection.entries.clear();
            //Prendo le righe che ho spuntato.

            for (ArticleGroup code : Selection.codes)
            {
                if (code.checked)
                    Selection.entries.add(code);
            }

            // The movement ids of the chosen orders, joined by Selection.joinWithCommas/joinWithPipes.
            Selection.ids.clear();
            // ids is rebuilt in the same order as entries, one AppState per group, so both lists
            // always have the same size.
            for (ArticleGroup group : Selection.entries)
            {
                AppState id = new AppState();
                id.value = group.id;
                Selection.ids.add(id);
            }

            if (!Selection.entries.isEmpty())
                AppUtils.confirmSelection(this, this, rootLayout);
            else
                AppUtils.showMessage(view, "Attenzione, nessun ordine selezionato!", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
            return;
        }

        // Rebuilt from scratch, so a row unticked since the last press drops out of the selection.
        AppUtils.selectedCarichi.clear();

        //Prendo le righe che ho spuntato.
        for (Carico car : AppUtils.carichi)
        {
            if (car.selected)
                AppUtils.selectedCarichi.add(car);

        }

        if (AppUtils.selectedCarichi.size() > 0)
            AppUtils.confirmSelection(this, this, rootLayout);
        else
            AppUtils.showMessage(view, "Attenzione, nessun carico selezionato!", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Resets the last scan every time the activity returns to the foreground, not only at
        // creation as onCreate does.
        AppUtils.currentScan = null;
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Stores whether AppConfig.level equals 1; onCreate reads this key back and ticks
        // radioSoloCarico when it is true, radioAll otherwise.
        savedInstanceState.putBoolean("SoloCarico",AppConfig.level == 1);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Orientation is applied before the layout is inflated.
        setRequestedOrientation(AppUtils.screenOrientation);
        setContentView(R.layout.activity_carico);

        toolbar = findViewById(R.id.idCaricoToolbar);
        recyclerView = findViewById(R.id.carico_recyclerView);
        typeSpinner = findViewById(R.id.carico_spinner);
        filterIcon = findViewById(R.id.carico_filter);
        searchField = findViewById(R.id.carico_search);
        emptyView = findViewById(R.id.carico_emptyView);
        swipeRefresh = findViewById(R.id.scelta_swipe_container);
        okButton = findViewById(R.id.btnOkCarichi);
        rootLayout = findViewById(R.id.pabCarico);
        titleView = findViewById(R.id.selezione_carico_title);
        optionsGrid = findViewById(R.id.ComboCarico);
        radioSoloCarico = findViewById(R.id.radioSoloCarico);
        radioGroup = findViewById(R.id.radioGroupTipo);
        radioAll = findViewById(R.id.radioAll);
        squadraSpinner = findViewById(R.id.squadra_spinner);
        squadraPanel = findViewById(R.id.rowSquadre);
        squadraGrid = findViewById(R.id.gridSquadra);
        dateField = findViewById(R.id.selezione_data_field);
        calendarButton = findViewById(R.id.btnCalendarSelection);

        context = SceltaCaricoActivity.this;
        adapterContext = SceltaCaricoActivity.this;
        anchorView = rootLayout;

        //Azzero l'ultima scansione
        AppUtils.currentScan = null;

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // CANTIERI users never see the options grid. Other users lose the team row and see the
        // options only when config XSPUPOSX equals "1".
        if (AppConfig.currentUser.getText().equals("CANTIERI")){
            optionsGrid.setVisibility(View.GONE);
        }
        else{
            squadraPanel.setVisibility(View.GONE);
            squadraGrid.setVisibility(View.GONE);
            //Vuol dire che il pos è abilitato
            if (AppConfig.getConfig("XSPUPOSX").equals("1"))
                optionsGrid.setVisibility(View.VISIBLE);
            else
                optionsGrid.setVisibility(View.GONE);
        }

        //Ripristino i filtri Tutti - A Carico
        if (savedInstanceState != null)
        {
            // Defaults to false if the key is absent. With no saved state, neither radio is
            // checked here and the layout default stays.
            boolean soloCarico = savedInstanceState.getBoolean("SoloCarico",false);

            if (soloCarico)
                radioSoloCarico.setChecked(true);
            else
                radioAll.setChecked(true);
        }

        String m;

        List<String> list;

        // Example: a CANTIERI user gets one entry; an isGwb user gets three entries, starting with
        // "TUTTI"; any other user gets only "TUTTI".
        if (AppConfig.currentUser.getText().equals("CANTIERI"))
        {
            list = new ArrayList<>();
            list.add("CANTIERI");

        }
        else if (AppConfig.isGwb)
        {
            list = new ArrayList<>();
            list.add("TUTTI");
            list.add("DA MERIDIANA");
            list.add("DA FORNITORE");
        }
        else
        {
            list = new ArrayList<>();
            list.add("TUTTI");
        }

        ArrayAdapter<String> dataAdapter  = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(dataAdapter);

        m = AppConfig.currentUser.getText();
        titleView.setText(m);

        // The integer codes tell shared listener classes apart: ItemSelectListener 0 is the type
        // spinner and 1 the team spinner. SearchTextWatcher 0 watches the date and 1 the search
        // text. ClearSearchClickListener 1 is the filter icon and 0 the calendar button.
        typeSpinner.setOnItemSelectedListener(new ItemSelectListener(this, 0));
        dateField.setOnFocusChangeListener(new FocusCalendarListener(1,this));
        dateField.addTextChangedListener(new SearchTextWatcher(this, 0));
        squadraSpinner.setOnItemSelectedListener(new ItemSelectListener(this, 1));
        searchField.addTextChangedListener(new SearchTextWatcher(this, 1));
        filterIcon.setOnClickListener(new ClearSearchClickListener(this, 1));
        swipeRefresh.setOnRefreshListener(new LoadCarichiCallback(this, 5));
        recyclerView.addOnScrollListener(new ScrollListener(4, this));
        radioGroup.setOnCheckedChangeListener(new RadioChangeListener( 2, this));
        calendarButton.setOnClickListener(new ClearSearchClickListener(this, 0));

        // The date watcher was attached above, so this initial text also goes through
        // SearchTextWatcher with code 0.
        dateField.setText(AppUtils.currentDate());

        dateField.setEnabled(false);//Questo evita che la tastiera si apra
    }


    //Etichette "codice - descrizione" delle squadre del magazzino indicato
    //o valide per tutti i magazzini.
    public static ArrayList<String> buildSquadraLabels(SceltaCaricoActivity activity, String selectedWarehouse){
    // Labels must keep exactly the "code - description" form, because reloadData finds the
    // selected team by rebuilding this string. Example: code "S1" with description "Nord" gives
    // "S1 - Nord". A team whose warehouse is "ALL" is listed for every warehouse.
    ArrayList<String> labels = new ArrayList<>();
        for (Squadra team : activity.squadre)
        {
            if (selectedWarehouse.equals(team.warehouse) || team.warehouse.equals("ALL"))
                labels.add(team.code + " - " + team.description);
        }
        return labels;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 4 always reloads the list. The green message appears only when the returned
        // intent carries TestataCarichiReturn set to true.
        if (resultCode == 4)
        {
            reloadData();
            if (data != null)
            {
                boolean hasFinished = data.getBooleanExtra("TestataCarichiReturn", false);
                if (hasFinished)
                {
                    AppUtils.showMessage(rootLayout, "Caricamento Carico Completato.", Snackbar.LENGTH_LONG, android.R.color.holo_green_dark);
                }
            }
        }

        // Result code 1 carries a date from the calendar. A null CalendarResult leaves the field
        // and the list as they were.
        if (resultCode == 1)
        {
            String date = data.getStringExtra("CalendarResult");
            if (date != null)
            {
                dateField.setText(date);
                dateField.setEnabled(false);
                calendarButton.setVisibility(View.VISIBLE);
                reloadData();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home arrow behaves like back; super is still called afterwards.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }


    //Ricarica i dati in base alla modalità corrente
    public final void reloadData()
    {
        // CANTIERI loading runs in two phases. While squadre is empty, only the team list is
        // requested and the method returns. Once teams exist and mode is 0, the loads for the
        // selected warehouse, date and team are requested.
        if (AppConfig.currentUser.getText().equals("CANTIERI"))
        {
            if (squadre.isEmpty())
            {
                // Warehouse comes from the "Magazzino" preference with an empty default and is
                // appended to the query as it is.
                String warehouse = AppUtils.getPreferences(context).getString("Magazzino", "");
                String squadreQuery = "/AndroidMelmetroUscita.svc/GetSquadre?Mag=" + warehouse;
                String url = AppUtils.buildUrl(context, squadreQuery);

                JsonRequest rq = new JsonRequest(
                        url,
                        new SquadreCallback(this, warehouse, 12, false),
                        new LoadCarichiCallback(this, 0));

                rq.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(rq, context);
                return;
            }
            //Con le squadre già caricate si procede solo in modalità 0
            if (mode != 0)
                return;
            //Visualizzo la squadra
            squadraPanel.setVisibility(View.VISIBLE);
            squadraGrid.setVisibility(View.VISIBLE);
            // The refresh spinner stays on until a callback or the display methods turn it off.
            swipeRefresh.setRefreshing(true);

            String url;
            String warehouse, date, codSquadra, squadraSelezionata;

            warehouse = getSharedPreferences(getString(2131820788), 0).getString("Magazzino", "");

            date = AppUtils.formatDate(dateField.getText().toString());

            squadraSelezionata = squadraSpinner.getSelectedItem().toString();

            // Applies the same warehouse filter as buildSquadraLabels and takes the first team
            // whose rebuilt label equals the spinner text.
            codSquadra = "";
            for (Squadra team : squadre)
            {
                if (warehouse.equals(team.warehouse) || team.warehouse.equals("ALL"))
                {
                    if ((team.code + " - " + team.description).equals(squadraSelezionata))
                    {
                        codSquadra = team.code;
                        break;
                    }
                }
            }
            // The local codSquadra shadows the field. Since context is this activity, this write
            // stores it in the field that the URL below reads through this.codSquadra.
            context.codSquadra = codSquadra;

            // The query starts with "?&", the same form loadCarichi uses.
            url = AppUtils.buildUrl(context, "/AndroidMelmetroCantieri.svc/GetCarichi?&Magazzino=" + warehouse + "&Date=" + date + "&Squadra=" + this.codSquadra);

            JsonRequest rq = new JsonRequest(
                    url,
                    new LoadCarichiCallback(this, 1),
                    new LoadCarichiCallback(this, 2));

            rq.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(rq, SceltaCaricoActivity.this);

            return;
        }

        // Non-CANTIERI users pass mode to loadCarichi as a string; a mode outside 0 to 2 leaves
        // the list untouched.
        switch (mode)
        {
            case 0:
                loadCarichi(String.valueOf(0));
                break;

            case 1:
                loadCarichi(String.valueOf(1));
                break;

            case 2:
                loadCarichi(String.valueOf(2));
                break;
        }
    }



    /**
     * Requests the loads of the preference warehouse with the given Mode. Example: warehouse "M1",
     * type "2", isGwb false gives
     * "/AndroidMelmetro.svc/GetCarichi?&CodMagazzino=M1&Mode=2&IsGwb=0" before buildUrl.
     */
    public final void loadCarichi(String type)
    {
        swipeRefresh.setRefreshing(true);

        String url,warehouseCode;

        // Unlike the team request, this reads the warehouse through getSharedPreferences with a
        // resource string id as the file name.
        warehouseCode = getSharedPreferences(getString(2131820788), 0).getString("Magazzino", "");

        url = "/AndroidMelmetro.svc/GetCarichi?&CodMagazzino=" + warehouseCode + "&Mode=" + type;

        if (AppConfig.isGwb)
            url = AppUtils.buildUrl(this, url + "&IsGwb=1");
        else
            url = AppUtils.buildUrl(this, url + "&IsGwb=0");


        // Creo la richiesta
        JsonRequest rq = new JsonRequest(
                url,
                new LoadCarichiCallback(this,3),
                new LoadCarichiCallback(this,4));

        // Imposto la politica di timeout e retry
        rq.retryPolicy = AppUtils.retryPolicy;

        // Aggiungo la richiesta alla coda delle richieste
        AppUtils.enqueue(rq, this);
    }





    /**
     * Shows the given list in a new CaricoAdapter. The empty view follows the argument list, while
     * tick restoring works on AppUtils.carichi.
     */
    public final void showCarichi(ArrayList carichi)
    {
        if (carichi.isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);

        //Ripristino le spunte dei carichi già selezionati.
        for (Carico car1 : AppUtils.selectedCarichi)
        {
            for (Carico car2 : AppUtils.carichi)
            {
                // A saved load and a fresh one count as the same when both code and number match;
                // the saved selected flag is copied over. This compares every saved load with
                // every loaded one.
                if ((car1.code.equals(car2.code) && (car1.number.equals(car2.number))))
                    car2.selected = car1.selected;
            }
        }

        // This CaricoAdapter overload takes the tag before the second activity reference;
        // populateList uses the other argument order.
        recyclerView.setAdapter(new CaricoAdapter(adapterContext,carichi, "SceltaCarico", context));

        swipeRefresh.setRefreshing(false);
        // initActivity runs after the adapter is set and the refresh indicator is cleared.
        AppUtils.initActivity(this);
    }








    /**
     * Static counterpart of showCarichi that shows items without restoring previous ticks.
     */
    public static void populateList(SceltaCaricoActivity activity, ArrayList items)
    {
        if (!items.isEmpty())
            activity.emptyView.setVisibility(View.GONE);
        else
            activity.emptyView.setVisibility(View.VISIBLE);

        // The activity is passed both as adapterContext and directly, with the "SceltaCarico" tag
        // last.
        activity.recyclerView.setAdapter(new CaricoAdapter(activity.adapterContext, items, activity, "SceltaCarico"));
        activity.swipeRefresh.setRefreshing(false);
        AppUtils.initActivity(activity);
    }

}
