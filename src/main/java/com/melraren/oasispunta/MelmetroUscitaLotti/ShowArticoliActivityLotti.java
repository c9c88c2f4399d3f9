/*
 * Android screen that shows the articles of the current document for one lot, reached through the
 * shared state in WindowHelper. onCreate inflates the layout and binds the views. It hides the
 * camera, the search button and the article detail, and wires the close button, the cancel image
 * and the search field to listeners. It then labels the lot from the launching intent and fills
 * the list with the document's articles.
 */
package com.melraren.oasispunta.MelmetroUscitaLotti;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.e3_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.R;

import androidx.appcompat.app.AppCompatActivity;

import helpers.WindowHelper;

import listeners.ButtonClickListener;

import app.adapter.ArticoliAdapter;

public class ShowArticoliActivityLotti extends AppCompatActivity {

    /**
     * Bound in onCreate; null until it runs.
     */
    public TextView referenceLabel;
    public Button closeButton;
    public TextInputEditText searchField;
    public ImageButton searchButton;
    public ImageButton cameraButton;
    public LinearLayout articleLayout;
    public ScrollView scrollView;
    public RecyclerView articlesList;
    public ImageView cancelImage;
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.show_articoli);
        WindowHelper.applyWindowSettings(this,true);
        referenceLabel = findViewById(R.id.txtRifListaArticoliTest);
        closeButton = findViewById(R.id.btnChiudi);
        searchField = findViewById(R.id.txtSearchArticoli);
        searchButton = findViewById(R.id.btnSearchArticolo);
        cameraButton = findViewById(R.id.btnCamera);
        articleLayout = findViewById(R.id.LayoutArticolo);
        scrollView = findViewById(R.id.scrollView2);
        articlesList = findViewById(R.id.RecycleViewArticoli);
        cancelImage = findViewById(R.id.btnCancelSceltaArticolo);
        // Vertical and not reversed, so articles appear top to bottom; the RecyclerView lays out
        // no items without a layout manager.
        articlesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Only the article list is shown; camera, search button and article detail stay hidden
        scrollView.setVisibility(ScrollView.VISIBLE);
        cameraButton.setVisibility(ImageButton.GONE);
        articleLayout.setVisibility(LinearLayout.GONE);
        searchButton.setVisibility(Button.GONE);
        // One listener class serves both buttons; the code 0 here and 1 below tell it which action
        // to take.
        closeButton.setOnClickListener(new ButtonClickListener(this, 0));
        searchField.addTextChangedListener(new e3_2(14, this));
        cancelImage.setOnClickListener(new ButtonClickListener(this, 1));
        // If the intent lacks "LottoUscita", getStringExtra returns null and the label reads
        // "Lotto: null".
        referenceLabel.setText("Lotto: "+getIntent().getStringExtra("LottoUscita"));
        // The activity is passed twice. The articles come from the document held in
        // WindowHelper.state, which must be set before this screen opens.
        ArticoliAdapter articoliAdapter = new ArticoliAdapter(this, this, WindowHelper.state.document.articoli);
        articlesList.setAdapter(articoliAdapter);
    }

}
