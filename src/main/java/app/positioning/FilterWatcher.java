/*
 * Reacts to edits in the four inputs of RepositioningFragment2, with all work done after a change.
 * The lot, article and location branches check their field with AppUtils.checkInput and show a
 * search icon only while text is present. The article branch splits a leading quantity off a
 * "quantity*code" entry, and the quantity branch keeps a numeric value mirrored into the selected
 * item. The kind number fixed at construction picks which branch runs.
 */
package app.positioning;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import app.almelio.AppUtils;

public final class FilterWatcher implements TextWatcher {
        /**
         * 0 is lot, 1 article, 2 quantity, and any other value location, as read in
         * afterTextChanged.
         */
        public final int kind;
        public final RepositioningFragment2 owner;

        public FilterWatcher(RepositioningFragment2 owner, int kind) {
            this.kind = kind;
            this.owner = owner;
        }

        private void beforeLotChanged(int i, int i2, int i3, CharSequence s) {

        }

        private void beforeArticleChanged(int i, int i2, int i3, CharSequence s) {

        }

        private void beforeQuantityChanged(int i, int i2, int i3, CharSequence s) {

        }

        private void beforeLocationChanged(int i, int i2, int i3, CharSequence s) {

        }

        private void onLotChanged(int i, int i2, int i3, CharSequence s) {

        }

        private void onArticleChanged(int i, int i2, int i3, CharSequence s) {

        }

        private void onQuantityChanged(int i, int i2, int i3, CharSequence s) {

        }

        private void onLocationChanged(int i, int i2, int i3, CharSequence s) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch(this.kind) {
                case 0:
                    RepositioningFragment2 owner = this.owner;
                    AppUtils.checkInput(owner.lotInput);
                    // Empty text hides the icon and any text shows it, so the search image appears
                    // only when there is something to search.
                    if (TextUtils.isEmpty(s.toString())) {
                        owner.imgSearchLocation.setVisibility(View.GONE);
                    } else {
                        owner.imgSearchLocation.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    String code = s.toString();
                    // a "quantity*code" input moves the quantity into its own field
                    if (code.contains("*")) {
                        // Only the text before the first asterisk is tested: "4*ABC123" puts 4 in
                        // the quantity field and empties the article field, while "x*ABC" fails
                        // isNumeric and is left as typed.
                        String qty = code.substring(0, code.indexOf("*"));
                        if (AppUtils.isNumeric(qty)) {
                            RepositioningFragment2 o = this.owner;
                            o.quantityInput.setText(qty);
                            o.articleInput.setText("");
                            o.articleInput.requestFocus();
                        }
                    }

                    RepositioningFragment2 o = this.owner;
                    AppUtils.checkInput(o.articleInput);
                    if (!TextUtils.isEmpty(code)) {
                        o.imgSearchLot.setVisibility(View.VISIBLE);
                    } else {
                        o.imgSearchLot.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // A numeric entry is stored as text on the selected item, if there is one;
                    // with no item selected it stays only in the field.
                    if (!TextUtils.isEmpty(s.toString()) && AppUtils.isNumeric(s.toString())) {
                        ArticleItem2 item = this.owner.selectedItem;
                        if (item != null) {
                            item.quantity = s.toString();
                        }
                    } else {
                        RepositioningFragment2 o2 = this.owner;
                        // Empty or non-numeric text is replaced by "1" and selected, so the next
                        // keystroke overwrites it; this keeps the text parseable for the increment
                        // and decrement buttons in ActionClickListener.
                        o2.quantityInput.setText("1");
                        o2.quantityInput.selectAll();
                    }
                    break;
                default:
                    RepositioningFragment2 owner2 = this.owner;
                    AppUtils.checkInput(owner2.locationInput);
                    if (TextUtils.isEmpty(s.toString())) {
                        owner2.imgSearchArticle.setVisibility(View.GONE);
                    } else {
                        owner2.imgSearchArticle.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        /**
         * No kind does anything before or during a change; all handling is in afterTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            switch(this.kind) {
                case 1:
                case 2:
                case 3:
                case 0:

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch(this.kind) {
                case 1:
                case 2:
                case 3:
                case 0:

            }
        }
    }
