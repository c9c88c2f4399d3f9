/*
 * Runs a four-tab screen whose behaviour depends on the text of AppConfig.currentUser, which names
 * the active workflow, for example LISTA DI PRELIEVO, MELMETRO CARICHI or POSIZIONAMENTO. onCreate
 * connects the ViewPager to a TabPagerAdapter and stores this activity in
 * AppUtils.currentActivity, which selectTab and onActivityResult then use to reach the workflow's
 * fragments through the public fields. selectTab is the single place where tab changes are
 * checked. It blocks unconfirmed sessions, moves input focus, and either loads each tab's list or
 * drops it. onActivityResult receives scanner results and chooser-screen results and routes them
 * to the right fragment by workflow, request code and result code. The external reader's listener
 * is attached on create and resume and released on pause, destroy and finish.
 */
package com.melraren.oasispunta;

import app.core.AppConfig;
import app.almelio.AppUtils;
import requests.JsonRequest;
import app.adapter.TabPagerAdapter;

import backorder.PunchFragment;

import app.melmetro.ArrivalCheckFragment;
import app.melmetro.FragmentListener;
import app.melmetro.MelmetroLocazioniFragment;

import app.handlers.ArticleAliasCallback;
import app.handlers.ArticleMovementFragment;
import app.handlers.CausaleHeaderFragment;
import app.handlers.SearchListFragment;
import app.handlers.StringUtils;


import app.almelio.ResponseDispatcher;
import app.almelio.ArticleCheckFragment;
import app.almelio.ScanListFragment;

import app.positioning.PositioningFragment;
import app.positioning.RepositioningFragment;
import app.positioning.RepositioningFragment2;
import app.positioning.StockState;

import app.pelvonex.PrebolleFragment;

import app.picking.PickingFragment;
import app.picking.PrelievoFragment;
import app.picking.MelmetroState;

import com.google.zxing.integration.android.IntentIntegrator;

import app.transfer.AppState;
import app.transfer.ArticleFragment;
import app.transfer.TransferFragment;
import app.transfer.TransferFragment2;

import app.calvario.RiepilogoFragment;
import app.calvario.StocktakeFragment;
import app.calvario.UscitaFragment;

import app.ui.TabSelectListener;

import app.ui.ReaderCodeInput;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentResult;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Every mode check compares AppConfig.currentUser's text with a fixed string. A workflow not named
 * in a given method gets only that method's default behaviour, such as plain back navigation.
 */
public class TabbedActivity extends AppCompatActivity {

    /**
     * Its tab count sets the adapter's page count. In POSIZIONAMENTO its selected position decides
     * which fragment receives a scan.
     */
    public TabLayout tabLayout;
    /**
     * The pages come from TabPagerAdapter. selectTab moves the pager and can move it back to page
     * 0.
     */
    public androidx.viewpager.widget.ViewPager viewPager;
    /**
     * Target view for the coloured banners shown through AppUtils.showMessage.
     */
    public LinearLayout messageLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation comes from a shared setting and is applied before the layout is
        // inflated.
        setRequestedOrientation(AppUtils.screenOrientation);
        setContentView(R.layout.activity_tabbed);

        // The flag is set on the window, so the screen stays on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AppUtils.initActivity(this);

        tabLayout = findViewById(R.id.tab_layout);

        viewPager = findViewById(R.id.view_pager);
        messageLayout = findViewById(R.id.messageLine);

        // Crea l'adaptatore con i fragment
        viewPager.setOffscreenPageLimit(5);
        // One page is created per tab declared in the layout. The offscreen limit of 5 set just
        // above is larger than the gap between any two of four pages, so the pager keeps every
        // page alive and the fragment fields stay attached as tabs change.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), this, tabLayout.getTabCount());

        viewPager.setAdapter(adapter);

        // Swiping between pages updates the selected tab in the TabLayout.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 1));

        // Published globally so that selectTab and onActivityResult can reach fragments as
        // AppUtils.currentActivity.someFragment. onDestroy and finish set it back to null.
        AppUtils.currentActivity = this;

        // POSIZIONAMENTO relabels tabs 0, 1 and 3, and tab 2 keeps its layout label. The layout
        // must declare at least four tabs, or getTabAt returns null.
        if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {
            tabLayout.getTabAt(0).setText("PREL.");
            tabLayout.getTabAt(1).setText("RIPO.");
            tabLayout.getTabAt(3).setText("AZIONI");
        }

        // On recreation the fragment manager has already re-added the pager's fragments, so the
        // fields are rebound from getFragments by index: 0 to 2 depend on the workflow and 3 is
        // always the footer. The casts assume the list order matches the pager positions; a
        // different order makes a cast throw ClassCastException.
        if (savedInstanceState != null) {
            if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
                pickingFragment = (app.picking.MelmetroFragment) getSupportFragmentManager().getFragments().get(0);
                pickingListFragment = (PickingFragment) getSupportFragmentManager().getFragments().get(1);
                pickingSummaryFragment = (PrelievoFragment) getSupportFragmentManager().getFragments().get(2);
            }

            if (AppConfig.currentUser.getText().equals("MELMETRO IN ENTRATA")) {
                entryFragment = (app.almelio.MelmetroFragment) getSupportFragmentManager().getFragments().get(0);
                receiptFragment = (ArticleCheckFragment) getSupportFragmentManager().getFragments().get(1);
                listFragment = (ScanListFragment) getSupportFragmentManager().getFragments().get(2);
            }

            // DA BACKORDER fills receiptFragment and listFragment, the same fields MELMETRO IN
            // ENTRATA uses, so selectTab and onActivityResult handle both through the same
            // references.
            if (AppConfig.currentUser.getText().equals("DA BACKORDER")) {
                backorderFragment = (PunchFragment) getSupportFragmentManager().getFragments().get(0);
                receiptFragment = (ArticleCheckFragment) getSupportFragmentManager().getFragments().get(1);
                listFragment = (ScanListFragment) getSupportFragmentManager().getFragments().get(2);
            }

            if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
                loadFragment = (app.melmetro.MelmetroFragment) getSupportFragmentManager().getFragments().get(0);
                loadingFragment = (ArrivalCheckFragment) getSupportFragmentManager().getFragments().get(1);
                loadingSummaryFragment = (MelmetroLocazioniFragment) getSupportFragmentManager().getFragments().get(2);
            }

            if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
                preBookingFragment = (PrebolleFragment) getSupportFragmentManager().getFragments().get(0);
                bookingFragment = (app.pelvonex.ArticleFragment) getSupportFragmentManager().getFragments().get(1);
                bookingListFragment = (app.pelvonex.MelmetroFragment) getSupportFragmentManager().getFragments().get(2);
            }

            if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {
                placementFragment = (RepositioningFragment2) getSupportFragmentManager().getFragments().get(0);
                placementAliasFragment = (PositioningFragment) getSupportFragmentManager().getFragments().get(1);
                placementListFragment = (RepositioningFragment) getSupportFragmentManager().getFragments().get(2);
            }

            if (AppConfig.currentUser.getText().equals("TRASFERIMENTI")) {
                transferHeaderFragment = (TransferFragment2) getSupportFragmentManager().getFragments().get(0);
                transferFragment = (ArticleFragment) getSupportFragmentManager().getFragments().get(1);
                transferListFragment = (TransferFragment) getSupportFragmentManager().getFragments().get(2);
            }

            if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {
                exitHeaderFragment = (UscitaFragment) getSupportFragmentManager().getFragments().get(0);
                exitFragment = (StocktakeFragment) getSupportFragmentManager().getFragments().get(1);
                exitDetailFragment = (RiepilogoFragment) getSupportFragmentManager().getFragments().get(2);
            }

            if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
                causalHeaderFragment = (CausaleHeaderFragment) getSupportFragmentManager().getFragments().get(0);
                causalFragment = (ArticleMovementFragment) getSupportFragmentManager().getFragments().get(1);
                causalListFragment = (SearchListFragment) getSupportFragmentManager().getFragments().get(2);
            }

            // Rebound for every workflow, even when none of the names above matched, because
            // selectTab uses it on tab 3.
            footerFragment = (app.almelio.PositioningFragment) getSupportFragmentManager().getFragments().get(3);

        } else {

            // Fresh start only. The green banner confirms the session and shows its ID, and the
            // duration argument is passed as 0.
            if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
                AppUtils.showMessage(messageLayout, "Inizio Melmetro Confermato ID: [" + MelmetroState.prelMovId + "]", 0, android.R.color.holo_green_dark);
            }

            if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
                // Here the banner lists the chosen IDs joined by
                // app.melmetro.AppState.joinChosenIds instead of a single ID.
                AppUtils.showMessage(messageLayout, "Inizio Melmetro Confermato ID: [" + app.melmetro.AppState.joinChosenIds() + "]", 0, android.R.color.holo_green_dark);
            }

            if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
                AppUtils.showMessage(messageLayout, "Inizio Creazione Movimenti da Melmetro Confermato ID Sessione: [" + AppUtils.sessionId + "]", 0, android.R.color.holo_green_dark);
            }

            if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {
                // POSIZIONAMENTO shows no banner and starts with an empty shared session ID.
                AppUtils.sessionId = "";
            }

        }

        // Runs only when a reader object exists. Each call replaces its listener with a new
        // ReaderCodeInput bound to this activity.
        if (AppUtils.eltevio != null)
            AppUtils.eltevio.dataListener = new ReaderCodeInput(this);

    }

    @Override
    public final void onPause() {
        super.onPause();

        // Paired with onResume: the receiver is released while the activity is paused, and a new
        // listener is attached when it resumes.
        if (AppUtils.eltevio != null)
            AppUtils.eltevio.releaseReceiver();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (AppUtils.eltevio != null)
            AppUtils.eltevio.dataListener = new ReaderCodeInput(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Released here as well as in finish, so the receiver is released by whichever of the two
        // runs.
        if (AppUtils.eltevio != null)
            AppUtils.eltevio.releaseReceiver();

        // Clearing the global reference stops the AppUtils.currentActivity lookups in selectTab
        // and onActivityResult from reaching this destroyed activity's fragments.
        AppUtils.currentActivity = null;
    }

    @Override
    public final void finish() {

        // finish releases the reader and clears the global reference before super.finish, ahead of
        // onDestroy.
        if (AppUtils.eltevio != null)
            AppUtils.eltevio.releaseReceiver();

        AppUtils.currentActivity = null;

        // Leaving POSIZIONAMENTO resets StockState.
        if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {
            StockState.reset();

        }

        if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
            // Cleared on leaving LISTA DI PRELIEVO, so a new picking session starts with flagQ
            // false. That flag decides how selectTab loads tab 2.
            MelmetroState.flagQ = false;

        }


        super.finish();
    }


    //Funzione per gestire la pressione del tasto indietro
    @Override
    public final void onBackPressed() {

        // The workflows listed below consume back by calling selectTab(0), even when tab 0 is
        // already showing, so selectTab's guards and list resets run again. POSIZIONAMENTO
        // consumes back and does nothing. Other workflows, such as MELMETRO IN ENTRATA or
        // CANTIERI, reach super and close the screen.
        if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
            selectTab(0);
            return;

        }

        if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
            selectTab(0);
            return;

        }

        if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {
            // Back is swallowed here: no tab change and no close.
            return;

        }

        if (AppConfig.currentUser.getText().equals("TRASFERIMENTI")) {
            selectTab(0);
            return;

        }

        if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {
            selectTab(0);
            return;

        }

        if (AppConfig.currentUser.getText().equals("DA BACKORDER")) {
            selectTab(0);
            return;

        }

        if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
            selectTab(0);
            return;

        }

        if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
            selectTab(0);
            return;

        }

        // Reached only by workflows with no branch above.
        super.onBackPressed();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Gestisci il ritorno indietro
        if (id == android.R.id.home) {
            // The toolbar home arrow reuses the back logic. The super result is still returned, so
            // this method does not itself report the item as handled.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Moves the pager first, then runs workflow checks that may move it back to 0. It then focuses
     * the tab's input, loads the list on tab 2 or clears list adapters on any other tab, and loads
     * the log on tab 3. Example: in TRASFERIMENTI with AppState.busy false and i = 2, the pager
     * shows page 2, resets to 0, shows the red message and returns before any loading.
     */
    public final void selectTab(int i) {
        viewPager.setCurrentItem(i);


        if (AppConfig.currentUser.getText().equals("TRASFERIMENTI")) {
            if (!AppState.busy && i != 0) {
                viewPager.setCurrentItem(0);
                AppUtils.showMessage(messageLayout, "La melmetro non è stata inizializzata.", 0, android.R.color.holo_red_dark);
                return;
            }
            // Once the guard passes, the transfer list adapter is cleared on every selection,
            // including tab 2, where loadSummary fills it again further down.
            AppUtils.currentActivity.transferListFragment.resultsList.setAdapter(null);
        }

        if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {
            // Until the header fragment is confirmed, only tab 0 is allowed, and selecting tab 0
            // takes no action here.
            if (!AppUtils.currentActivity.exitHeaderFragment.confirmed) {
                if (i != 0) {
                    viewPager.setCurrentItem(0);
                    AppUtils.showMessage(messageLayout, "La melmetro non è stata inizializzata.", 0, android.R.color.holo_red_dark);
                    return;
                }
            } else {
                if (i==1) {
                    AppUtils.currentActivity.exitFragment.articleInput.requestFocus();
                }
                // After confirmation the detail list is cleared on tabs 0, 1 and 3. On tab 2 it is
                // reloaded, with null passed as the filter.
                if (i != 2)
                    AppUtils.currentActivity.exitDetailFragment.recyclerView.setAdapter(null);
                else {
                    AppUtils.currentActivity.exitDetailFragment.codeInput.getText().toString();
                    AppUtils.currentActivity.exitDetailFragment.loadRiepilogo(null);
                }
            }
        }

        // The focus rule depends on config XSPULOTT. When it is "1", the lot input gets focus.
        // Otherwise the location input gets focus while it is still enabled, and the article input
        // once a location has been locked (onActivityResult disables the field after result 25).
        if (i == 0 && AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {
            // Sposta il focus sul campo deposito/articolo
            if (AppConfig.getConfig("XSPULOTT").equals("1"))
                AppUtils.currentActivity.placementFragment.lotInput.requestFocus();
            else {
                if (AppUtils.currentActivity.placementFragment.locationInput.isEnabled())
                    AppUtils.currentActivity.placementFragment.locationInput.requestFocus();
                else
                    AppUtils.currentActivity.placementFragment.articleInput.requestFocus();
            }
        }

        // Tab 1 focus only. MELMETRO USCITA LOTTI and MELMETRO PREBOLLE both use bookingFragment's
        // code input.
        if (i == 1) {
            // Sposta il focus sul campo deposito/articolo

            if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO"))
                pickingListFragment.barcodeField.requestFocus();

            if (AppConfig.currentUser.getText().equals("MELMETRO IN ENTRATA"))
                receiptFragment.barcodeInput.requestFocus();

            if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI"))
                loadingFragment.articleInput.requestFocus();

            if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {
                // The same XSPULOTT switch as on tab 0 picks the lot search or the article search
                // on the alias tab.
                if (AppConfig.getConfig("XSPULOTT").equals("1"))
                    AppUtils.currentActivity.placementAliasFragment.lotSearchInput.requestFocus();
                else
                    AppUtils.currentActivity.placementAliasFragment.articleSearchInput.requestFocus();

            }

            if (AppConfig.currentUser.getText().equals("TRASFERIMENTI"))
                AppUtils.currentActivity.transferFragment.searchInput.requestFocus();

            if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI"))
                AppUtils.currentActivity.bookingFragment.codeInput.requestFocus();

            if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE"))
                AppUtils.currentActivity.bookingFragment.codeInput.requestFocus();

            if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI"))
                AppUtils.currentActivity.causalFragment.articleEdit.requestFocus();
        }


        // Tab 2 is where each workflow loads its summary list. The else branch below clears those
        // lists on every other tab.
        if (i == 2) {
            if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
                // With flagQ set and the open radio unchecked, toggleOpenClosed is called instead
                // of a direct reload. In every other case loadSpunte runs with the currently
                // selected mode and two false flags.
                if (MelmetroState.flagQ) {
                    if (!pickingSummaryFragment.openRadio.isChecked())
                        pickingSummaryFragment.toggleOpenClosed();
                    else
                        pickingSummaryFragment.loadSpunte(pickingSummaryFragment.getSelectedMode(), false, false);
                } else {
                    pickingSummaryFragment.loadSpunte(pickingSummaryFragment.getSelectedMode(), false, false);
                }
            }
            if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI"))
                loadingSummaryFragment.refreshData();

            if (AppConfig.currentUser.getText().equals("MELMETRO IN ENTRATA")) {
                listFragment.reloadSummary();
                receiptFragment.barcodeInput.requestFocus();
            }

            // CANTIERI uses the same list and receipt fields as MELMETRO IN ENTRATA, here and in
            // onActivityResult.
            if (AppConfig.currentUser.getText().equals("CANTIERI")) {
                listFragment.reloadSummary();
                receiptFragment.barcodeInput.requestFocus();
            }

            if (AppConfig.currentUser.getText().equals("TRASFERIMENTI")) {
                // The summary is filtered by whatever the list's search field currently holds.
                // Focus then goes to the root layout.
                transferListFragment.loadSummary(transferListFragment.searchInput.getText().toString());
                transferListFragment.rootLayout.requestFocus();
            }

            if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {
                exitDetailFragment.codeInput.getText().toString();
                exitDetailFragment.loadRiepilogo(null);
            }

            if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")) {
                AppUtils.currentActivity.bookingListFragment.loadRows();
            }

            if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
                AppUtils.currentActivity.bookingListFragment.loadRows();
            }

            if (AppConfig.currentUser.getText().equals("DA BACKORDER")) {
                AppUtils.currentActivity.listFragment.reloadSummary();
            }

            if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
                // Focus goes to the search field before loadRows.
                AppUtils.currentActivity.causalListFragment.searchInput.requestFocus();
                AppUtils.currentActivity.causalListFragment.loadRows();
            }
        } else {

            // Resetta l'adapter e svuota la lista
            if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO"))
                pickingSummaryFragment.recyclerView.setAdapter(null);

            // Tabs 0, 1 and 3 drop these list adapters. The lists are therefore rebuilt only when
            // tab 2 is selected again.
            if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI"))
                AppUtils.currentActivity.loadingSummaryFragment.resultList.setAdapter(null);

            if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI"))
                AppUtils.currentActivity.bookingListFragment.recyclerView.setAdapter(null);

            if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE"))
                AppUtils.currentActivity.bookingListFragment.recyclerView.setAdapter(null);

            if (AppConfig.currentUser.getText().equals("MELMETRO IN ENTRATA"))
                listFragment.recyclerView.setAdapter(null);

            if (AppConfig.currentUser.getText().equals("CANTIERI"))
                listFragment.recyclerView.setAdapter(null);

        }

        // Tab 3 is the shared footer tab, so every workflow loads its log here. footerFragment
        // must be set for this call.
        if (i == 3)
            footerFragment.loadLog();

    }

    // LISTA DI PRELIEVO
    public PickingFragment pickingListFragment;
    /**
     * Tab 2 of LISTA DI PRELIEVO. Its open radio and MelmetroState.flagQ decide whether selectTab
     * toggles or reloads it.
     */
    public PrelievoFragment pickingSummaryFragment;
    /**
     * Tab 0 of LISTA DI PRELIEVO. It is only rebound on recreation.
     */
    public app.picking.MelmetroFragment pickingFragment;


    // MELMETRO IN ENTRATA
    public app.almelio.MelmetroFragment entryFragment;
    /**
     * Tab 1 for MELMETRO IN ENTRATA, DA BACKORDER and CANTIERI. It receives scans and chooser
     * results in onActivityResult.
     */
    public ArticleCheckFragment receiptFragment;
    /**
     * Tab 2 for the same three workflows. It reloads its summary on tab 2 and after result code 6.
     */
    public ScanListFragment listFragment;

    //DA BACKORDER
    public PunchFragment backorderFragment;


    // MELMETRO CARICHI
    public app.melmetro.MelmetroFragment loadFragment;
    /**
     * Tab 1 of MELMETRO CARICHI. Its currentItem holds the measures sent after result code 26.
     */
    public ArrivalCheckFragment loadingFragment;
    /**
     * Tab 2 of MELMETRO CARICHI. Refreshed on tab 2 and cleared on every other tab.
     */
    public MelmetroLocazioniFragment loadingSummaryFragment;

    //POSIZIONAMENTO
    public RepositioningFragment2 placementFragment;
    /**
     * Tab 1 of POSIZIONAMENTO. Scans go to it only while tab 1 is the selected tab.
     */
    public PositioningFragment placementAliasFragment;
    /**
     * Tab 2 of POSIZIONAMENTO.
     */
    public RepositioningFragment placementListFragment;


    //TRASFERIMENTI
    public TransferFragment2 transferHeaderFragment;
    /**
     * Tab 1 of TRASFERIMENTI. Request codes 7 and 8 feed its search and IMEI inputs.
     */
    public ArticleFragment transferFragment;
    /**
     * Tab 2 of TRASFERIMENTI. Its adapter is cleared on each allowed selection and reloaded on tab
     * 2.
     */
    public TransferFragment transferListFragment;

    // MELMETRO IN USCITA
    public UscitaFragment exitHeaderFragment;
    /**
     * Tab 1 of MELMETRO IN USCITA.
     */
    public StocktakeFragment exitFragment;
    /**
     * Tab 2 of MELMETRO IN USCITA. selectTab reloads or clears it according to the tab chosen.
     */
    public RiepilogoFragment exitDetailFragment;


    /**
     * Tab 1 of MELMETRO PREBOLLE. selectTab also uses it for MELMETRO USCITA LOTTI.
     */
    public app.pelvonex.ArticleFragment bookingFragment;
    /**
     * Tab 2 for MELMETRO PREBOLLE and MELMETRO USCITA LOTTI.
     */
    public app.pelvonex.MelmetroFragment bookingListFragment;
    /**
     * Tab 0 of MELMETRO PREBOLLE.
     */
    public PrebolleFragment preBookingFragment;

    //CREAZIONE CAUSLI
    public CausaleHeaderFragment causalHeaderFragment;
    /**
     * Tab 1 of CREAZIONE CAUSALI. Every non-null scan in that workflow goes to its article search.
     */
    public ArticleMovementFragment causalFragment;
    /**
     * Tab 2 of CREAZIONE CAUSALI. Focus moves to its search input before its rows load.
     */
    public SearchListFragment causalListFragment;

    /**
     * Fragment at index 3 in every workflow. It is rebound on recreation and loads its log when
     * tab 3 is selected.
     */
    public app.almelio.PositioningFragment footerFragment;


    /**
     * Each workflow block first reads the scan text and acts on the request code, which tells
     * which input launched the scanner. It then acts on result codes set by chooser screens. Only
     * one workflow string matches at a time, except that MELMETRO IN ENTRATA and CANTIERI share a
     * block. Within a block, several result-code checks can fire for one result.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String barcode;

        if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
            // The scan text is used only when both it and data are non-null.
            barcode = (String) IntentIntegrator.parseActivityResult(resultCode, data).getContents();
            if (barcode != null && data != null) {
                if (requestCode == 2) {
                    // Request 2 prefixes the scan with config XSPUBACA, joined through
                    // StringUtils.concat, before searching the picking list.
                    pickingListFragment.search(StringUtils.concat(AppConfig.getConfig("XSPUBACA"), barcode), null, false, -1);
                } else if (requestCode == 1) {
                    // Request 1 fills the IMEI field and request 3 fills the shelf field, and both
                    // then retry confirmQuantity with the new value.
                    pickingListFragment.imeiField.setText(barcode);
                    pickingListFragment.confirmQuantity();
                } else if (requestCode == 3) {
                    pickingListFragment.scaffaleField.setText(barcode);
                    pickingListFragment.confirmQuantity();
                }
            }

            // Result codes 3 and 12 do the same thing: search the chosen article, skipping the
            // search when it is empty.
            if (resultCode == 3) {
                String chosenArticle = data.getStringExtra("ArticoloScelto");
                if (!TextUtils.isEmpty(chosenArticle)) {
                    pickingListFragment.search(chosenArticle, null, false, -1);
                }
            }

            if (resultCode == 12) {
                String chosenArticle = data.getStringExtra("ArticoloScelto");
                if (!TextUtils.isEmpty(chosenArticle)) {
                    pickingListFragment.search(chosenArticle, null, false, -1);
                }

            }

            if (resultCode == 13) { // Ritorno dalla scelta dei lotti
                // Cleared whether or not lots were chosen, so the lot screen counts as closed
                // either way.
                MelmetroState.lotsOpened = false;
                if (data != null) { // Quando ho fatto la scelta dei lotti
                    String resultidLotti = data.getStringExtra("StringoneIDLotti");
                    String resultqtaLotti = data.getStringExtra("StringoneQtaLotti");
                    String resultimei = data.getStringExtra("StringoneImei");

                    pickingListFragment.currentRow.lotId = resultidLotti;
                    pickingListFragment.currentRow.lotQty = resultqtaLotti;
                    pickingListFragment.currentRow.imei = resultimei;

                    // The lot quantities come as one dash-separated string and are summed,
                    // skipping empty pieces. Example: "2-0.5--1" splits into 2, 0.5, "" and 1,
                    // giving 3.5. A piece that is not a number makes parseDouble throw
                    // NumberFormatException.
                    String[] pezzi = resultqtaLotti.split("-");
                    Double totale = 0.0;

                    for (String pezzo : pezzi) {
                        if (!TextUtils.isEmpty(pezzo))
                            totale += Double.parseDouble(pezzo);
                    }

                    pickingListFragment.currentRow.quantity = totale;

                    // A total below 1.0 counts as no lot chosen. Example: "0.5" gives 0.5, so the
                    // red message shows and the article is reset instead of confirmed.
                    if (totale < 1.0) {
                        AppUtils.showMessage(pickingListFragment.rootView, "Devi inserire almeno un Lotto.", -1, android.R.color.holo_red_dark);
                        pickingListFragment.resetArticle();
                    } else
                        pickingListFragment.confirmQuantity();


                } else { // Quando esco o le scelte dei lotti sono obbligatorie
                    // With no data, the article is reset only when G_LOFO is "1" and the current
                    // row's tracking type is "1". Otherwise the row is kept as it was.
                    if (AppConfig.getConfig("G_LOFO").equals("1") && pickingListFragment.activity.pickingListFragment.currentRow.trackingType.equals("1"))
                        pickingListFragment.resetArticle();

                }
            }

            if (resultCode == 6) {
                // The row is unlocked only when one exists, but the article is reset in every
                // case.
                if (pickingListFragment.currentRow != null)
                    pickingListFragment.currentRow.locked = false;

                pickingListFragment.resetArticle();
            }
        }

        if (AppConfig.currentUser.getText().equals("MELMETRO IN ENTRATA") || AppConfig.currentUser.getText().equals("CANTIERI")) {
            // Request 7 searches the article, 8 fills the IMEI and 35 fills the shelf, and the
            // last two retry addQuantity without the flag.
            barcode = (String) IntentIntegrator.parseActivityResult(resultCode, data).getContents();

            if (barcode != null && data != null) {
                if (requestCode == 7) {
                    receiptFragment.searchArticles(barcode, "", false);
                } else if (requestCode == 8) {
                    receiptFragment.imeiInput.setText(barcode);
                    receiptFragment.addQuantity(false);
                } else if (requestCode == 35) {
                    receiptFragment.shelfInput.setText(barcode);
                    receiptFragment.addQuantity(false);
                }
            }

            if (resultCode == 3) {
                if (data != null) {
                    // The chooser also returns the row number, which is passed to the search with
                    // the article code.
                    receiptFragment.searchArticles(data.getStringExtra("ArticoloScelto"), data.getStringExtra("nRiga"), false);
                }
            }

            // Aggiunta nuovo alias
            if (resultCode == 5) {
                if (data != null) {
                    String artCode = data.getStringExtra("ArticoloScelto");
                    String aliasScanned = data.getStringExtra("BarcodeToAdd");

                    // The scanned barcode is encoded, as the IMEI and barcode screen sends it.
                    String url = "/AndroidMelmetro.svc/InsertAlias?&artCodice=" + artCode + "&Barcode=" + Uri.encode(aliasScanned);

                    // Success and error go to ArticleAliasCallback and ResponseDispatcher, both
                    // bound to receiptFragment and the scanned alias. The numeric arguments 20 and
                    // 7 are passed unchanged.
                    JsonRequest aliasRequest = new JsonRequest(AppUtils.buildUrl(receiptFragment.mainActivity, url),
                            new ArticleAliasCallback(receiptFragment, artCode, aliasScanned, 20),
                            new ResponseDispatcher(receiptFragment, aliasScanned, 7));

                    TabbedActivity activity = receiptFragment.mainActivity;
                    // The shared retry policy is set before enqueue so the queued request uses it.
                    aliasRequest.retryPolicy = AppUtils.retryPolicy;

                    AppUtils.enqueue(aliasRequest, activity);
                }
            }

            // A location chosen from the list fills the shelf and retries addQuantity. Returning
            // without data only re-enables the quantity buttons.
            if (resultCode == 25) {
                if (data != null) {
                    String resultLocazione = data.getStringExtra("ResultLocazione");
                    receiptFragment.shelfInput.setText(resultLocazione);
                    receiptFragment.addQuantity(false);
                } else {
                    receiptFragment.enableQuantityButtons();
                }
            }

            if (resultCode == 36) {
                receiptFragment.enableQuantityButtons();
            }

            // Result 6 also matches the check further down, so the selection is cleared and then
            // the summary is reloaded.
            if (resultCode == 6) {
                receiptFragment.clearSelection();
            }

            // A calendar code fills the search field, locks it against typing and shows the clear
            // button.
            if (resultCode == 1) {
                String code = data.getStringExtra("CalendarResult");
                if (code != null) {
                    entryFragment.searchField.setText(code);
                    entryFragment.searchField.setEnabled(false);
                    entryFragment.clearButton.setVisibility(View.VISIBLE);
                }
            }

            // Result 3 also ran the article search above. This check then switches the pager to
            // tab 1 through the entry fragment's activity.
            if (resultCode == 3) {
                entryFragment.activity.viewPager.setCurrentItem(1);
            }

            if (resultCode == 6)
                listFragment.reloadSummary();
        }

        // DA BACKORDER shares the check and summary tabs: their scans and the IMEI screen's return.
        if (AppConfig.currentUser.getText().equals("DA BACKORDER")) {
            // Same handling as MELMETRO IN ENTRATA, without the shelf request 35 and without the
            // location or calendar results.
            barcode = (String) IntentIntegrator.parseActivityResult(resultCode, data).getContents();

            if (barcode != null && data != null) {
                if (requestCode == 7) {
                    receiptFragment.searchArticles(barcode, "", false);
                } else if (requestCode == 8) {
                    receiptFragment.imeiInput.setText(barcode);
                    receiptFragment.addQuantity(false);
                }
            }

            // the article chosen among several found
            if (resultCode == 3 && data != null) {
                receiptFragment.searchArticles(data.getStringExtra("ArticoloScelto"), data.getStringExtra("nRiga"), false);
                // Unlike MELMETRO IN ENTRATA, the pager is moved to tab 1 directly.
                viewPager.setCurrentItem(1);
            }

            if (resultCode == 6) {
                receiptFragment.clearSelection();
                listFragment.reloadSummary();
            }
        }

        if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
            barcode = (String) IntentIntegrator.parseActivityResult(resultCode, data).getContents();

            if (barcode != null && data != null) {
                // Request 23 verifies a scanned location, 24 searches by article code and 47
                // searches by supplier code.
                if (requestCode == 23)
                    loadingFragment.verifyLocation(barcode);
                if (requestCode == 24)
                    loadingFragment.searchByCode(barcode, "", "", -1);
                if (requestCode == 47)
                    loadingFragment.searchBySupplierCode(barcode);
            }

            // These two checks test request codes 3 and 22, not result codes, so they run for any
            // result of those requests that carries data.
            if (requestCode == 3) {
                if (data != null) {
                    String cod = data.getStringExtra("ArticoloScelto");
                    loadingFragment.searchByCode(cod, "", "", -1);
                }
            }

            if (requestCode == 22) {
                if (data != null) {
                    String cod = data.getStringExtra("ArticoloScelto");
                    String am = data.getStringExtra("LastArticoloNRiga");
                    // Request 22 also passes the row number returned as LastArticoloNRiga.
                    loadingFragment.searchByCode(cod, am, "", -1);
                }
            }

            // Ritorno dall'elenco locazione
            if (resultCode == 25) {
                // Like code 26 below, data is read only when present.
                if (data != null) {
                    String resultLocazione = data.getStringExtra("ResultLocazione");
                    loadingFragment.verifyLocation(resultLocazione);
                }
            }

            // Ritorno ad inserire le misure
            if (resultCode == 26) {
                if (data != null) {
                    // The Misure array is read by position: 0 height, 1 width, 2 length, 3 weight.
                    // It must hold at least four entries, or the index throws
                    // ArrayIndexOutOfBoundsException.
                    loadingFragment.currentItem.height = data.getStringArrayExtra("Misure")[0];
                    loadingFragment.currentItem.width = data.getStringArrayExtra("Misure")[1];
                    loadingFragment.currentItem.length = data.getStringArrayExtra("Misure")[2];
                    loadingFragment.currentItem.weight = data.getStringArrayExtra("Misure")[3];

                    // The four measures just stored are sent with the article code as query
                    // parameters of UpdMisureArt.
                    String url = "/AndroidMelmetroEntrataLocazioni.svc/UpdMisureArt"
                            + "?Articolo=" + loadingFragment.currentItem.articleCode
                            + "&HLordaM=" + loadingFragment.currentItem.height
                            + "&LLordaM=" + loadingFragment.currentItem.width
                            + "&PLordaM=" + loadingFragment.currentItem.length
                            + "&PesoLordo=" + loadingFragment.currentItem.weight;

                    // Two FragmentListener objects on loadingFragment, with codes 13 and 14, are
                    // the request's two callbacks.
                    JsonRequest subRequest = new JsonRequest(AppUtils.buildUrl(loadingFragment.getActivity(), url),
                            new FragmentListener(loadingFragment, 13),
                            new FragmentListener(loadingFragment, 14));

                    AppCompatActivity activity = (AppCompatActivity) loadingFragment.getActivity();
                    subRequest.retryPolicy = AppUtils.retryPolicy;

                    AppUtils.enqueue(subRequest, activity);
                } else {
                    // No data means the measures were not entered, so the form is cleared.
                    loadingFragment.clearForm();
                }
            }

            if (resultCode == 36) {
                loadingFragment.resetButtons();
            }
        }

        if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {
            // Scans are routed by the selected tab. Tab 0 goes to placementFragment (29 location,
            // 30 article, 41 lot), and tab 1 is handled further down.
            barcode = (String) IntentIntegrator.parseActivityResult(resultCode, data).getContents();

            if (barcode != null && data != null) {
                if (requestCode == 29 && AppUtils.currentActivity.tabLayout.getSelectedTabPosition() == 0)
                    placementFragment.searchLocation(barcode);
                if (requestCode == 30 && AppUtils.currentActivity.tabLayout.getSelectedTabPosition() == 0)
                    placementFragment.searchArticles(barcode, "");
                if (requestCode == 41 && AppUtils.currentActivity.tabLayout.getSelectedTabPosition() == 0)
                    placementFragment.searchLot(barcode);
            }

            // Ritorno dall'elenco locazione
            if (resultCode == 25 && data != null) {
                // A location picked from the list is locked into tab 0's input and focus moves on
                // to the article. selectTab then also skips the location field.
                String resultLocazione = data.getStringExtra("ResultLocazione");
                placementFragment.locationInput.setText(resultLocazione);
                placementFragment.locationInput.setEnabled(false);
                placementFragment.articleInput.requestFocus();
            }

            // Ritorno dalla scelta dell'articolo
            if (resultCode == 3 && AppUtils.currentActivity.tabLayout.getSelectedTabPosition() == 0) {
                // Result 3 goes to tab 0 here only while tab 0 is selected. The matching check
                // below handles tab 1.
                String chosenArticle = data.getStringExtra("ArticoloScelto");
                if (!TextUtils.isEmpty(chosenArticle)) {
                    placementFragment.searchArticles(chosenArticle, "");
                }
            }

            // Ritorno dalla scelta dello scaffale
            if (resultCode == 31) {
                // A shelf choice is applied only when both the article and the shelf are
                // non-empty. The location ID is passed as returned.
                String chosenArticle = data.getStringExtra("ArticoloScelto");
                String chosenScaffale = data.getStringExtra("ScaffaleScelto");
                String ChosenlczID = data.getStringExtra("LczID");

                if (!TextUtils.isEmpty(chosenArticle) && !TextUtils.isEmpty(chosenScaffale))
                    placementFragment.selectArticle(chosenArticle, chosenScaffale, ChosenlczID);

            }

            // Parsing the same resultCode and data again gives the same scan text for the tab 1
            // checks that follow.
            barcode = (String) IntentIntegrator.parseActivityResult(resultCode, data).getContents();

            if (barcode != null && data != null) {
                // Tab 1 routing uses request 29 for location, 30 for article and 42 for lot on the
                // alias fragment.
                if (requestCode == 29 && AppUtils.currentActivity.tabLayout.getSelectedTabPosition() == 1)
                    placementAliasFragment.searchLocation(barcode);
                if (requestCode == 30 && AppUtils.currentActivity.tabLayout.getSelectedTabPosition() == 1)
                    placementAliasFragment.searchArticle(barcode, "");
                if (requestCode == 42 && AppUtils.currentActivity.tabLayout.getSelectedTabPosition() == 1)
                    placementAliasFragment.searchLot(barcode);
            }

            // Ritorno dall'elenco locazione
            if (resultCode == 34 && data != null) {
                // Same as result 25 above, but for the alias tab and without moving focus.
                String resultLocazione = data.getStringExtra("ResultLocazione");
                placementAliasFragment.locationInput.setText(resultLocazione);
                placementAliasFragment.locationInput.setEnabled(false);
            }

            // Ritorno dalla scelta dell'articolo
            if (resultCode == 3 && AppUtils.currentActivity.tabLayout.getSelectedTabPosition() == 1) {
                String chosenArticle = data.getStringExtra("ArticoloScelto");
                if (!TextUtils.isEmpty(chosenArticle)) {
                    placementAliasFragment.searchArticle(chosenArticle, "");
                }
            }

            // Ritorno dalla scelta dello scaffale
            if (resultCode == 32) {
                String chosenArticle = data.getStringExtra("ArticoloScelto");
                String chosenScaffale = data.getStringExtra("ScaffaleScelto");
                String ChosenlczID = data.getStringExtra("LczID");

                // With both article and shelf set, the item is selected. With only the article
                // set, a new article search runs. With no article, nothing happens.
                if (!TextUtils.isEmpty(chosenArticle) && !TextUtils.isEmpty(chosenScaffale))
                    placementAliasFragment.selectItem(chosenArticle, chosenScaffale, ChosenlczID);
                else {
                    if (!TextUtils.isEmpty(chosenArticle) && TextUtils.isEmpty(chosenScaffale))
                        placementAliasFragment.searchArticle(chosenArticle, "");
                }

            }
        }

        if (AppConfig.currentUser.getText().equals("TRASFERIMENTI")) {
            barcode = (String) IntentIntegrator.parseActivityResult(resultCode, data).getContents();

            if (barcode != null && data != null) {
                // Request 7 searches the article. Request 8 fills the IMEI and then calls
                // changeQuantity.
                if (requestCode == 7)
                    transferFragment.searchArticle(barcode, null, false);
                else if (requestCode == 8) {
                    transferFragment.imeiInput.setText(barcode);
                    transferFragment.changeQuantity(false);
                }
            }

        }

        if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {
            barcode = (String) IntentIntegrator.parseActivityResult(resultCode, data).getContents();

            if (barcode != null && data != null) {
                // Empty scans are ignored as well as null ones.
                if (!TextUtils.isEmpty(barcode)) {
                    if (requestCode == 7)
                        exitFragment.searchArticles(barcode);
                    else if (requestCode == 8) {
                        exitFragment.imeiInput.setText(barcode);
                        exitFragment.addQuantity(false);
                    }
                }
            }

            // Request 38 sends a scanned receipt code to the header fragment. It is checked apart
            // from requests 7 and 8.
            IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
            if (requestCode == 38)
                if ((barcode = (String) result.getContents()) != null && data != null) {
                    exitHeaderFragment.searchScontrino(barcode);
                }

        }

        if (!AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")) {
            AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE");
        }

        if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
            ArticleMovementFragment causalArticleFragment = AppUtils.currentActivity.causalFragment;
            // Any non-null scan with data goes to the article search, whatever the request code.
            barcode = (String) IntentIntegrator.parseActivityResult(resultCode, data).getContents();

            if (barcode != null && data != null) {
                causalArticleFragment.searchArticles(barcode);
            }
        }

    }
}
