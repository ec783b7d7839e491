// Stand-in for the support library's FragmentTransaction: wraps the platform transaction;
// commitAllowingStateLoss() hands on to the platform's.
package android.support.v4.app;

import android.app.Fragment;

public class FragmentTransaction {

    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    /**
     * Takes a platform Fragment, unlike the support add.
     */
    public FragmentTransaction add(Fragment fragment, String tag) {
        platform.add(fragment, tag);
        return this;
    }

    public int commitAllowingStateLoss() {
        return platform.commitAllowingStateLoss();
    }
}
