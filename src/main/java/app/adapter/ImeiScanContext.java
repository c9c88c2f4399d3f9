/*
 * Has no constructor: its owner sets the fields, and activity must be set before the first
 * onCreateViewHolder because it supplies the LayoutInflater. inputMode picks the list for both
 * counting and binding, so switching it without refilling that list changes what is shown. Each
 * bind sets the code text and gives the delete button an ItemClickListener2 carrying that row's
 * string or ImeiItem.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.R;

import java.util.ArrayList;

import app.almelio.ScanType;
import app.core.ImeiItem;
import app.recycler.RecyclerAdapter;

/**
 * List of the IMEIs (inputMode Imei) or barcodes (inputMode Barcode) of the article shown in
 * ActivityAddImeiBarcode; ImeiListHandler fills the fields. Tapping a row's delete button deletes
 * the code on the server (ItemClickListener2 4 for an IMEI, 5 for a barcode).
 */
public final class ImeiScanContext extends RecyclerAdapter {
    /** The screen, used for animations and messages. */
    public ActivityAddImeiBarcode activity;
    /** The screen, used as the context of the delete requests. */
    public ActivityAddImeiBarcode activityContext;
    /** The count passed back to the list reload after a delete. */
    public int quantity;
    /**
     * Both lists start empty, so the adapter shows no rows until they are filled.
     */
    public ArrayList<String> barcodes = new ArrayList<>();
    public ArrayList<ImeiItem> imeiItems = new ArrayList<>();
    public ScanType inputMode;
    /** The article code (artCodice). */
    public String code;
    public String artLongImei;

    /**
     * Any mode other than Barcode, including null, uses the IMEI list.
     */
    public final boolean isBarcodeList() {
        return inputMode == ScanType.Barcode;
    }

    @Override
    public final int getItemCount() {
        return isBarcodeList() ? barcodes.size() : imeiItems.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ImeiRowHolder holder = (ImeiRowHolder) viewHolder;
        // Made visible on every bind because a delete hides it and holders are recycled; without
        // this a reused row could stay hidden.
        holder.detailsLayout.setVisibility(View.VISIBLE);
        if (isBarcodeList()) {
            String barcode = barcodes.get(position);
            holder.codeText.setText(barcode);
            // Kind 5 receives the barcode string; kind 4 below receives the whole ImeiItem.
            holder.rowView.setOnClickListener(new ItemClickListener2(this, holder, barcode, 5));
        } else {
            ImeiItem item = imeiItems.get(position);
            holder.codeText.setText(item.imei);
            holder.rowView.setOnClickListener(new ItemClickListener2(this, holder, item, 4));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_imei_row, parent, false);
        ImeiRowHolder holder = new ImeiRowHolder(view);
        holder.detailsLayout = (LinearLayout) view.findViewById(R.id.imei_row_layout);
        holder.codeText = (TextView) view.findViewById(R.id.imei_row_code);
        holder.rowView = view.findViewById(R.id.imei_row_delete);
        return holder;
    }
}
