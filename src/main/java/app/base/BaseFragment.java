/*
 * Adapts fragment view creation to a two-argument hook: the final framework override forwards to
 * it and drops the saved state, so a subclass that does not override the hook shows no view.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/** Fragment base: the screens declare onCreateView without the Bundle argument. */
public abstract class BaseFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    /**
     * Throws IllegalStateException when called while the fragment is not attached.
     */
    public final AppCompatActivity getHostActivity() {
        return (AppCompatActivity) requireActivity();
    }

    public final Context getHostContext() {
        return requireContext();
    }
}
