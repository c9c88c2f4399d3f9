/*
 * Handles two kinds of clicks on CaricoAdapter rows, and the constructor's argument order picks
 * the kind. The item-first order gives kind 0, which toggles an ArticleGroup's checked flag and
 * its check layout. The holder-first order gives kind 1, which fades the row in and passes the
 * group's code to CaricoAdapter.requestLabel.
 */
package app.adapter;

import app.core.AppConfig;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.SceltaCaricoActivity;

import java.util.Iterator;

import app.selection.ArticleGroup;
import app.almelio.AppUtils;

public final class CheckToggleListener implements View.OnClickListener {
   public final int kind;
   public final CaricoAdapter adapter;
   public final ArticleGroup item;
   public final CaricoHolder holder;

   public CheckToggleListener(CaricoAdapter adapter, ArticleGroup item, CaricoHolder holder) {
      super();
      this.kind = 0;
      this.adapter = adapter;
      this.item = item;
      this.holder = holder;
   }

   public CheckToggleListener(CaricoAdapter adapter, CaricoHolder holder, ArticleGroup item) {
      super();
      this.kind = 1;
      this.adapter = adapter;
      this.holder = holder;
      this.item = item;
   }

   @Override
   public final void onClick(View v) {
      ArticleGroup item = this.item;
      CaricoAdapter adapter = this.adapter;
      CaricoHolder holder = this.holder;
      switch(this.kind) {
      case 0:
         // only one group may be checked when multiple selection is disabled
         if(!item.checked && AppConfig.getConfig("XSPUORCA").equals("1")) {
            // Any group already checked blocks the new check and shows a red message on the host's
            // anchor view. Because item is unchecked at this point, any match is another group.
            // Unchecking is never blocked.
            Iterator iterator = adapter.groups.iterator();

            while(iterator.hasNext()) {
               ArticleGroup other = (ArticleGroup)iterator.next();
               if(other.checked) {
                  String message = "Melmetro Movimenti Multipla non consentita.";
                  AppUtils.showMessage(((SceltaCaricoActivity)adapter.host).anchorView, message, 0, android.R.color.holo_red_dark);
                  return;
               }
            }
         }

         // The flag and the layout visibility flip together, so the row shows the new state.
         if(item.checked) {
            item.checked = false;
            holder.checkLayout.setVisibility(View.GONE);
         } else {
            item.checked = true;
            holder.checkLayout.setVisibility(View.VISIBLE);
         }

         // The click animation plays on the clicked view after either change.
         Animation checkAnim = AnimationUtils.loadAnimation(adapter.context, 2130771992);
         v.startAnimation(checkAnim);
         break;
      default:
         View rowView = holder.rowView;
         Context context = adapter.context;
         Animation rowAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
         rowView.startAnimation(rowAnim);
         CaricoAdapter.requestLabel(adapter, item.code);
      }

   }
}
