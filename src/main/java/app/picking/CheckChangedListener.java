/*
 * Routes a checkbox toggle to one of several fragments, chosen by the integer kind fixed at
 * construction. The target must be the fragment type that its kind expects, or the cast throws
 * ClassCastException. Only kinds 0 and 4 use the new checked state; the other kinds just reload
 * their screen.
 */
package app.picking;

import android.widget.CompoundButton;

import app.base.BaseFragment;
import app.melmetro.MelmetroLocazioniFragment;
import app.calvario.RiepilogoFragment;
import app.transfer.TransferFragment;
import app.almelio.AppUtils;
import app.almelio.ScanListFragment;

public final class CheckChangedListener implements CompoundButton.OnCheckedChangeListener {
	public final int kind;
	public final BaseFragment target;

	public CheckChangedListener(int kind, BaseFragment target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any kind other than 0 to 4 falls to the default branch, which treats target as a
		// ScanListFragment.
		switch (kind) {
		case 0: {
			// Stores the state as the AutoTabArticoli preference; commit writes synchronously on
			// the calling thread before returning.
			AppUtils.getPreferences(((MelmetroFragment) target).activity).edit()
					.putBoolean("AutoTabArticoli", isChecked)
					.commit();
			break;
		}
		case 1:
			((MelmetroLocazioniFragment) target).refreshData();
			break;
		case 2: {
			final RiepilogoFragment riepilogoFragment = (RiepilogoFragment) target;
			riepilogoFragment.codeInput.getText().toString();
			riepilogoFragment.loadRiepilogo(null);
			break;
		}
		case 3: {
			final app.pelvonex.MelmetroFragment melmetroFragment = (app.pelvonex.MelmetroFragment) target;
			melmetroFragment.loadRows();
			break;
		}
		case 4: {
			final TransferFragment transferFragment = (TransferFragment) target;
			final String filterText = transferFragment.searchInput.getText().toString();
			// Hands the current search text, together with the new checked state, to the static
			// filter method.
			TransferFragment.filterArticles(transferFragment, filterText, isChecked);
			break;
		}
		default:
			((ScanListFragment) target).reloadSummary();
		}
	}
}
