/*
 * Holds static state shared by the picking screens: the current pick movement, abbassamento mode
 * and the selected package item, the printer choice strings, and pending and cached lists. It also
 * keeps a small key-value store over keyValueList and shows the alert screen and system
 * notification announcing pending abbassamenti. The class is abstract and has only static members,
 * so every screen reads and writes the same fields directly, and values last until something
 * overwrites them.
 */
package app.picking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RelativeLayout;

import app.core.CausaleEntry;
import androidx.core.app.NotificationCompat;
import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.Posizionamento.MessageAlert;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;

public abstract class MelmetroState {
  public static boolean isAlertShown;
  public static Thread alertThread = null;
  public static MessageAlert alertActivity = null;
  public static final ArrayList keyValueList = new ArrayList();
  public static final String previousBolleKey = "PreviousStampanteBolle";
  public static final String previousEtichetteKey = "PreviousStampanteEtichette";
  public static final String noPrinterMessage = "Nessuna Stampante Presente";
  public static final String printerSelectPrompt = "Selez. Stampante";
  /**
   * Both printer fields start with the same text as printerSelectPrompt.
   */
  public static String printerSelection = "Selez. Stampante";
  public static String printerName = "Selez. Stampante";
  public static String firstItem;
  public static final ArrayList items = new ArrayList();
  public static boolean isEtichette;
  public static boolean isBolle;
  public static final String codiceVettoreKey = "CodiceVettore";
  public static PickMovement prelievo;
  public static RelativeLayout rootLayout;
  public static ActivityAddImeiBarcode imeiActivity;
  public static String prelMovId;
  public static String selectedItem;
  public static String pendingValue = "";
  public static final ArrayList<ListSelection> cachedItems = new ArrayList<>();
  public static boolean isAbbassamentoMode;
  public static boolean isUpdating = false;
  public static final ArrayList pendingList = new ArrayList();
  public static String currentItem = "";
  public static String previousItem;
  public static final ArrayList<String> pendingItems = new ArrayList<>();
  public static boolean isProcessing = false;
  /** State of the operator switch of the list screen (operator taken from the login). */
  public static boolean flagQ;
  /** Set once the lot screen was opened for the current article; TabbedActivity clears it. */
  public static boolean lotsOpened;
  /** The article is bound to a specific list row. */
  public static boolean rowSelected;
  /** Sent as AnchePrelievo when the list is saved. */
  public static boolean pickFromReservation;
  /** Anchor for messages of the picking form while another screen is on top; null = the form. */
  public static android.view.View messageView;
  public static boolean compactLayout;
  public static boolean showShelfLocation;
  /** Status given to an article searched from a check row (never set in this code). */
  public static String defaultStatus;

  public static String getValue(String key) {
    // keyValueList is raw, so it must hold only CausaleEntry objects, or the cast here fails.
    // Lookup scans linearly for the first equal key, and a missing key returns "", the same as a
    // stored empty value.
    for (CausaleEntry entry : (ArrayList<CausaleEntry>) keyValueList) {
      if (entry.key.equals(key)) {
        return entry.value;
      }
    }
    return "";
  }

  /**
   * Overwrites the value of the first entry with this key or, if there is none, appends a new
   * entry, so setValue never adds a second entry for a key.
   */
  public static void setValue(String key, String value) {
    for (CausaleEntry entry : (ArrayList<CausaleEntry>) keyValueList) {
      if (entry.key.equals(key)) {
        entry.value = value;
        return;
      }
    }
    keyValueList.add(new CausaleEntry(key, value));
  }

  public static void showAbbassamentoNotification(TabbedActivity parent, TabbedActivity context) {
    Intent notifIntent;
    NotificationManager notifManager;
    PendingIntent pendingIntent;
    // Any MessageAlert that is still open is finished before a new one starts.
    if (alertActivity != null) {
      alertActivity.finish();
    }

    // The same intent is started now through context and also becomes the notification's content
    // intent, which is built from parent.
    notifIntent = new Intent(parent, MessageAlert.class);
    notifIntent.putExtra("MEX", "Attenzione, ci sono abbassamenti da effettuare!");
    notifIntent.addFlags(67108864);
    notifIntent.addFlags(268435456);
    context.startActivity(notifIntent);

    notifManager = (NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE);
    pendingIntent = PendingIntent.getActivity(parent, 0, notifIntent, PendingIntent.FLAG_IMMUTABLE);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(parent, "msg")
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(2131165495)
            .setLargeIcon(BitmapFactory.decodeResource(parent.getResources(), 2131165495))
            .setContentTitle("Oasi Melmetro")
            .setContentText("Attenzione, ci sono abbassamenti da effettuare!")
            .setDefaults(5)
            .setContentIntent(pendingIntent)
            .setSubText("");
    // On Android 8.0 and later, the "msg" channel is given lights, a white light colour and
    // vibration, then registered before notifying, because the builder posts to that channel id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = NotifyUtils.createChannel();
      NotifyUtils.enableLights(channel);
      NotifyUtils.setWhiteLightColor(channel);
      NotifyUtils.applyVibration(channel);
      notifManager.createNotificationChannel(channel);
    }
    // The notification id is fixed at 1, so each call replaces the previous abbassamento
    // notification.
    notifManager.notify(1, builder.build());
  }
}
