/*
 * Helpers the tests share to open screens and tabs, read list rows and views, tap, scroll, pull,
 * type, sign in and answer dialogs. List helpers count data rows. They assume one header at
 * adapter position 0, so cell and tapRow shift a row by one, and rows leaves out headers and
 * footers.
 */
package com.valmerio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ralmera.R;

/** Small steps the tests share: open a screen, tap, read list rows, scroll, pull, sign in, dialogs. */
final class Ui {
    private Ui() {}

    static void signIn(String uid) {
        // commit() writes at once, so a screen built right after reads this uid under the key
        // Chinese.
        RuntimeEnvironment.getApplication().getSharedPreferences("RalmeRa", 0).edit().putString("Chinese", uid).commit();
    }

    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RalmeRa", 0).getString(key, "");
    }

    /** Shows the tab (or MyCollect page) with this tag and returns its fragment's view. */
    static View tab(FragmentActivity a, String tag) {
        ((FragmentTabHost) a.findViewById(R.id.tabhost)).setCurrentTabByTag(tag);
        // The tab switch only schedules its fragment transaction; running it now lets
        // findFragmentByTag find the fragment.
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static int rows(ListView l) {
        // Gives -1 without an adapter, so a wait for any count keeps waiting; 8 items with one
        // header and one footer give 6 rows.
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** Text of view `id` in the row the list's adapter draws at `pos`. */
    static String text(ListView l, int pos, int id) {
        // A fresh row built from the adapter, so rows off screen can be read too.
        return text(l.getAdapter().getView(pos, null, l), id);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(Object root, int id, String s) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        ((TextView) v).setText(s);
    }

    static void longPress(ListView l, int pos) {
        // pos goes in unshifted as both position and id, unlike tapRow.
        l.getOnItemLongClickListener().onItemLongClick(l, null, pos, pos);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Class name and extra `key` of the next screen the activity started. */
    static String started(Activity a, String key) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The greedy pattern drops everything up to the last dot: com.valmerio.Shop with extra 112
        // gives "Shop 112".
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra(key);
    }

    static <T extends Activity> T open(Class<T> c, String... kv) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        // kv holds key, value pairs; an odd count throws at the last key.
        for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Runs the tap and checks the screen it started and its string extras. */
    static Intent opens(Activity a, Runnable tap, Class<?> c, String... kv) {
        tap.run();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        for (int k = 0; k < kv.length; k += 2) assertEquals(kv[k], kv[k + 1], i.getStringExtra(kv[k]));
        return i;
    }

    static String cell(ListView l, int row, int id) {
        return text(l, row + 1, id);
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    static Runnable tapRow(ListView l, int row) {
        return () -> l.performItemClick(null, row + 1, row);
    }

    static void scroll(ListView l) {
        // The count includes the header and footer, so count - 2 is the last data row: position 6
        // of 8.
        l.setSelection(l.getAdapter().getCount() - 2);
        Await.idleFor(100);
    }

    static void pull(ListView l) {
        // Row 1 sits one header-height down, so the header is the first visible position, as a
        // pull needs.
        l.setSelectionFromTop(1, l.getAdapter().getView(0, null, l).getHeight());
        Await.idleFor(100);
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down at y 10, up at y 600: a 590-pixel downward drag with no move events.
        l.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 10, 600, 0));
    }
}
