package kr.mudo114.mshkdnawalacokr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void alertScreenShowsTheMessageAndOpensTheMainScreen() {
        Intent intent = new Intent().putExtra("url", "notice.php").putExtra("msg", "hello");
        AlimActivity alim = Robolectric.buildActivity(AlimActivity.class, intent).setup().get();
        LinearLayout layout = (LinearLayout) ((ViewGroup) alim.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("hello", ((TextView) layout.getChildAt(0)).getText().toString());

        ((Button) layout.getChildAt(1)).performClick();
        Intent opened = shadowOf(alim).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("notice.php", opened.getStringExtra("url"));
        assertTrue(alim.isFinishing());
    }

    @Test
    public void mainScreenLoadsItsUrlAndTellsWhenItShows() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("url", "http://localhost:8080/notice.php")).setup();
        WebView web = (WebView) ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:8080/notice.php", shadowOf(web).getLastLoadedUrl());
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(main.get()).getLastRequestedPermission().requestedPermissions);
        assertTrue(MainActivity.isActivity);
        main.pause();
        assertFalse(MainActivity.isActivity);

        MainActivity plain = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView home = (WebView) ((ViewGroup) plain.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:8080", shadowOf(home).getLastLoadedUrl());
    }
}
