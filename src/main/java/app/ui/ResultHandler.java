/*
 * Handles the string body of a Volley response in one of three ways picked by kind, casting target
 * to the fragment that sent the request. Kind 1 reads a RetValue code from a label-printing reply
 * and, together with closing, chooses the message and whether the PickingFragment calls
 * closeCollo, completeArticle or enableConfirm. Kind 2 rebuilds StockState.pendingItems from a
 * location's article list, then selects the single match, opens ShowArticoliActivity or reports an
 * empty result. Any other kind fills Selection.options from code/description rows and offers them
 * in a dialog.
 */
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

import android.content.Intent;
import android.widget.ArrayAdapter;

import com.melraren.oasispunta.ShowArticoliActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResultHandler implements Response.Listener<String> {
  /**
   * Stays false unless the three-argument constructor sets it, and all three branches read it to
   * choose their outcome.
   */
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

	  @Override
	  public void onResponse(String fileName) {
	  // The default label comes first in the source but only matches kinds other than 1 and 2.
	  // Every branch ends in return, so none falls through to the next.
	  switch(this.kind) {
	  	default:
		  	final ArticleCheckFragment cast = (ArticleCheckFragment) this.target;
		    try {
		      JSONArray jArray = new JSONArray(fileName  );

		            // The shared list is cleared before parsing, so a JSONException partway
		            // through leaves it holding only the rows read so far.
		            Selection.options.clear();

		      	      for (int i = 0; i < jArray.length(); i++)
		      	      {
		      	        JSONObject row = jArray.getJSONObject( i);
		      	        // getString throws when a key is missing, which abandons the whole
		      	        // response and shows the parse-error message below.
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
		                // Each entry reads as the normalized code, a spaced dash, and the
		                // description.
		                list.add( AppUtils.normalizeCode(c.code)+" - "+c.text);
		              }
		              // When the array is empty, no dialog is shown and nothing is reported.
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
        // The list is emptied first, so afterwards it holds only what addOrMergeMovement keeps
        // from this response.
        StockState.pendingItems.clear();

        for (int i = 0; i < jArray.length(); i++)
        {
          JSONObject row =  jArray.getJSONObject( i  )  ;

          // optString returns a default instead of throwing for a missing key, so absent fields
          // never reach the parse-error catch.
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
          // Rows with the same article and shelf share a key. For example, article A1 on shelf S2
          // gives "A1|S2".
          item.movementKey=lczArticolo+"|"+lczScaffale; // the same article at the same shelf
               
          RepositioningFragment2.addOrMergeMovement(cast3, item);


          
        }
        if (!StockState.pendingItems.isEmpty())
        {
           	// A single pending item is selected directly only when not closing. Several items, or
           	// closing, opens the article list instead.
           	if ((StockState.pendingItems.size() ==   1) && (!this.closing))
        		{
        		String lczCodLoc = ((ArticleItem) StockState.pendingItems.get(0)).code;
            String lczArticolo = ((ArticleItem) StockState.pendingItems.get(0)).articleCode.trim();

             String lczScaffale = ((ArticleItem) StockState.pendingItems.get(0)).shelfCode;
            String  lczID = ((ArticleItem) StockState.pendingItems.get(0)).locationId;

        		// During a lowering, an article whose code differs, ignoring case, from the
        		// current one is refused. Otherwise its code, shelf and location id go to
        		// selectArticle.
        		if ((StockState.currentOrEmpty().isLowering()) && (!StockState.currentOrEmpty().articleCode.equalsIgnoreCase(lczArticolo))) {
        		  AppUtils.showMessage(cast3.rootLayout, "Errore. L'Articolo scelto non \u00e8 presente in questo abbassamento. ["+lczCodLoc.trim()+"]", 0, android.R.color.holo_red_dark);
        		} else {
        		cast3.selectArticle(
        				lczCodLoc, lczScaffale, lczID);
        		}
        		}
  
                      else {
                      
                           	// Request code 3 tags this launch for the activity's result handling.
                           	// AbilitateClickPosiz is added only when an item is already selected.
                           	final Intent artIntent =  new Intent(cast3.getActivity() ,ShowArticoliActivity.class).putExtra("ModeArt",SearchResultMode.LocazionePos );
                           	if (cast3.selectedItem!=null)  artIntent.putExtra("AbilitateClickPosiz", true) ;
                            cast3.getActivity().startActivityForResult(artIntent, 
                           		 
                           		                 3 );
       	
           
            }  
                } else { if (cast3.selectedItem==null) 
                 AppUtils.showMessage(cast3.rootLayout, "Errore. Nessun Articolo presente nella locazione ["+cast3.locationInput.getText().toString()+"]", 0, android.R.color.holo_red_dark); 
                 else AppUtils.showMessage(cast3.rootLayout, "Errore. Articolo ["+cast3.selectedItem.code.trim()+"] non trovato in locazione. ["+cast3.selectedItem.notes+"]", 0, android.R.color.holo_red_dark);
                 
        	   // Reset runs only on the empty-result path. The message before it names the typed
        	   // location when nothing is selected, or the selected item's code and notes
        	   // otherwise.
        	   RepositioningFragment2.resetFields(cast3);
          }
      }
      catch (JSONException e) {
         AppUtils.showMessage(cast3.rootLayout, "Errore durante il parsing GetArtInLocazione", 0, android.R.color.holo_red_dark);
         e.printStackTrace();
      }
      return;
           case 1:
          PickingFragment pikg = (PickingFragment) this.target;
      
          final String retVal;
          final boolean retEq;
          try
          {
            JSONObject jObject = new JSONObject(fileName  );

            // A missing RetValue or RetDescr throws and takes the first catch, which re-enables
            // confirm. The RetDescr value itself is not kept.
            retVal =    jObject.getString("RetValue");
            jObject.getString("RetDescr");

            // Only the exact string "0" counts as success. "2", "3" and "4" have their own
            // branches, and any other value falls to the failure message at the end.
            retEq = retVal.equals("0"  );
          }
          catch (Exception e)
          {
            AppUtils.showMessage(pikg.rootView, "Errore durante il parsing di StampaEtichettaCollo", 0, android.R.color.holo_red_dark);

            e.printStackTrace();
            pikg.enableConfirm();  
            return;
          }

          final boolean closing = this.closing;
                  try {
            	// On success enableConfirm is not called. The flow continues with closeCollo when
            	// closing, or with completeArticle otherwise.
            	if ( retEq ) {
            		if (closing) { AppUtils.showMessage(pikg.rootView, "Etichetta Collo "+MelmetroState.selectedItem+" Inviata alla stampante.", 0, android.R.color.holo_green_dark);
            		
                 pikg.closeCollo();
            		}
                else { AppUtils.showMessage(pikg.rootView, "Etichetta Articolo: ["+pikg.currentRow.code.trim()+"] Per Lista Prelievo: ["+MelmetroState.prelMovId.trim()+"] Inviata alla stampante.", 0, android.R.color.holo_green_dark);
                
		pikg.completeArticle();
	}
                return;
            	}
              	  // With code 2, closing still calls closeCollo after the red message, and in both
              	  // modes confirm is re-enabled.
              	  if (retVal.equals("2")) {
              		  if (closing)  {	  AppUtils.showMessage(pikg.rootView, "Nessuna Etichetta Collo Da Inviare.", 0, android.R.color.holo_red_dark);
                pikg.closeCollo();
              		  }
                  else {  AppUtils.showMessage(pikg.rootView, "Caricamento Etichetta Articolo: ["+pikg.currentRow.code.trim()+"] Per Lista Prelievo: ["+MelmetroState.prelMovId.trim()+"] Fallito RET2.", 0, android.R.color.holo_red_dark);  
              
		  
	  }
                pikg.enableConfirm();          
                return;
            }
              	  
              	  
                      // Code 3 shows a green message in both modes, calls closeCollo only when
                      // closing, then re-enables confirm.
                      if (retVal.equals("3"))
                      {
                    	  AppUtils.showMessage(pikg.rootView, "Nessuna Etichetta Collo Da Stampare.", 0, android.R.color.holo_green_dark);
                          if (closing)  pikg.closeCollo();
                          pikg.enableConfirm();                    
                          return;
                      }
                      
                      
                      // Code 4 reactivates the scanner and proceeds as on success, but shows no
                      // message and does re-enable confirm.
                      if (retVal.equals("4")) {
                    	  AppUtils.setScannerActive(pikg.activity, true);		
                    	  if (closing) pikg.closeCollo();
		
		else pikg.completeArticle();
      pikg.enableConfirm();
      return;

	  }
              	  
              	  // With any unlisted RetValue, the failure message names selectedItem when
              	  // closing, or the current row and prelMovId otherwise.
              	  if (closing) { AppUtils.showMessage(pikg.rootView, "Invio Etichetta Collo "+MelmetroState.selectedItem+" alla stampante Fallito.", 0, android.R.color.holo_red_dark);
	  }
		else {  AppUtils.showMessage(pikg.rootView, "Caricamento Etichetta Articolo: ["+pikg.currentRow.code.trim()+"] Per Lista Prelievo: ["+MelmetroState.prelMovId.trim()+"] Fallito.", 0, android.R.color.holo_red_dark);
	
   }
     pikg.enableConfirm();  

          }
          catch (Exception e)
          {
            // Catches exceptions thrown by the calls in the branches above, such as trim on a null
            // field, and reports them with the same text as a parse failure.
            AppUtils.showMessage(pikg.rootView, "Errore durante il parsing di StampaEtichettaCollo", 0, android.R.color.holo_red_dark);

            e.printStackTrace();
            pikg.enableConfirm();  

          }
          return;

}
}
	/**
	 * Also sets closing, and takes its parameters in a different order from the two-argument
	 * constructor.
	 */
	public ResultHandler( Object target, boolean closing ,
		
		int kind)  {

		this.kind = kind;
		this.target = target;
		this.closing= closing;

	}


}
