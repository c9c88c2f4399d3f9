/*
 * Handles both the success and the error of one request started by PrebolleFragment. The mode
 * given at construction picks the branch. Each error branch shows a message and calls
 * enableButtons. Some success branches parse RetValue and finish the host activity with result
 * code 44, 46 or 50 when it is "0". Mode 5 leads on to checkImei after a kit check, and mode 7
 * leads on to saveMelmetro after an IMEI check. Every failure path, including JSON parse errors,
 * calls PrebolleFragment.enableButtons, so the user can try again.
 */
package app.pelvonex;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;
import app.melmetro.AppState;

/**
 * Implements both Volley interfaces, so one instance can serve as the listener and the error
 * listener of the same request.
 */
public final class RequestCallback implements Response.ErrorListener, Response.Listener<String> {
    public final int mode;
    public final PrebolleFragment owner;

    public RequestCallback(PrebolleFragment activity, int mode) {
        this.mode = mode;
        this.owner = activity;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // Modes 0 and 4 share the SalvaMelmetro message; any unlisted mode reports controllaIMEI.
        switch (this.mode)
        {
            case 0:
            {
                PrebolleFragment current = this.owner;
                AppUtils.showMessage(current.rootView, "Errore durante la chiamata [SalvaMelmetro]", 0, android.R.color.holo_red_dark);
                PrebolleFragment.enableButtons(current);
                break;
            }
            case 2:
            {
                PrebolleFragment current = this.owner;
                AppUtils.showMessage(current.rootView, "Errore durante la chiamata AzzeraChiudi", 0, android.R.color.holo_red_dark);
                PrebolleFragment.enableButtons(current);
                break;
            }
            case 4:
            {
                PrebolleFragment current = this.owner;
                AppUtils.showMessage(current.rootView, "Errore durante la chiamata [SalvaMelmetro]", 0, android.R.color.holo_red_dark);
                PrebolleFragment.enableButtons(current);
                break;
            }
            case 6:
            {
                PrebolleFragment current = this.owner;
                AppUtils.showMessage(current.rootView, "Errore durante la chiamata [ControllaKit]", 0, android.R.color.holo_red_dark);
                PrebolleFragment.enableButtons(current);
                break;
            }
            default:{
                PrebolleFragment current = this.owner;
                AppUtils.showMessage(current.rootView, "Errore durante la chiamata [controllaIMEI]", 0, android.R.color.holo_red_dark);
                PrebolleFragment.enableButtons(current);
                break;
            }
        }

    }

    @Override
    public void onResponse(String response) {

        // The owner is read once, and every branch below works on it.
        final PrebolleFragment current = this.owner;

        switch (mode)
        {
            case 1:
            {
                try
                {
                    // Mode 1: RetValue "0" sets result 44 and finishes the host. Any other value
                    // shows an error. In both cases enableButtons runs afterward, even after
                    // finish has been requested.
                    if (new JSONObject(response).getString("RetValue").equals("0"))
                    {
                        current.hostActivity.setResult(44);
                        current.hostActivity.finish();
                    }
                    else
                        AppUtils.showMessage(current.rootView, "Errore durante L\'azzeramento.", 0, android.R.color.holo_red_dark);


                    PrebolleFragment.enableButtons(current);
                    break;
                }
                catch (JSONException e)
                {
                    AppUtils.showMessage(current.rootView, "Errore durante il parsing AzzeraChiudi", 0, android.R.color.holo_red_dark);
                    PrebolleFragment.enableButtons(current);
                }
                break;
            }
            case 3:
            {
                try
                {
                    // Mode 3 expects a single object. "0" gives result 46. Otherwise the message
                    // lists the movement selection from AppState, and the buttons are enabled
                    // again.
                    if (new JSONObject(response).getString("RetValue").equals("0"))
                    {
                        current.hostActivity.setResult(46);
                        current.hostActivity.finish();
                    }
                    else
                    {
                        AppUtils.showMessage(current.rootView, "Melmetro incompleta. Impossibile Proseguire. [" + AppState.selectedNames() + "]", 0, android.R.color.holo_red_dark);
                        PrebolleFragment.enableButtons(current);
                    }
                }
                catch (JSONException e)
                {
                    AppUtils.showMessage(current.rootView, "Errore durante il parsing [SalvaMelmetro]", 0, android.R.color.holo_red_dark);
                    PrebolleFragment.enableButtons(current);
                }

                break;
            }
            case 5:
            {
                try
                {
                    // Mode 5 expects an array. From each element it keeps the parent id and the
                    // completed-parents count as a LotSelection. mmrIDFiglio and mmrCodLungoPadre
                    // are read and then dropped, but getString still throws JSONException if
                    // either is missing, which leads to the ControllaKit parse message.
                    JSONArray pidArray = new JSONArray(response);
                    ArrayList<LotSelection> parentActions = new ArrayList<>();

                    int i = 0;
                    while (i < pidArray.length())
                    {
                        JSONObject pidObject = pidArray.getJSONObject(i);

                        pidObject.getString("mmrIDFiglio");
                        String parentId = pidObject.getString("mmrIDPadre");
                        String childCode = pidObject.getString("mmrCodLungoFiglio");
                        pidObject.getString("mmrCodLungoPadre");
                        // Commas become dots before the integer parse. So "3" passes, but "2,0"
                        // turns into "2.0" and fails Integer.parseInt, just like "abc". Any
                        // failure stops the whole check with a kit error that names the child
                        // code.
                        String completedParents = pidObject.getString("PadriCompleti").replace(',', '.');

                        boolean parsedSuccess = false;
                        try
                        {
                            Integer.parseInt(completedParents);
                            parsedSuccess = true;
                        }
                        catch (Exception e)
                        {
                            // not an integer value
                        }

                        if(!parsedSuccess)
                        {
                            AppUtils.showMessage(current.rootView, "Errore. Controllo dei Kit non superato su articolo [" + childCode + "]", 0, android.R.color.holo_red_dark);
                            PrebolleFragment.enableButtons(current);
                            return;

                        }
                        else
                        {
                            int parentCount = Integer.parseInt(completedParents);
                            // A negative count such as "-1" also stops the check. The first bad
                            // element returns at once, and the elements after it are never read.
                            if (parentCount < 0)
                            {
                                AppUtils.showMessage(current.rootView, "Errore. Controllo dei Kit non superato su articolo [" + childCode + "]", 0, android.R.color.holo_red_dark);
                                PrebolleFragment.enableButtons(current);
                                return;

                            }
                            else
                            {
                                parentCount = Integer.parseInt(completedParents);
                                LotSelection parentAction = new LotSelection();
                                parentAction.lotCode = parentId;
                                parentAction.lotCount = parentCount;
                                parentActions.add(parentAction);
                            }
                        }

                        i++;
                    }

                    // The collected list goes to areConsistent. An empty array gives an empty
                    // list. Only a true result moves on to checkImei; the buttons stay disabled
                    // for that step.
                    if(PrebolleFragment.areConsistent(current, parentActions))
                    {
                        PrebolleFragment.checkImei(current);
                    }
                    else
                    {
                        AppUtils.showMessage(current.rootView, "Errore. Controllo dei Kit non superato", 0, android.R.color.holo_red_dark);
                        PrebolleFragment.enableButtons(current);
                    }
                }
                catch (JSONException e)
                {
                    AppUtils.showMessage(current.rootView, "Errore durante il parsing [ControllaKit]", 0, android.R.color.holo_red_dark);
                    PrebolleFragment.enableButtons(current);
                }
                break;
            }
            case 7:
            {
                try {

                    // Mode 7 reads only the first element of the array. An empty array makes
                    // getJSONObject(0) throw JSONException, which shows the controllaIMEI parse
                    // message.
                    JSONObject obj = new JSONArray(response).getJSONObject(0);
                    String RetValue = obj.getString("RetValue");
                    String RetDesc = obj.getString("RetDesc");
                    // On "0" it moves on to saveMelmetro without enabling the buttons again. Any
                    // other value shows the server's RetDesc text.
                    if(RetValue.equals("0"))
                    {
                        PrebolleFragment.saveMelmetro(current);

                    }
                    else
                    {
                        AppUtils.showMessage(current.rootView,RetDesc, 0, android.R.color.holo_red_dark);
                        PrebolleFragment.enableButtons(current);
                    }
                } catch (JSONException exception) {
                    AppUtils.showMessage(current.rootView,"Errore durante il parsing [controllaIMEI]", 0, android.R.color.holo_red_dark);
                    PrebolleFragment.enableButtons(current);

                }
                break;
            }
            default:
            {
                try {
                    // Any other mode sets result 50 on the fragment's getActivity() and not on
                    // hostActivity. On failure, the message lists the ids from
                    // AppState.joinChosenIds().
                    JSONObject obj = new JSONObject(response);
                    if(obj.getString("RetValue").equals("0"))
                    {
                        current.getActivity().setResult(50);
                        current.getActivity().finish();
                    }
                    else
                    {
                        AppUtils.showMessage(current.rootView, "Inserimento in elaborazione generazione bolle da prebolle per mov [" + AppState.joinChosenIds() + "] FALLITO", 0, android.R.color.holo_red_dark);
                    }
                    PrebolleFragment.enableButtons(current);

                } catch (JSONException exception) {
                    AppUtils.showMessage(current.rootView, "Errore durante il parsing [SalvaMelmetro]", 0, android.R.color.holo_red_dark);
                    PrebolleFragment.enableButtons(current);

                }
                break;
            }
        }
    }
}
