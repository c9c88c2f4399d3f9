/*
 * Static one-call wrappers over platform APIs. The channel helpers build and configure the "msg"
 * notification channel that MelmetroState registers, while setColorMode sets a Configuration's
 * color mode and clipOutRect clips a rectangle out of a canvas.
 */
package app.picking;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

public abstract class NotifyUtils {

  /**
   * Channel id "msg" must match the channel id the builder sets in MelmetroState before notifying.
   */
  public static NotificationChannel createChannel() {
    return new NotificationChannel("msg", "Abbassamento", NotificationManager.IMPORTANCE_HIGH);
  }

  /**
   * The channel helpers need API level 26, where NotificationChannel exists; the caller in
   * MelmetroState checks the SDK version first.
   */
  public static void enableLights(NotificationChannel channel) {
    channel.enableLights(true);
  }

  public static void setColorMode(Configuration config, int mode) {
    config.colorMode = mode;
  }

  public static void clipOutRect(Canvas canvas, RectF rect) {
    canvas.clipOutRect(rect);
  }

  public static void setWhiteLightColor(NotificationChannel channel) {
    channel.setLightColor(Color.WHITE);
  }

  public static void applyVibration(NotificationChannel channel) {
    channel.enableVibration(true);
  }
}
