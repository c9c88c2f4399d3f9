/*
 * Builds one notification for the "msg" channel and posts it through notifManager. The builder and
 * its Notification are set up first. On Android O and later a channel is then configured with
 * NotifyUtils and registered. Both paths set the same icon, large icon, title, text and
 * pendingIntent before notify, and parent supplies the resources the icon bitmap is decoded from.
 */
package libinternals;

import E.l_2;

// NotificationCompat.Builder internals that R8 inlined into MelmetroState (replaced there by the
// real builder); kept out of the build.
class MelmetroState_notification {
  void notifyAbbassamenti() {
    // Builder state set up field by field for the "msg" channel.
    l_2 builder = new l_2();
    // The builder's lists and notification must exist before the setters below run, which write
    // into them.
    builder.b = new ArrayList<>();
    builder.c = new ArrayList<>();
    builder.d = new ArrayList<>();
    builder.j = true;
    Notification notif = new Notification();
    builder.n = notif;
    builder.a = parent;
    builder.l = "msg";
    notif.when = System.currentTimeMillis();
    // -1 is AudioManager.USE_DEFAULT_STREAM_TYPE, the Notification default.
    notif.audioStreamType = -1;
    builder.o = new ArrayList<>();
    builder.m = true;

    NotificationChannel channel;

    // Channels exist only from Android O; older versions post without creating one, otherwise both
    // paths are identical.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      channel = NotifyUtils.createChannel();
      NotifyUtils.enableLights(channel);
      NotifyUtils.setWhiteLightColor(channel);
      NotifyUtils.applyVibration(channel);

      // The channel is created before notify so notifications on "msg" have a channel to post to.
      notifManager.createNotificationChannel(channel);

      // 16 is Notification.FLAG_AUTO_CANCEL, so the notification is removed when the user taps it.
      builder.n.flags |= 16;
      builder.c(-1);
      notif.when = System.currentTimeMillis();
      notif.icon = 2131165495;
      // The same resource id serves as the small icon and, decoded to a bitmap, as the large icon.
      builder.d(BitmapFactory.decodeResource(parent.getResources(), 2131165495));
      builder.e = l_2.b("Oasi Melmetro");
      builder.f = l_2.b("Attenzione, ci sono abbassamenti da effettuare!");
      // This second call replaces the -1 passed to builder.c a few steps earlier.
      builder.c(5);
      builder.g = pendingIntent;
      builder.i = l_2.b("");

      // The same id 1 is used on both paths, so repeated calls update one notification instead of
      // stacking.
      notifManager.notify(1, builder.a());
    } else {
      // Any change to these builder steps must be repeated in the branch above to keep both paths
      // alike.
      builder.n.flags |= 16;
      builder.c(-1);
      notif.when = System.currentTimeMillis();
      notif.icon = 2131165495;
      builder.d(BitmapFactory.decodeResource(parent.getResources(), 2131165495));
      builder.e = l_2.b("Oasi Melmetro");
      builder.f = l_2.b("Attenzione, ci sono abbassamenti da effettuare!");
      builder.c(5);
      builder.g = pendingIntent;
      builder.i = l_2.b("");

      notifManager.notify(1, builder.a());
    }
  }
}
