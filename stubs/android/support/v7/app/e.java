// Stand-in for the renamed support-library activity "e": an AppCompatActivity whose h() is
// getSupportFragmentManager().
package android.support.v7.app;

import android.support.v4.app.FragmentManager;

public class e extends AppCompatActivity {

    public FragmentManager h() {
        return getSupportFragmentManager();
    }
}
