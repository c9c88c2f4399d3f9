package app.handlers;

import com.android.volley.Response;
import com.melraren.oasispunta.MainActivity;
import com.melraren.oasispunta.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

/**
 * Answers of several server calls; kind selects the call and how the targets are cast.
 */
public final class ArticleAliasCallback implements Response.Listener<String> {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public ArticleAliasCallback(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onResponse(String response) {
        switch (kind) {
            case 19: {
                // CheckOperatore: RetValue 0 lets the operator in, 2 is a device not yet
                // registered, anything else is refused with the server's text.
                MainActivity activity = (MainActivity) target;
                try {
                    JSONObject result = new JSONArray(response).getJSONObject(0);
                    String retValue = result.getString("RetValue");
                    if (retValue.equals("0")) {
                        String token = MainActivity.generateLicenseToken(activity, activity, (String) second);
                        MainActivity.requestLicense(activity, (String) first, token, (String) second);
                    } else if (retValue.equals("2")) {
                        MainActivity.showAddMacDialog(activity);
                        activity.resetLoginState();
                    } else {
                        AppUtils.showMessage(activity.findViewById(R.id.coordLayout), result.getString("RetDescr"), 0, android.R.color.holo_red_dark);
                        activity.resetLoginState();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(activity.findViewById(R.id.coordLayout), "Errore durante il controllo Operatore. [Accesso]", 0, android.R.color.holo_red_dark);
                    activity.resetLoginState();
                }
                break;
            }
        }
    }
}
