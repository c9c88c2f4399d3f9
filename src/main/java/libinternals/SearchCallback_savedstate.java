/*
 * Drives the attach, restore and save steps of a saved-state registry for one owner, whose
 * lifecycle is read through ownerData.d(). performAttach2 adds two lifecycle observers and then
 * sets both attach flags. performRestore2 attaches on demand and keeps the nested bundle from the
 * incoming bundle in registryData.e. performSave writes that kept bundle, plus each registered
 * provider's current bundle, back under the same key. The constructor puts the owner in extra and
 * a new l0.d_2 in target, and all three methods cast them back.
 */
package libinternals;

import android.os.Bundle;
import java.util.Map;

class SearchCallback_savedstate {
    /**
     * Must run while the owner lifecycle is still INITIALIZED and only once; a second call throws
     * through the registryData.a check.
     */
    public void performAttach2() {
        // The variable holds the first error text and is reused for the second one further down.
        String message = "Restarter must be created only during owner's initialization stage";

        l0.e ownerData = (l0.e) this.extra;
        androidx.lifecycle.t_2 ownerLifecycle = ownerData.d();
        // The state is checked before anything is registered, so a rejected call adds no observer.
        if (ownerLifecycle.c != androidx.lifecycle.m_2.INITIALIZED) {
            throw new IllegalStateException(message);
        } else {
            l0.a_2 ownerRestarter = new l0.a_2(0, ownerData);
            // This observer is added before the registryData.a check, so a call that throws there
            // has already registered it.
            ownerLifecycle.a(ownerRestarter);
            l0.d_2 registryData = (l0.d_2) this.target;
            if (registryData.a) {
                message = "SavedStateRegistry was already attached.";
                throw new IllegalStateException(message.toString());
            } else {
                b.e ownerEventHelper = new b.e(2, registryData);
                ownerLifecycle.a(ownerEventHelper);
                // Both flags are set only after both observers were added; if anything before this
                // throws, a retry is still possible.
                registryData.a = true;
                this.flag = true;
            }
        }
    }

    /**
     * Attaches first when needed. Must run before the owner reaches STARTED and at most once per
     * registry.
     */
    public void performRestore2(Bundle bundle) {
        String message = null;

        // On the first restore this attach can throw the initialization-stage error before the
        // STARTED check below is reached.
        if (!this.flag) {
            this.performAttach2();
        }

        l0.e ownerData = (l0.e) this.extra;
        androidx.lifecycle.t_2 ownerLifecycle = ownerData.d();
        // Using compareTo means STARTED and every state ordered after it are rejected, not just
        // STARTED itself.
        if (ownerLifecycle.c.compareTo(androidx.lifecycle.m_2.STARTED) >= 0) {
            throw new IllegalStateException("performRestore cannot be called when owner is ".concat(String.valueOf(ownerLifecycle.c)).toString());
        } else {
            l0.d_2 registryData = (l0.d_2) this.target;
            // After a successful attach above, registryData.a is true, so this check throws only
            // when flag was already true and registryData.a is not.
            if (!registryData.a) {
                message = "You must call performAttach() before calling performRestore(Bundle).";
                throw new IllegalStateException(message.toString());
            } else if (registryData.b) {
                message = "SavedStateRegistry was already restored.";
                throw new IllegalStateException(message.toString());
            } else {
                // A null bundle or a missing key stores null but still marks the registry
                // restored, so a later call throws.
                Bundle restored = null;
                if (bundle != null) {
                    // The key is the same one performSave writes under, so a saved bundle
                    // round-trips through here.
                    restored = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
                }

                registryData.e = restored;
                registryData.b = true;
            }
        }
    }

    /**
     * Restored entries go in first and each provider's fresh state goes in after, so a provider
     * with the same key replaces the restored value. If both sets are empty, no key is written to
     * outBundle.
     */
    public void performSave(Bundle outBundle) {
        l0.d_2 registry = (l0.d_2) this.target;

        Bundle bundle = new Bundle();
        // This is whatever performRestore2 kept, and it may be null.
        Bundle savedBundle = (Bundle) registry.e;
        if (savedBundle != null) {
            bundle.putAll(savedBundle);
        }

        p.f_2 components = (p.f_2) registry.d;
        p.d_2 iterator = new p.d_2(components);
        Boolean initial = false;
        components.c.put(iterator, initial);

        // Each key maps to the bundle its provider returns at this moment.
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            l0.c_2 provider = (l0.c_2) entry.getValue();
            String key = (String) entry.getKey();
            Bundle state = provider.a();
            bundle.putBundle(key, state);
        }

        // An empty result leaves outBundle untouched, so a later restore from that bundle keeps
        // null.
        if (!bundle.isEmpty()) {
            outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle);
        }
    }


    /**
     * Uses variant 2, stores the owner in extra and a fresh l0.d_2 in target, and does not set the
     * attach flag, so the first restore attaches.
     */
    public SearchCallback(l0.e owner) {
        this.variant = 2;
        this.extra = owner;
        this.target = new l0.d_2();
    }
}
