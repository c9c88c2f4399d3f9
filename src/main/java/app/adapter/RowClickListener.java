/*
 * Serves two click roles, picked by the constructor. Mode 0 handles a CarichiAdapter row. Outside
 * carichi mode it returns the item's id to the host and finishes it. With multi-pick on it toggles
 * a check. Otherwise it marks the item, refreshes the list and confirms the selection. Mode 1
 * resolves an onClick method name by reflection. On the first click it walks the view's context
 * chain for a public method taking a View, then caches the Method in payload and its context in
 * target, so later clicks invoke the cache directly.
 */
package app.adapter;

import app.core.AppConfig;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import app.melmetro.AppState;
import app.melmetro.CaricoItem;
import app.handlers.StringUtils;

public final class RowClickListener implements View.OnClickListener {
   /**
    * Set to 0 by the row constructor and to 1 by the reflective one; onClick switches on it.
    */
   public final int mode;
   /**
    * In mode 1, target and payload start null and are set once the method is found, which lets
    * later clicks skip the search.
    */
   public Object target;
   public final Object view;
   public final Object data;
   public Object payload;

   public RowClickListener(CarichiAdapter adapter, LoadRowHolder holder, CaricoItem item, ArrayList<String> allowedList) {
      super();
      this.mode = 0;
      this.target = adapter;
      this.view = holder;
      this.data = item;
      this.payload = allowedList;
   }

   public RowClickListener(View view, String methodName) {
      super();
      this.mode = 1;
      this.view = view;
      this.data = methodName;
   }

   @Override
   public final void onClick(View view) {
      Object data = this.data;
      Object viewRef = this.view;
      switch(this.mode) {
      case 0: {
         CarichiAdapter adapter = (CarichiAdapter)this.target;
         boolean spesaMode = adapter.isCarichiMode();
         CaricoItem item = (CaricoItem)data;
         LoadRowHolder holder = (LoadRowHolder)viewRef;
         View rowView = holder.itemView;
         if(!spesaMode) {
            Animation fadeIn = AnimationUtils.loadAnimation(adapter.context, android.R.anim.fade_in);
            rowView.startAnimation(fadeIn);
            // The id goes onto the host's own intent under MovIDCarico, and that intent is
            // returned with result -1 (Activity.RESULT_OK) before the host finishes.
            adapter.host.getIntent().putExtra("MovIDCarico", item.id);
            Activity host = adapter.host;
            host.setResult(-1, host.getIntent());
            adapter.host.finish();
         } else if(AppConfig.getConfig("XSPUMULT").equals("1") && !((ArrayList)this.payload).contains(AppState.searchText)) {
            Animation checkAnim = AnimationUtils.loadAnimation(adapter.context, 2130771992);
            rowView.startAnimation(checkAnim);
            if(adapter.multiMode) {
               boolean multiSelected = item.multiSelected;
               // The old value is read first, then multiSelected is cleared on every item in
               // AppState.chosenItems, so the toggle still works when this item is in that list. A
               // full refresh follows to redraw rows whose flag was cleared.
               Iterator iterator = AppState.chosenItems.iterator();

               while(iterator.hasNext()) {
                  CaricoItem other = (CaricoItem)iterator.next();
                  other.multiSelected = false;
               }

               item.multiSelected = !multiSelected;
               if(!multiSelected) {
                  holder.checkIcon.setVisibility(View.VISIBLE);
               } else {
                  holder.checkIcon.setVisibility(View.GONE);
               }

               adapter.notifyDataSetChanged();
            } else {
               // A single toggle changes only this row's flag and this holder's icon.
               boolean selected = item.selected;
               item.selected = !selected;
               if(!selected) {
                  holder.checkIcon.setVisibility(View.VISIBLE);
               } else {
                  holder.checkIcon.setVisibility(View.GONE);
               }
            }
         } else {
            Animation fadeIn = AnimationUtils.loadAnimation(adapter.context, android.R.anim.fade_in);
            rowView.startAnimation(fadeIn);
            // The item records the causale's partyType before it is marked and before
            // confirmSelection runs.
            item.kind = adapter.selectionActivity.findExactCausale().partyType;
            if(adapter.multiMode) {
               Iterator iterator = AppState.chosenItems.iterator();

               while(iterator.hasNext()) {
                  CaricoItem other = (CaricoItem)iterator.next();
                  other.multiSelected = false;
               }

               item.multiSelected = true;
            } else {
               item.selected = true;
            }

            adapter.notifyDataSetChanged();
            adapter.selectionActivity.confirmSelection();
         }

         return;
      }
      default:
         if((Method)this.payload == null) {
            View clicked = (View)this.view;
            Context ctxCursor = clicked.getContext();

            // walk up the context chain until a context declaring the method is found
            while(true) {
               String methodName = (String)data;
               if(ctxCursor == null) {
                  int id = clicked.getId();
                  String idText;
                  // A view id of -1 (View.NO_ID) leaves the id out of the message.
                  if(id == -1) {
                     idText = "";
                  } else {
                     idText = " with id '" + clicked.getContext().getResources().getResourceEntryName(id) + "'";
                  }

                  throw new IllegalStateException(StringUtils.buildPrefix("Could not find method ", methodName, "(View) in a parent or ancestor Context for android:onClick attribute defined on view ").append(clicked.getClass()).append(idText).toString());
               }

               try {
                  // Restricted contexts are skipped, and a NoSuchMethodException just moves the
                  // search to the next context.
                  if(!ctxCursor.isRestricted()) {
                     Method method = ctxCursor.getClass().getMethod(methodName, View.class);
                     if(method != null) {
                        this.payload = method;
                        this.target = ctxCursor;
                        break;
                     }
                  }
               } catch (NoSuchMethodException ignored) {
               }

               // Only a ContextWrapper has a base context; any other context ends the walk and
               // leads to the exception above.
               if(ctxCursor instanceof ContextWrapper) {
                  ctxCursor = ((ContextWrapper)ctxCursor).getBaseContext();
               } else {
                  ctxCursor = null;
               }
            }
         }

         // Reflection failures are rethrown as IllegalStateException with the cause attached.
         try {
            ((Method)this.payload).invoke((Context)this.target, view);
         } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not execute non-public method for android:onClick", e);
         } catch (InvocationTargetException e) {
            throw new IllegalStateException("Could not execute method for android:onClick", e);
         }
      }

   }
}
