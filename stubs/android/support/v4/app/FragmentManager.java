// Stand-in for the support library's FragmentManager: wraps the platform FragmentManager;
// beginTransaction() wraps the platform's transaction.
package android.support.v4.app;

/**
 * Concrete here; the support class is abstract.
 */
public class FragmentManager {

    final android.app.FragmentManager platform;

    public FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }
}
