/*
 * Receives the startup requests. A valid licence reply calls retrieveParameters. The parameter
 * reply refills AppConfig.entries, then calls populateProcedures and configureAndCheckVersion. The
 * company reply appends to AppUtils.companies and populates them when warehouses are available.
 * Any network or parse failure shows a red message tagged with a request name and resets the login
 * state. The two methods use different mode values: errors switch on 0, 2, 4 and a default, and
 * replies switch on 1, 3 and a default.
 */
package app.almelio;

import com.melraren.oasispunta.MainActivity;
import com.melraren.oasispunta.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppConfig;
import app.core.CausaleEntry;
import app.model.ArticleChoice;

// Shared callback for the startup requests; mode selects the request being answered.
public final class ServerCallback implements Response.ErrorListener, Response.Listener<String> {
    /**
     * Chooses which branch each method takes; the tag in brackets inside each message names the
     * request that branch reports.
     */
    public final int mode;
    public final MainActivity activity;

    public ServerCallback(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Mode 0 reports Accesso, 2 reports GetLicenza and 4 reports Start. Every other value
        // falls to the GetParametri message, which is shown on rootView instead of the coordLayout
        // view.
        switch (mode) {
            case 0:
                AppUtils.showMessage(
                        activity.findViewById(R.id.coordLayout),
                        "Connessione alla rete Assente. [Accesso]",
                        0,
                        android.R.color.holo_red_dark
                );
                error.printStackTrace();
                activity.resetLoginState();
                break;
            case 2:
                AppUtils.showMessage(
                        activity.findViewById(R.id.coordLayout),
                        "Connessione alla rete Assente. [GetLicenza]",
                        0,
                        android.R.color.holo_red_dark
                );
                activity.resetLoginState();
                break;
            case 4:
                AppUtils.showMessage(
                        activity.findViewById(R.id.coordLayout),
                        "Connessione alla rete Assente. [Start]",
                        0,
                        android.R.color.holo_red_dark
                );
                activity.resetLoginState();
                break;
            default:
                AppUtils.showMessage(
                        activity.rootView,
                        "Connessione alla rete Assente. [GetParametri]",
                        0,
                        android.R.color.holo_red_dark
                );
                error.printStackTrace();
                activity.resetLoginState();
                break;
        }
    }

    @Override
    public void onResponse(String response) {
        final MainActivity activity = this.activity;

        switch (mode) {
            // In the licence reply, the first element must carry both ValRet and Descrizione. Both
            // are read before the prefix test, so a missing Descrizione sends even a valid licence
            // to the catch. Example: ValRet "A5" calls retrieveParameters, while "X" shows
            // Descrizione followed by "[GetLicenza]".
            case 1: {
                try {
                    final JSONArray jsonArray = new JSONArray(response);
                    final int len = jsonArray.length();
                    // An empty array gets its own message instead of the parse-error message.
                    if (len > 0) {
                        final JSONObject returnObject = new JSONObject(jsonArray.getString(0));
                        final String validityMessage = returnObject.getString("ValRet");
                        final String parsedResponse = returnObject.getString("Descrizione");
                        if (validityMessage.startsWith("A")) {
                            // Unlike every failure branch, this branch does not reset the login
                            // state, so the login stays in progress while retrieveParameters runs.
                            MainActivity.retrieveParameters(activity);
                        } else {
                            AppUtils.showMessage(
                                    activity.findViewById(R.id.coordLayout),
                                    parsedResponse + "[GetLicenza]",
                                    0,
                                    android.R.color.holo_red_dark
                            );
                            activity.resetLoginState();
                        }
                    } else {
                        AppUtils.showMessage(
                                activity.findViewById(R.id.coordLayout),
                                "Nessuna licenza disponibile per azienda!",
                                0,
                                android.R.color.holo_red_dark
                        );
                        activity.resetLoginState();
                    }
                } catch (JSONException jsonError) {
                    jsonError.printStackTrace();
                    AppUtils.showMessage(
                            activity.findViewById(R.id.coordLayout),
                            "Errore durante la Ricezione della licenza. [GetLicenza]",
                            0,
                            android.R.color.holo_red_dark
                    );
                    activity.resetLoginState();
                }
                break;
            }
            case 3:
                try {
                    final JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        // Elements are cast directly to JSONObject, so this reply must hold
                        // objects and not JSON text. Each object needs all six fields; a missing
                        // field jumps to the catch after the earlier rows have already been added.
                        final JSONObject obj = (JSONObject) array.get(i);
                        final String codAzi = obj.getString("CodAzi");
                        final String aziendaDb = obj.getString("aziendaDb");
                        final String aziendaDescrizione = obj.getString("aziendaDescrizione");
                        final String mzzCodice = obj.getString("mzzCodice");
                        final String mzzDescrizione = obj.getString("mzzDescrizione");
                        final String oasiVersion = obj.getString("oasiVersion");
                        // Entries are appended without clearing the list first, so a repeated
                        // request adds duplicates to AppUtils.companies.
                        AppUtils.companies.add(new ArticleChoice(codAzi, aziendaDb, aziendaDescrizione, mzzCodice, mzzDescrizione, oasiVersion));
                    }
                    // Companies are populated only when checkWarehousesAvailable returns true.
                    // Otherwise this method does nothing more and leaves the login state as it is.
                    if (MainActivity.checkWarehousesAvailable(activity)) {
                        MainActivity.populateCompanies(activity);
                    }
                } catch (JSONException parsingError) {
                    AppUtils.showMessage(
                            activity.findViewById(R.id.coordLayout),
                            "Errore durante la Ricezione dei magazzini. [Start]",
                            0,
                            android.R.color.holo_red_dark
                    );
                    activity.resetLoginState();
                }
                break;
            default:
                try {
                    final JSONArray jsonArray = new JSONArray(response);
                    // Entries, the current user and the procedures are cleared before parsing, so
                    // each reply replaces the previous parameters. A failure partway through
                    // leaves only the rows read so far and a null currentUser.
                    AppConfig.entries.clear();
                    AppConfig.currentUser = null;
                    AppConfig.procedures.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is read as a string and parsed again, which accepts either
                        // a nested object or JSON text.
                        final JSONObject object = new JSONObject(jsonArray.getString(i));
                        final String code = object.getString("CodParam");
                        final String name = object.getString("ValAlfanumerico");
                        final CausaleEntry entry = new CausaleEntry(code, name);
                        AppConfig.entries.add(entry);
                    }
                    // Both calls run only after every row has been parsed. Example:
                    // {"CodParam":"P1","ValAlfanumerico":"V"} becomes CausaleEntry("P1","V").
                    MainActivity.populateProcedures(activity);
                    MainActivity.configureAndCheckVersion(activity);
                } catch (JSONException jsonError) {
                    jsonError.printStackTrace();
                    AppUtils.showMessage(
                            activity.findViewById(R.id.coordLayout),
                            "Errore durante la Ricezione dei parametri. [GetParametri]",
                            0,
                            android.R.color.holo_red_dark
                    );
                    activity.resetLoginState();
                }
                break;
        }
    }
}
