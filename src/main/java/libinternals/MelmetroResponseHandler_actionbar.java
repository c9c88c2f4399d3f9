/*
 * Three callbacks on an ActionBarContextView held in target share one paused flag. c() runs the
 * view's start step, b() marks the run as stopped, and a() applies the end step only if no stop
 * came after the last start.
 */
package libinternals;

import androidx.appcompat.widget.ActionBarContextView;


class MelmetroResponseHandler_actionbar {
    @Override
    public void a() {
        // Once b() has set paused, the end step is skipped, so a cancelled run does not clear k or
        // apply requestType.
        if (!this.paused) {
            ActionBarContextView view = (ActionBarContextView) target;
            view.k = null;
            ActionBarContextView.b(view, this.requestType);
        }
    }

    @Override
    public void b() {
        // Nothing is undone here; the flag only blocks the next a().
        this.paused = true;
    }

    @Override
    public void c() {
        // paused is reset after the start call so a later a() runs unless b() intervenes again.
        ActionBarContextView.a((ActionBarContextView) target);
        this.paused = false;
    }


    // Animation listener for an ActionBarContextView.
    public MelmetroResponseHandler(ActionBarContextView target) {
        // Mode 2 takes neither of m()'s mode-0 paths, and requestType is left at its default of 0.
        this.mode = 2;

        this.target = target;
        this.paused = false;
    }
}
