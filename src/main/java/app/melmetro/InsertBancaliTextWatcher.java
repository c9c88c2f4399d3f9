/*
 * Normalizes InsertBancaliActivity fields after each edit, by mode. Mode 0 parses weightEdit as a
 * non-negative decimal and rewrites it in AppConfig's format. Mode 1 shows searchIcon only while
 * the text is non-empty. Other modes keep quantityEdit an integer of at least 1.
 */
package app.melmetro;

import app.core.AppConfig;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;


import com.melraren.oasispunta.MelmetroCarichiLocazioni.InsertBancaliActivity;

@SuppressWarnings("unused")
// mode 0: quantityEdit decimale >= 0 (altrimenti 1), 1: visibilità searchIcon, altro: quantityEdit intera >= 1 (altrimenti 1)
public final class InsertBancaliTextWatcher
  implements TextWatcher
{

  public final int mode;
  public final InsertBancaliActivity owner;

  public InsertBancaliTextWatcher(final InsertBancaliActivity activity, final int mode)
  {
    this.mode = mode;
    owner = activity;
  }

  @Override
  public final void beforeTextChanged(final CharSequence text, final int start, final int count, final int after)
  {
  }

  @Override
  public final void onTextChanged(final CharSequence text, final int start, final int before, final int count)
  {
  }

  @Override
  public final void afterTextChanged(final Editable editable)
  {
    switch (mode) {
      case 0:
        try {
          double d = Double.parseDouble(editable.toString());
          if (d < 0) throw new Exception();
          String result = AppConfig.formatAmount(d);

          // setText fires afterTextChanged again, so the text is rewritten only when it differs
          // from its formatted form. The second pass then finds them equal and stops.
          if (!result.equals(editable.toString())) {
            owner.weightEdit.setText(result);
          }
        }
        catch (Exception e) {
          owner.weightEdit.setText(AppConfig.formatAmount(1.0));
          owner.weightEdit.selectAll();
        }
        break;
      case 1:
        if (TextUtils.isEmpty(editable.toString())) {
          owner.searchIcon.setVisibility(View.GONE);
        } else {
          owner.searchIcon.setVisibility(View.VISIBLE);
        }
        break;
      default:
        try {
          int n = Integer.parseInt(editable.toString());
          if (n < 1) throw new Exception();
          String result = String.valueOf(n);

          // For example, "007" parses to 7 and is rewritten as "7", while "0" or "-2" reset to
          // "1".
          if (!result.equals(editable.toString())) {
            owner.quantityEdit.setText(result);
          }
        }
        catch (Exception e) {
          owner.quantityEdit.setText("1");
          owner.quantityEdit.selectAll();
        }
        break;
    }
  }
}
