/*
 * Calls one method of the callback, chosen by mode, and passes handler to the three methods that
 * take one.
 */
package libinternals;

class ListenerDispatch_callbacks {
  @Override
  public void a(final p0.j callback, final p0.l_2 handler)
  {
    switch (mode) {
      // Mode 7 calls a() and does not pass handler.
      case 7:
        callback.a();
        break;
      case 6:
        callback.f(handler);
        break;
      case 5:
        callback.c(handler);
        break;
      case 4:
        callback.d(handler);
        break;
      // Any mode not between 4 and 7 ends up calling e() with no handler.
      default:
        callback.e();
        break;
    }
  }

}
