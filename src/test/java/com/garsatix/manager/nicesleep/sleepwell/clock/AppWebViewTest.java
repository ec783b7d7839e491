/*
 * Checks the AppWebView that PrivacyActivity's layout creates, not a bare instance, so the
 * clients, progress bar and callbacks under test are the ones the screen really has. The first
 * test feeds URLs, progress values, titles, a page finish and a scroll straight into the captured
 * WebViewClient and WebChromeClient and checks what each one changes. The second test checks the
 * static view, unit and hex helpers against known inputs.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.time.to.sleep.tool.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J24: AppWebView as the privacy page holds it, and its static helpers. */
@RunWith(RobolectricTestRunner.class)
public class AppWebViewTest {

    /**
     * JUnit makes a new instance for every test, so each test gets its own freshly set-up activity
     * and web view.
     */
    private final PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
    private final AppWebView web = activity.findViewById(R.id.webviews);
    /**
     * Collects callback output in call order, so the final assertion checks both which callbacks
     * fired and in what sequence.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void linksProgressAndCallbacks() {
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A web link stays in this view: the client returns true and loads it itself, which the
        // shadow records as the last loaded URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://privacy.example/next"));
        assertEquals("https://privacy.example/next", shadowOf(web).getLastLoadedUrl());
        // A non-web scheme is declined with false, leaving it to the WebView, and no activity is
        // started for it.
        assertFalse(client.shouldOverrideUrlLoading(web, "mailto:someone@example.com"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        web.setIsdownload(true);
        // With the download flag on, the same kind of link is handed to an ACTION_VIEW intent
        // instead, and the view's last loaded URL stays the earlier one.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://privacy.example/file.apk"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://privacy.example/file.apk", view.getDataString());
        assertEquals("https://privacy.example/next", shadowOf(web).getLastLoadedUrl());

        ProgressBar bar = activity.findViewById(R.id.progressBar);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Below 100 the bar shows the exact percentage; at 100 it is removed from layout with
        // GONE.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        web.setWebCallback(title -> heard.add("title " + title));
        web.setOnPageLoadComplete((page, url) -> heard.add("loaded " + url));
        web.setOnScrollChangedCallback((dx, dy) -> heard.add("scrolled " + dx + "," + dy));
        // Only the last of these four titles reaches the callback, as the expected list shows; the
        // first three are dropped.
        for (String title : new String[]{"https://x", "test page", "api", "Privacy policy"}) {
            chrome.onReceivedTitle(web, title);
        }
        // Network images stay blocked until onPageFinished, which unblocks them.
        assertTrue(web.getSettings().getBlockNetworkImage());
        client.onPageFinished(web, "https://privacy.example/policy");
        assertFalse(web.getSettings().getBlockNetworkImage());
        // The arguments are the new positions, then the old ones, so the callback gets the
        // differences: 5 - 0 = 5 and 150 - 120 = 30.
        web.onScrollChanged(5, 150, 0, 120);
        assertEquals(List.of("title Privacy policy", "loaded https://privacy.example/policy", "scrolled 5,30"), heard);
    }

    /**
     * xhdpi sets the density to 2.0, which the unit conversions below are checked against.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void viewUnitAndHexHelpers() {
        LinearLayout parent = new LinearLayout(activity);
        FrameLayout child = new FrameLayout(activity);
        View grandchild = new View(activity);
        child.addView(grandchild);
        parent.addView(child);
        // Selection reaches every level of the tree; the null call only checks that a missing view
        // does not throw.
        AppWebView.setSelectedRecursive(parent, true);
        assertTrue(parent.isSelected() && child.isSelected() && grandchild.isSelected());
        AppWebView.setSelectedRecursive(null, true);

        // Gives a 100 by 40 px box; getScreenRect must be its screen location plus that width and
        // height, as left, top, right, bottom.
        parent.layout(10, 20, 110, 60);
        int[] location = AppWebView.getLocationOnScreen(parent);
        assertArrayEquals(new int[]{location[0], location[1], location[0] + 100, location[1] + 40},
                AppWebView.getScreenRect(parent));
        assertEquals(location[0], AppWebView.getScreenX(parent));

        // At density 2 each dp is 2 px, so 10 dp gives 20 px and 7.5 dp gives 15; sp uses the same
        // factor at the default font scale, so 14 sp is 28 px.
        assertEquals(20, AppWebView.dpToPx(10));
        assertEquals(15, AppWebView.dpToPx(7.5f));
        assertEquals(10, AppWebView.pxToDp(20));
        assertEquals(28, AppWebView.spToPx(14));
        assertEquals(14, AppWebView.pxToSp(28));

        // toHex gives lower-case two's-complement digits without padding, so -1 is eight f's and
        // 31 is 1f. bytesToHex writes two upper-case digits per byte, so 0 becomes 00, and it
        // writes nothing for an empty array.
        assertEquals("ffffffff", AppWebView.toHex(-1));
        assertEquals("1f", AppWebView.toHex(31));
        assertEquals("3CFF00", AppWebView.bytesToHex(new byte[]{0x3C, (byte) 0xFF, 0}));
        assertEquals("", AppWebView.bytesToHex(new byte[0]));
    }
}
