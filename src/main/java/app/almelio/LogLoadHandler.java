/*
 * Loads the session log into the positioning fragment's list. Each JSON record becomes one text
 * row, and the rows are shown in reverse of the server's order through an ArrayAdapter. Network
 * errors show a red message on the tabbed activity's message layout instead.
 */
package app.almelio;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.widget.ArrayAdapter;

import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogLoadHandler implements Response.Listener<String>, Response.ErrorListener
{
    public final PositioningFragment fragment;

    public LogLoadHandler(PositioningFragment positioningFragment) { fragment = positioningFragment; }

    /**
     * Assumes the fragment's activity is a TabbedActivity; the cast throws otherwise.
     */
    @Override
    public void onErrorResponse(VolleyError error)
    {
        PositioningFragment h = fragment;

        AppUtils.showMessage(((TabbedActivity) h.activity).messageLayout, "Connessione alla rete Assente. [" + "LoadLog" + "]", 0, android.R.color.holo_red_dark);

        error.printStackTrace();
    }

    /**
     * Date and time are parsed and then re-formatted with the same patterns, so a value not
     * matching dd/MM/yyyy or HH:mm:ss stops the whole list through ParseException. Each row reads
     * "Id.IdSession [date-time] ", then a newline and the operation, so id 7 in session 12 starts
     * with "7.12 [".
     */
    @Override
    public void onResponse(String response)
    { PositioningFragment h = fragment; try { JSONArray rArr = new JSONArray(response); ArrayList arrayList = new ArrayList<>(); for (int i = 0; i < rArr.length(); i++) { JSONObject lr = rArr.getJSONObject(i); String logResultId = lr.getString("Id"); Date data = (new SimpleDateFormat("dd/MM/yyyy")).parse(lr.getString("Data")); Date ora = (new SimpleDateFormat("HH:mm:ss")).parse(lr.getString("Ora")); String operazione = lr.getString("Operazione"); String session = lr.getString("IdSession"); arrayList.add(logResultId + "." + session + " [" + (new SimpleDateFormat("dd/MM/yyyy")).format( data ) + "-" + (new SimpleDateFormat("HH:mm:ss")).format( ora ) + "] \n" + operazione); } Collections.reverse( arrayList ); ArrayAdapter adapter = new ArrayAdapter(h.activity, R.layout.list_item, arrayList); h.logListView.setAdapter(adapter); } catch (JSONException | ParseException e) { e.printStackTrace(); } }
}
