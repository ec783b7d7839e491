// Stand-in for the support library's AppCompatActivity: a plain platform Activity with
// getSupportFragmentManager().
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper each call, unlike the support class.
        return new FragmentManager(getFragmentManager());
    }
}
