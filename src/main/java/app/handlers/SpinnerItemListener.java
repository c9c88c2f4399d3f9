/*
 * Handles spinner selections for four different owners through one listener, with kind choosing
 * how target is cast and which fields are updated. Kinds 0 to 2 each set a single value: a
 * destination prefix, a report type or a printer name. Any other kind treats target as a
 * MainActivity. It then rebuilds the warehouse spinner for the chosen company, restores the saved
 * warehouse, and requests server parameters. A kind paired with the wrong target type fails at the
 * cast with ClassCastException.
 */
package app.handlers;

import requests.JsonRequest;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.model.ArticleChoice;
import app.almelio.AppUtils;
import app.almelio.ServerCallback;
import app.transfer.AppState;
import app.transfer.TransferFragment2;

import com.melraren.oasispunta.MainActivity;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.MelmetroVettori.SegnalaActivity;

import java.util.ArrayList;



/**
 * One instance is built per spinner, with the owning screen passed as target.
 */
public final class SpinnerItemListener implements AdapterView
    .OnItemSelectedListener
{

    public final Object target;
    public final int kind; // selects which owner type target is

    public SpinnerItemListener(final int kind, final Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override public void onItemSelected(final AdapterView<?> adapterView,
                                         final View view, final int i,
                                         final long l)
    {
        switch(kind)
        {
            case 0:
            {
                // Keeps only the first three characters of the chosen item. For example "ABC -
                // Store" gives "ABC". Shorter text throws StringIndexOutOfBoundsException, and
                // Registry.selectedDestination must already exist.
                final String prefix = ((CausaleHeaderFragment)target)
                    .destinationSpinner.getItemAtPosition(i).toString()
                    .substring(0, 3);
                Registry.selectedDestination.destination = prefix;
                return;
            }
            case 1:
            {
                final SegnalaActivity activity = (SegnalaActivity)target;
                activity.selectedType =
                    (String)activity.spinner.getItemAtPosition(i);
                // "ALTRO" shows the free-text input. Any other type clears that input and becomes
                // the message itself.
                if(activity.selectedType.equals("ALTRO"))
                {
                    activity.inputLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    activity.inputField.setText("");
                    activity.message = activity.selectedType;
                    activity.inputLayout.setVisibility(View.GONE);
                }
                return;
            }
            case 2:
            {
                // Reads the spinner's current selection instead of the position argument i.
                AppState.selectedPrinter =
                    ((TransferFragment2)target).printerSpinner
                    .getSelectedItem().toString();
                return;
            }
        }

        // Any kind other than 0 to 2 falls through to here, and target must then be a
        // MainActivity.
        final MainActivity activity = (MainActivity)target;
        final String text = (String)activity.companySpinner.getItemAtPosition(i);
        final ArrayList<String> displayList = new ArrayList<>();
        // Collects the warehouse name of every company entry whose name matches the chosen text,
        // keeping duplicates. Example: entries (A,W1), (A,W2), (B,W3) with A chosen give [W1, W2].
        for(final ArticleChoice choice :
            (ArrayList<ArticleChoice>)AppUtils.companies)
        {
            if(choice.name.equals(text))
            {
                displayList.add(choice.warehouseName);
            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity.hostActivity,
            android.R.layout.simple_spinner_item,
            displayList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.warehouseSpinner.setAdapter(dataAdapter);
        // Called after the new adapter is set and before the saved warehouse and company are read
        // back below.
        activity.saveSelectedCompany();
        final String warehouse = activity.getSharedPreferences(activity
            .getString(R.string.sp_name), 0).getString
            ("Magazzino", "");
        final String companyName = activity.getSharedPreferences(activity
            .getString(R.string.sp_name), 0).getString(
            "DbAzienda", "");
        // Restoring runs only when a warehouse code is saved. For each entry matching both the
        // code and the company database, the adapter is searched for that entry's name, and a
        // later match overrides an earlier selection.
        if(!TextUtils.isEmpty(warehouse))
        {
            for(final ArticleChoice choice2 :
                (ArrayList<ArticleChoice>)AppUtils.companies)
            {
                if(choice2.warehouseCode.equals(warehouse) &&
                    choice2.companyDb.equals(companyName))
                {
                    int index = -1;
                    for(int j = 0; j < activity.warehouseSpinner.getAdapter().getCount
                        (); ++j)
                    {
                        if(activity.warehouseSpinner.getAdapter().getItem(j).toString()
                            .equals(choice2.warehouseName))
                        {
                            index = j;
                            break;
                        }
                    }
                    if(index > -1)
                    {
                        activity.warehouseSpinner.setSelection(index);
                    }
                }
            }
        }
        // The parameters request is sent on every company selection, whether or not a warehouse
        // was restored.
        String endPoint = AppUtils.buildUrl(activity,
            "/AndroidMelmetro.svc/GetParametri?");
        final JsonRequest request = new JsonRequest(endPoint, new
            ServerCallback(activity, 5), new ServerCallback(activity, 6));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, activity);
    }

    /**
     * Nothing is done when the selection is cleared.
     */
    @Override public void onNothingSelected(final AdapterView<?> adapterView)
    {

    }

}
