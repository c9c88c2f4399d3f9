package app.ui;

import com.android.volley.Response;
import app.picking.PickingFragment;
import app.picking.MelmetroState;
import app.positioning.RepositioningFragment2;
import app.positioning.ArticleItem;
import app.positioning.StockState;
import app.almelio.ArticleCheckFragment;
import app.almelio.AppUtils;
import app.almelio.SearchResultMode;
import app.selection.Selection;
import app.selection.Option;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.melraren.oasispunta.ShowArticoliActivity;
import com.journeyapps.barcodescanner.CaptureActivity;

import h.G_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import m.m_2;
import m.w_2;
import m.x_2;

import n.j;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import N.g_2;
import N.h_2;

import b1.b_2;
import b1.c_2;

/**
 * One class serves several callbacks. Kind decides how target is cast, and closing means something
 * different for each kind.
 */
public final class ResultHandler implements Response.Listener<String> {
  public     boolean closing;
	 public final   Object target ;
	 public  int kind;

	public boolean isClosing() {
		return closing;
	}

	public ResultHandler(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	/**
	 * Kind 4 makes the hardware volume keys adjust STREAM_MUSIC. Target becomes the application
	 * context, which playSound reads resources from.
	 */
	public ResultHandler(CaptureActivity mCaptureActivity) {
		this.kind =4;
		this.closing=true;
		    mCaptureActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
	    this.target =  mCaptureActivity.getApplicationContext();

	}

	/**
	 * Kind 3 holds a heuristic, and closing becomes the result isRtlText gives when it finds no
	 * strong character.
	 */
	public ResultHandler(g_2 heuristic, boolean closing) {
		this(3, heuristic);
		this.closing = closing;
	}





	  /**
	   * The closing flag is set for the whole body, so a nested call made while the menu is
	   * closing returns at once.
	   */
	  @Override
	    public void b(m_2 menu, boolean allMenusAreClosing) {
	      if (closing) {
	        return;
	      }
	      closing = true;
	      G_2 holder =  (G_2) target ;

	      ActionMenuView m= holder.n.a.f;
	      if (m != null ) {
	        j presenter=            m.y;
	        if (presenter != null) {
	          presenter.e();
	          w_2 popup = presenter.y;
	          if (popup != null && popup.b()) {
	        	  popup.i.dismiss();
	          }
	        }
	      }
	      // 108: support action bar panel
	      holder.o.onPanelClosed(108, menu);
	      closing = false;
	    }

	    @Override
	    public boolean d(m_2 menu) {
	      ((G_2) target).o.onMenuOpened(108, menu);
	      return true;
	    }

	    
	    
	    
	    
	    /**
	     * Returns true if the first strongly directional character among the first
	     * {@code count} characters is right-to-left, false if it is left-to-right.
	     * Falls back to {@link #isClosing()} when no heuristic is set or no strong
	     * character is found.
	     *
	     * @param chars the text to analyze
	     * @param count the count of characters to analyze
	     */
	    public boolean     isRtlText(CharSequence chars, int count) {
	      // Count must be between 0 and chars.length(), inclusive.
	      if (chars == null || count < 0 || chars.length() - count < 0) {
	        throw new IllegalArgumentException();
	      }
	       g_2 algorithm = (g_2) target;
	      if (algorithm == null) {
	        return   isClosing();
	      }
	      int direction = 2;
	      // Direction 2 means no strong character has been seen yet. The loop stops at the first
	      // one, and neutral characters keep it scanning.
	      for (int i = 0; i < count && direction == 2; i++) {
	        byte directionality = Character.getDirectionality(chars.charAt(i));
	        ResultHandler defaultHeuristic = h_2.a;
	        switch (directionality) {
	          case 0:
	          case 14:
	          case 15:
	            // left-to-right
	            direction = 1;
	            break;
	          case 1:
	          case 2:
	          case 16:
	          case 17:
	            // right-to-left
	            direction = 0;
	            break;
	          default:
	            direction = 2;
	            break;
	        }
	      }
	      if (direction == 0) {
	        return true;
	      }
	      if (direction == 1) {
	        return false;
	      }
	      return isClosing();
	    }


	public void playSound() {

		final int volumeRes = 2131755010;
		MediaPlayer mp = new MediaPlayer();
		mp.setAudioAttributes(new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build());
		mp.setOnCompletionListener(new b_2());
		mp.setOnErrorListener(new c_2());
		try {
		  AssetFileDescriptor fileDescriptor = ((Context) target).getResources().openRawResourceFd(volumeRes);
		  try {
		    mp.setDataSource(
		      fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
		  } finally {
		    // The descriptor is closed right after setDataSource, whether that call succeeds or
		    // throws.
		    fileDescriptor.close();
		  }
		  // Both channels play at a tenth of the stream volume.
		  mp.setVolume(0.1f, 0.1f);
		  mp.prepare();
		  mp.start();
		} catch (IOException ioe) {
		  Log.w("d", ioe);
		  // On an IOException the player is reset and released here, so no player is left
		  // prepared.
		  mp.reset();
		  mp.release();
		}
	}



	
	  @Override
	  public void onResponse(String fileName) {
	  // Receives the response text. Kind 2 parses article locations, kind 1 parses a label print
	  // result, and any other kind parses the rti code list.
	  switch(this.kind) {
	  	default:
		  	final ArticleCheckFragment cast = (ArticleCheckFragment) this.target;
		    try {
		      JSONArray jArray = new JSONArray(fileName  );

		            // The shared option list is cleared before parsing. A JSONException partway
		            // through leaves it holding only the rows read so far.
		            Selection.options.clear();

		      	      for (int i = 0; i < jArray.length(); i++)
		      	      {
		      	        JSONObject row = jArray.getJSONObject( i);
		      	        String rtiCodice = row.getString("rtiCodice");

		      	        String rtiDescrizione = row.getString("rtiDescrizione");
		      	        
		      	        Option option = new Option();
		      	        option.code = rtiCodice;
		      	        option.text = rtiDescrizione;
		  				      Selection.options.add(option);
		      	      }

		              List<String> list = new ArrayList<String>();

		              for (Option c : (ArrayList<Option>) Selection.options)
		              {
		                list.add( AppUtils.normalizeCode(c.code)+" - "+c.text);
		              }
		              // If the array is empty, the spinner keeps its current adapter.
		              if (!list.isEmpty()) {

		            	  final ArrayAdapter	dataAdapter = new ArrayAdapter<String>(cast.mainActivity, 17367048, list);

		            	  dataAdapter.setDropDownViewResource(17367049);

		                  ArticleCheckFragment.showRaeeTypeDialog(
		                		  cast ,dataAdapter ,  this.closing   ) ;
		              }
		      	    }

		            catch (JSONException e) {
		              AppUtils.showMessage(cast.messageLayout, "Errore durante il parsing di setTipologiaRAEE.", 0, android.R.color.holo_red_dark);
		              cast.enableQuantityButtons();
		              e.printStackTrace();
		            }
		            return;
	
	  case 2:

	  final RepositioningFragment2 cast3 = (RepositioningFragment2) this.target;
      try {
        JSONArray jArray = new JSONArray(fileName  );
        // The pending list is cleared first, so it only holds what addOrMergeMovement builds from
        // this response.
        StockState.pendingItems.clear();

        for (int i = 0; i < jArray.length(); i++)
        {
          JSONObject row =  jArray.getJSONObject( i  )  ;

          // optString returns an empty string for a missing key, so only a malformed array or row
          // throws here.
          String  lczCodLoc=  row.optString("artCodLungo");
          String artDescrizione = row.optString("artDescrizione");
          row.optString("lczMagazzino");
          String lczScaffale = row.optString("lczScaffale");
          row.optString("lczConfezione");
          row.optString("lczTipoConf");
          row.optString("lczLottotes");
          row.optString("lczLottofor");
          String lczQtaDisp = row.optString("lczQtaDisp");
          String lczArticolo = row.optString("lczArticolo");
          row.optString("lczMmtId");
          row.optString("lczProvenienza");
          row.optString("lczDataScadenza");
          String  lczCliente=  row.optString("lczCliente").trim();
          row.optString("lczForPro");
          row.optString("lczFStEti");
          String  asfDescrizione=  row.optString("asfDescrizione");
          String  lczID=  row.optString("lczID");
          String claRagSoc1=  row.optString("claRagSoc1");

        	  
          
          ArticleItem item = new ArticleItem();
          item.code= lczCodLoc ;
          item.description=artDescrizione; // descrizione
          item.shelfCode = lczScaffale; // locazione
          item.quantity=lczQtaDisp; // disponibilità
          item.articleCode=lczArticolo;// codice articolo
          item.reservedFlag=lczCliente;// cliente
          item.asfDescription=asfDescrizione;
          item.locationId=lczID;
          item.reservedTo=claRagSoc1;
          item.movementKey=lczArticolo+"|"+lczScaffale; // the same article at the same shelf
               
          RepositioningFragment2.addOrMergeMovement(cast3, item);


          
        }
        if (!StockState.pendingItems.isEmpty())
        {
           	// A single match is selected directly unless closing is set. Otherwise the user
           	// chooses in ShowArticoliActivity.
           	if ((StockState.pendingItems.size() ==   1) && (!this.closing))
        		{
        		String lczCodLoc = ((ArticleItem) StockState.pendingItems.get(0)).code;
            String lczArticolo = ((ArticleItem) StockState.pendingItems.get(0)).articleCode.trim();

             String lczScaffale = ((ArticleItem) StockState.pendingItems.get(0)).shelfCode;
            String  lczID = ((ArticleItem) StockState.pendingItems.get(0)).locationId;

        		// While the current abbassamento is active, an article different from its own is
        		// rejected and nothing is selected.
        		if ((StockState.currentOrEmpty().isLowering()) && (!StockState.currentOrEmpty().articleCode.equalsIgnoreCase(lczArticolo))) {
        		  AppUtils.showMessage(cast3.rootLayout, "Errore. L'Articolo scelto non \u00e8 presente in questo abbassamento. ["+lczCodLoc.trim()+"]", 0, android.R.color.holo_red_dark);
        		} else {
        		cast3.selectArticle(
        				lczCodLoc, lczScaffale, lczID);
        		}
        		}
  
                      else {
                      
                           	// The result comes back with request code 3.
                           	final Intent artIntent =  new Intent(cast3.getActivity() ,ShowArticoliActivity.class).putExtra("ModeArt",SearchResultMode.LocazionePos );
                           	// This extra is added only when an item is already selected.
                           	if (cast3.selectedItem!=null)  artIntent.putExtra("AbilitateClickPosiz", true) ;
                            cast3.getActivity().startActivityForResult(artIntent, 
                           		 
                           		                 3 );
       	
           
            }  
                } else { if (cast3.selectedItem==null) 
                 AppUtils.showMessage(cast3.rootLayout, "Errore. Nessun Articolo presente nella locazione ["+cast3.locationInput.getText().toString()+"]", 0, android.R.color.holo_red_dark); 
                 else AppUtils.showMessage(cast3.rootLayout, "Errore. Articolo ["+cast3.selectedItem.code.trim()+"] non trovato in locazione. ["+cast3.selectedItem.notes+"]", 0, android.R.color.holo_red_dark);
                 
        	   // The location is reset only on the no-match path.
        	   RepositioningFragment2.resetFields(cast3);
          }
      }
      catch (JSONException e) {
         AppUtils.showMessage(cast3.rootLayout, "Errore durante il parsing GetArtInLocazione", 0, android.R.color.holo_red_dark);
         e.printStackTrace();
      }
      return;
           case 1:
          // Reads RetValue from a print response. "0" is success, "2", "3" and "4" are handled
          // below, and anything else is a failure.
          PickingFragment pikg = (PickingFragment) this.target;
      
          final String retVal;
          final boolean retEq;
          try
          {
            JSONObject jObject = new JSONObject(fileName  );

            retVal =    jObject.getString("RetValue");
            jObject.getString("RetDescr");

            // Only the exact string "0" counts as success, and the comparison is case-sensitive.
            retEq = retVal.equals("0"  );
          }
          catch (Exception e)
          {
            AppUtils.showMessage(pikg.rootView, "Errore durante il parsing di StampaEtichettaCollo", 0, android.R.color.holo_red_dark);

            e.printStackTrace();
            pikg.enableConfirm();  
            return;
          }

          // True selects the package label flow (openPackage), false the article label flow
          // (confirmArticle).
          final boolean closing = this.closing;
                  try {
            	// Only the success branch returns without calling enableInput.
            	if ( retEq ) {
            		if (closing) { AppUtils.showMessage(pikg.rootView, "Etichetta Collo "+MelmetroState.selectedItem+" Inviata alla stampante.", 0, android.R.color.holo_green_dark);
            		
                 pikg.closeCollo();
            		}
                else { AppUtils.showMessage(pikg.rootView, "Etichetta Articolo: ["+pikg.currentRow.code.trim()+"] Per Lista Prelievo: ["+MelmetroState.prelMovId.trim()+"] Inviata alla stampante.", 0, android.R.color.holo_green_dark);
                
		pikg.completeArticle();
	}
                return;
            	}
              	  // "2" means nothing to send. It opens the package in the package flow and
              	  // reports a failure in the article flow.
              	  if (retVal.equals("2")) {
              		  if (closing)  {	  AppUtils.showMessage(pikg.rootView, "Nessuna Etichetta Collo Da Inviare.", 0, android.R.color.holo_red_dark);
                pikg.closeCollo();
              		  }
                  else {  AppUtils.showMessage(pikg.rootView, "Caricamento Etichetta Articolo: ["+pikg.currentRow.code.trim()+"] Per Lista Prelievo: ["+MelmetroState.prelMovId.trim()+"] Fallito RET2.", 0, android.R.color.holo_red_dark);  
              
		  
	  }
                pikg.enableConfirm();          
                return;
            }
              	  
              	  
                      // "3" shows the same green message in both flows.
                      if (retVal.equals("3"))
                      {
                    	  AppUtils.showMessage(pikg.rootView, "Nessuna Etichetta Collo Da Stampare.", 0, android.R.color.holo_green_dark);
                          if (closing)  pikg.closeCollo();
                          pikg.enableConfirm();                    
                          return;
                      }
                      
                      
                      // "4" calls notifyStatus and then continues the flow just as on success, but
                      // it also re-enables input.
                      if (retVal.equals("4")) {
                    	  AppUtils.setScannerActive(pikg.activity, true);		
                    	  if (closing) pikg.closeCollo();
		
		else pikg.completeArticle();
      pikg.enableConfirm();
      return;

	  }
              	  
              	  // Any other code is reported as a failed print for the current flow.
              	  if (closing) { AppUtils.showMessage(pikg.rootView, "Invio Etichetta Collo "+MelmetroState.selectedItem+" alla stampante Fallito.", 0, android.R.color.holo_red_dark);
	  }
		else {  AppUtils.showMessage(pikg.rootView, "Caricamento Etichetta Articolo: ["+pikg.currentRow.code.trim()+"] Per Lista Prelievo: ["+MelmetroState.prelMovId.trim()+"] Fallito.", 0, android.R.color.holo_red_dark);
	
   }
     pikg.enableConfirm();  

          }
          catch (Exception e)
          {
            // Any exception thrown by the message or flow calls above also ends up here, and input
            // is re-enabled.
            AppUtils.showMessage(pikg.rootView, "Errore durante il parsing di StampaEtichettaCollo", 0, android.R.color.holo_red_dark);

            e.printStackTrace();
            pikg.enableConfirm();  

          }
          return;

}
}
	/**
	 * Sets all three fields directly. Argument order differs from the two-argument constructor.
	 */
	public ResultHandler( Object target, boolean closing ,
		
		int kind)  {

		this.kind = kind;
		this.target = target;
		this.closing= closing;

	}


}
