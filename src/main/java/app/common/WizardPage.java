package app.common;

import android.support.v4.app.Fragment;

/** A page of the start-up wizard. */
public class WizardPage extends Fragment {
    /** Hands this page's result to the hosting activity. */
    protected void reportResult() {
        if (getActivity() instanceof PageResultListener) {
            ((PageResultListener) getActivity()).onPageResult(this);
        }
    }
}
