/*
 * Shows the article list for a lot whose name arrives in the "LottoUscita" extra. The items come
 * from the pendingItems of the booking fragment reached through AppUtils.currentActivity. onCreate
 * binds the views and starts with the scroll area shown, while the navigation buttons and the
 * details panel are hidden. It then attaches the click and search handlers and the
 * ArticoliAdapter. The action button and the picture use the same LottiClickListener class, told
 * apart by its second argument, 0 or 1.
 */
package com.melraren.oasispunta.MelmetroUscitaLottiPrebolle;

import app.adapter.ArticoliAdapter;
import app.handlers.SearchWatcher;
import app.pelvonex.LottiClickListener;
import app.almelio.AppUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

public class ShowArticoliActivityLotti extends AppCompatActivity
{
    public Button actionButton;
    public ImageButton prevButton;
    public TextView lottoLabel;
    public RecyclerView articlesList;
    public ScrollView contentScrollView;
    public TextInputEditText searchInput;
    public ImageButton nextButton;

    public ImageView pictureView;

    public LinearLayout detailsLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(2131427516);
        AppUtils.initActivity(this);
        TextView label = (TextView)this.findViewById(2131231939);
        lottoLabel = label;
        View view = this.findViewById(2131231129);
        actionButton = (Button)view;
        view = this.findViewById(2131231954);
        searchInput = (TextInputEditText)view;
        view = this.findViewById(2131231216);
        prevButton = (ImageButton)view;
        view = this.findViewById(2131231086);
        nextButton = (ImageButton)view;
        view = this.findViewById(2131230781);
        detailsLayout = (LinearLayout)view;
        view = this.findViewById(2131231620);
        contentScrollView = (ScrollView)view;
        view = this.findViewById(2131230890);
        articlesList = (RecyclerView)view;
        view = this.findViewById(2131231124);
        pictureView = (ImageView)view;
        RecyclerView list = this.articlesList;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        this.contentScrollView.setVisibility(View.VISIBLE);
        // GONE, unlike INVISIBLE, also drops these views from the layout, so the hidden buttons
        // and panel take no space.
        this.nextButton.setVisibility(View.GONE);
        this.detailsLayout.setVisibility(View.GONE);
        this.prevButton.setVisibility(View.GONE);
        this.actionButton.setOnClickListener(new LottiClickListener(this, 0));
        // Typing in the search field is handled by SearchWatcher, built with the value 9 and this
        // activity.
        this.searchInput.addTextChangedListener(new SearchWatcher(9, this));
        this.pictureView.setOnClickListener(new LottiClickListener(this, 1));
        StringBuilder builder = (new StringBuilder()).append("Lotto: ");
        String lotto = this.getIntent().getStringExtra("LottoUscita");
        label = this.lottoLabel;
        // A missing "LottoUscita" extra gives null, which StringBuilder appends as the text
        // "null", so the label reads "Lotto: null".
        String text = builder.append(lotto).toString();
        label.setText(text);
        list = this.articlesList;
        // AppUtils.currentActivity and its bookingFragment must be non-null before this screen
        // opens, or this line throws. The adapter receives that pendingItems list itself.
        ArrayList articoli = AppUtils.currentActivity.bookingFragment.pendingItems;
        ArticoliAdapter adapter = new ArticoliAdapter(this, this, articoli);
        list.setAdapter(adapter);
    }
}
