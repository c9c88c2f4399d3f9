/*
 * Runs one of two actions chosen by kind. With kind 1 it casts view to a TabbedActivity and keeps
 * sending CheckAbbassamenti JSON requests through AppUtils with the shared retry policy, sleeping
 * value milliseconds between sends. With any other kind it casts view to a TextView and target to
 * a Typeface, using value as the style argument.
 */
package app.ui;

import requests.JsonRequest;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melraren.oasispunta.TabbedActivity;

import app.almelio.AppUtils;

 /**
  * Runnable whose kind picks the action: 1 polls the server,
  * and any other value sets a typeface on a TextView.
  */
 public  final class ActionRunnable implements Runnable{
   public final KeyEvent.Callback view;
   public final  Object target;
   public final  int value;
   public final   int kind;

    public ActionRunnable(KeyEvent.Callback view, Object target, int value, int kind) {
      this.kind = kind;
      this.view =  view ;
      this.target = target  ;
      this.value =  value;
    }

	@Override
	public final void run() {
	  switch(this.kind){
	 	case 1:
	 		// Polls the server forever, waiting "value" milliseconds between requests
	 		for (  TabbedActivity mainActivity  = (TabbedActivity)  this.view;  ;)
	 	    {
	 	      try
	 	      {
	 	        String url = AppUtils.buildUrl(mainActivity, "/AndroidMelmetroPrelievo.svc/CheckAbbassamenti?"  );
	 	        JsonRequest request = new JsonRequest( url  , new AbbassamentiCheckCallback(this),  new AbbassamentiCheckCallback(this));

	 	        request.retryPolicy = AppUtils.retryPolicy;

	 	        AppUtils.enqueue(request , mainActivity);
	 	        // The loop has no exit condition. An InterruptedException from this sleep is
	 	        // printed like any other failure in building or enqueuing a request, and the next
	 	        // iteration starts at once.
	 	        Thread.sleep(  this.value);
	 	      }
	 	      catch (Exception e)
	 	      {
	 	        e.printStackTrace();
	 	      }
	 	    }
	 	default:
	 		((TextView) this.view).setTypeface((Typeface) this.target, this.value);
	 		return;
	 			}
			
  }

}
