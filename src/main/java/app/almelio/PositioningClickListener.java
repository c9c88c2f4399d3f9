/*
 * Handles the six buttons of the positioning fragment, with index picking the action: 0 confirm, 1
 * resume later, 2 close, 3 and 4 open the article list, and any other value starts a new
 * positioning. Confirm, close and start decide by whether StockState.filter, the open movement, is
 * empty. Confirm and resume-later ask through a yes/no dialog whose answers go to
 * RelocationClickListener on the current activity's placementFragment.
 */
package app.almelio;

import requests.JsonRequest;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.ShowArticoliActivity;
import com.melraren.oasispunta.TabbedActivity;

import app.positioning.RelocationClickListener;
import app.positioning.RepositioningFragment2;
import app.positioning.MelmetroResponseHandler;
import app.positioning.StockState;

public final class PositioningClickListener implements View.OnClickListener
{
    /**
     * Only rootView, the buttons and the activity are read from it; dialogs and requests target
     * AppUtils.currentActivity.placementFragment.
     */
    public final PositioningFragment fragment;

    /**
     * PositioningFragment sets values 0 to 5, and 5 falls into the default branch.
     */
    public final int index;

    public PositioningClickListener( PositioningFragment h, int i ) { index = i; fragment = h; }

    /**
     * With an empty filter, confirm shows an error instead of the dialog. Otherwise it disables
     * the footer's positioning layout, dims it to 0.4 and asks; NO passes code 0 and SI passes
     * code 1. With an empty filter, close returns result 33 with a message naming the stored
     * MacAddress and Username, then finishes. With a filter, close requests VisLczPartenza in mode
     * T for that movement, handled by MelmetroResponseHandler codes 25 and 26. Check and show-all
     * differ only in ShowLocazioniZero.
     */
    @Override
    public final void onClick(View v)
    { PositioningFragment h = fragment; switch (index) { case 0: h.confirmButton.startAnimation(AnimationUtils.loadAnimation(h.rootView.getContext(), android.R.anim.fade_in)); RepositioningFragment2 p = AppUtils.currentActivity.placementFragment; if(TextUtils.isEmpty(StockState.filter)) { AppUtils.showMessage(p.rootLayout, "Errore. È necessario riporre almeno un articolo.",0,android.R.color.holo_red_dark); } else { AppUtils.currentActivity.footerFragment.positioningLayout.setEnabled(false); AppUtils.currentActivity.footerFragment.positioningLayout.setAlpha(0.4f); android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(p.activity); builder.setMessage("Vuoi salvare il posizionamento?");  builder.setNeutralButton("NO", new RelocationClickListener(p, 0)); builder.setPositiveButton("SI", new RelocationClickListener(p, 1)); builder.show(); } break; case 1: h.laterButton.startAnimation(AnimationUtils.loadAnimation(h.rootView.getContext(), android.R.anim.fade_in)); RepositioningFragment2 p1 = AppUtils.currentActivity.placementFragment; android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(AppUtils.currentActivity); builder1.setMessage("Sicuro di voler riprendere più tardi il posizionamento?"); builder1.setNegativeButton("NO", null); builder1.setPositiveButton("SI",new RelocationClickListener(p1, 3)); builder1.show(); break; case 2: h.closeButton.startAnimation(AnimationUtils.loadAnimation(h.rootView.getContext(), android.R.anim.fade_in)); RepositioningFragment2 p2 = AppUtils.currentActivity.placementFragment; SharedPreferences pref = AppUtils.getPreferences(p2.activity); SharedPreferences pref2 = AppUtils.getPreferences(p2.getActivity()); String hostName = pref.getString("MacAddress", ""); String userName = pref2.getString("Username", ""); if (TextUtils.isEmpty(StockState.filter)) { AppUtils.currentActivity.getIntent().putExtra("PosizionamentoResult", "Chiusura posizionamento senza prelievi riuscita. [" + "HostName: " + hostName + "]" + " [" + "User: " + userName + "]"); AppUtils.currentActivity.setResult(33, AppUtils.currentActivity.getIntent()); AppUtils.currentActivity.finish(); } else { String s =  "/AndroidMelmetroRiposizionamento.svc/VisLczPartenza?Mode=" + "T" + "&IdMov=" + StockState.filter + "&OrderByClause="; String url = AppUtils.buildUrl(p2.getActivity(), s); JsonRequest request = new JsonRequest(url, new MelmetroResponseHandler(p2, 25), new MelmetroResponseHandler(p2, 26)); request.retryPolicy = AppUtils.retryPolicy; AppUtils.enqueue(request, p2.getActivity());}  break; case 3: h.checkButton.startAnimation(AnimationUtils.loadAnimation(h.rootView.getContext(), android.R.anim.fade_in)); android.content.Intent intent = new android.content.Intent(h.activity, ShowArticoliActivity.class); intent.putExtra("ShowLocazioniBool", true); intent.putExtra("ShowLocazioniZero", false); h.startActivity(intent); break; case 4: v.startAnimation(AnimationUtils.loadAnimation(h.rootView.getContext(), android.R.anim.fade_in)); android.content.Intent intent2 = new android.content.Intent(h.activity, ShowArticoliActivity.class); intent2.putExtra("ShowLocazioniBool", true); intent2.putExtra("ShowLocazioniZero", true); h.startActivity(intent2); break; default: v.startAnimation(AnimationUtils.loadAnimation(h.rootView.getContext(), android.R.anim.fade_in)); if (TextUtils.isEmpty(StockState.filter)) { AppUtils.currentActivity.placementFragment.startPositioning( 1 ); } else { AppUtils.showMessage(((TabbedActivity) h.activity).messageLayout, "Termina o annulla prima il posizionamento corrente.", 0, android.R.color.holo_red_dark); } } }
}
