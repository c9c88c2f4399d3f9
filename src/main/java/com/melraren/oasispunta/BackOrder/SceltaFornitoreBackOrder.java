package com.melraren.oasispunta.BackOrder;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * DA BACKORDER: choose the supplier whose back orders are loaded.
 */
public class SceltaFornitoreBackOrder extends AppCompatActivity {
    public SceltaFornitoreBackOrder instance;
    public View rootLayout;
    public AutoCompleteTextView supplierInput;
    public ImageButton clearButton;
    public Button selectButton;
    public View progressView;
    public final ArrayList suppliers = new ArrayList();
}
