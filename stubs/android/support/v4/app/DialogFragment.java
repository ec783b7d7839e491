// Stand-in for the support library's DialogFragment: the platform DialogFragment, shown through
// the support FragmentManager stand-in.
package android.support.v4.app;

import android.os.Bundle;

/**
 * A platform Fragment here; the support class extends the support Fragment.
 */
public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        super.show(manager.platform, tag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Like the support library, the fragment's own cancel and dismiss listeners replace any
        // that onCreateDialog set; the platform class would refuse them instead.
        if (getDialog() != null) {
            getDialog().setOnCancelListener(null);
            getDialog().setOnDismissListener(null);
        }
        super.onActivityCreated(savedInstanceState);
    }
}
