/*
 * Shows four editable measures for the article held by the current melmetro state, taking their
 * starting values from the "Misure" string array extra. onCreate() fills the fields and writes the
 * article code and description into articleText. It then attaches one MisureClickListener to each
 * arrow button and one ArticoloKeyListener to each field. The Back key is disabled.
 */
package com.melraren.oasispunta.MelmetroCarichiLocazioni;

import app.almelio.AppUtils;
import app.handlers.StringUtils;

import app.melmetro.MisureClickListener;
import app.melmetro.ArticoloKeyListener;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;


/**
 * Activity per l'inserimento e la verifica delle misure di un articolo.
 * Permette all'utente di modificare le quattro misure ricevute prima di confermare.
 */
public class ActivityMisureArticolo extends AppCompatActivity {
    public TextInputEditText firstMeasureEdit;
    public TextInputEditText secondMeasureEdit;
    public TextInputEditText thirdMeasureEdit;
    public TextInputEditText fourthMeasureEdit;
    public ImageButton backButton;
    public ImageButton nextButton;
    public TextView articleText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427363);

        this.firstMeasureEdit = (TextInputEditText) findViewById(2131231893);
        this.secondMeasureEdit = (TextInputEditText) findViewById(2131231898);
        this.thirdMeasureEdit = (TextInputEditText) findViewById(2131231853);
        this.fourthMeasureEdit = (TextInputEditText) findViewById(2131231741);
        this.backButton = (ImageButton) findViewById(2131231160);
        this.nextButton = (ImageButton) findViewById(2131231070);
        this.articleText = (TextView) findViewById(2131231750);

        this.backButton.setOnClickListener(new MisureClickListener( this,0));
        this.nextButton.setOnClickListener(new MisureClickListener(this,1));

        // The array is read in reverse: element 0 fills the fourth field and element 3 the first.
        // The extra must therefore hold at least four strings, or these lines throw.
        this.fourthMeasureEdit.setText(getIntent().getStringArrayExtra("Misure")[0]);
        this.thirdMeasureEdit.setText(getIntent().getStringArrayExtra("Misure")[1]);
        this.secondMeasureEdit.setText(getIntent().getStringArrayExtra("Misure")[2]);
        this.firstMeasureEdit.setText(getIntent().getStringArrayExtra("Misure")[3]);
        TextView textView = this.articleText;
        StringBuilder info = new StringBuilder();
        // The article is read from the current melmetro state, so that state must already hold a
        // current article when this screen opens.
        StringUtils.appendTo(AppUtils.currentActivity.loadingFragment.currentItem.code, info, " - ");
        StringUtils.appendAndShow(info, AppUtils.currentActivity.loadingFragment.currentItem.description, textView);
        // Key listener indices 0, 1, 2 and 3 go to the first, fourth, third and second fields in
        // that order, not in field order.
        this.firstMeasureEdit.setOnKeyListener(new ArticoloKeyListener(this,0));
        this.fourthMeasureEdit.setOnKeyListener(new ArticoloKeyListener( this,1));
        this.thirdMeasureEdit.setOnKeyListener(new ArticoloKeyListener( this,2));
        this.secondMeasureEdit.setOnKeyListener(new ArticoloKeyListener( this,3));
    }

    /**
     * The empty body with no super call means the system Back key never closes this screen.
     */
    @Override
    public final void onBackPressed() {
    }
}
