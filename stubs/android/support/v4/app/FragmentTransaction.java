// Stand-in for the support library's FragmentTransaction: wraps the platform transaction;
// j() commits allowing state loss.
package android.support.v4.app;

import android.app.Fragment;

public class FragmentTransaction {

    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        platform.add(fragment, tag);
        return this;
    }

    public int j() {
        return platform.commitAllowingStateLoss();
    }
}
