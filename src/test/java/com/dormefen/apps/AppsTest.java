/*
 * Robolectric tests of the launcher's Apps page, most of them entering through start and then
 * driving the card grid it finds by the messageRecyclerView id. install registers packages with
 * the shadow PackageManager before start, so their cards read as installed, and can give them a
 * MAIN/LAUNCHER activity named packageName plus ".Main". Outcomes are read from what Robolectric
 * records: started pops the next started intent, ShadowToast keeps toast text, and details returns
 * the dialog that a card tap shows. Cards 0 and 1 stand for the com.example.notes and
 * com.example.calculator packages.
 */
package com.dormefen.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher's Apps page on the sample data (Notes, Calculator, Timetable). */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    /**
     * Taken from the shared Robolectric application, so it is the same shadowed manager that start
     * resolves against and install changes.
     */
    private final PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
    private RecyclerView grid;

    private void start() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checks that the manifest makes PagerActivity this package's launcher before starting it
        // with that same intent, as a home screen would.
        assertEquals(PagerActivity.class.getName(), packageManager.resolveActivity(main, 0).activityInfo.name);
        grid = Robolectric.buildActivity(PagerActivity.class, main).setup().get()
                .findViewById(R.id.messageRecyclerView);
        // Runs tasks posted to the main looper, such as the delayed data deliveries, so the cards
        // exist before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button button(int card) {
        // card is a child index of the laid-out grid, which matches the adapter position while
        // every card fits on screen without scrolling.
        return grid.getChildAt(card).findViewById(R.id.linkTextView);
    }

    private Dialog details(int card) {
        grid.getChildAt(card).performClick();
        // Returns the latest dialog shown anywhere, so it is the card's dialog only because the
        // click opened one.
        return ShadowDialog.getLatestDialog();
    }

    private static Intent started() {
        // Each call removes one intent from the recorded queue and gives null when nothing was
        // started since the last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void install(String packageName, boolean withLauncher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only the package is registered, with no activities, so it counts as installed but has
        // nothing to launch unless withLauncher adds an activity.
        shadowOf(packageManager).installPackage(info);
        if (withLauncher) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // The activity is added first so the filter has a component to attach to; with both, a
            // MAIN/LAUNCHER query for the package finds packageName.Main.
            shadowOf(packageManager).addActivityIfNotPresent(main);
            shadowOf(packageManager).addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void launcherShowsTheAppsPage() {
        start();
        assertTrue(grid.isShown());
    }

    @Test
    public void gridShowsOneCardPerApp() {
        start();
        assertEquals(3, grid.getChildCount());
        assertEquals("Calculator", ((TextView) grid.getChildAt(1).findViewById(R.id.appnameTextView)).getText());
        for (int card = 0; card < 3; card++) {
            assertEquals("Install", button(card).getText());
        }
        ImageView noIcon = grid.getChildAt(1).findViewById(R.id.appImageView);
        // The Calculator card's image must come from the bundled ic_account_circle resource, and
        // the progress bar must be hidden once the cards are shown.
        assertEquals(R.drawable.ic_account_circle_black_36dp, shadowOf(noIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, grid.getRootView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void installOpensTheStoreListing() {
        start();
        button(0).performClick();
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The listing uses the market scheme with the card's package name as the id parameter.
        assertEquals("market://details?id=com.example.notes", intent.getDataString());
    }

    @Test
    public void installWithoutAStoreShowsAToastFromTheCardAndTheDialog() {
        start();
        // With checkActivities on, starting an intent that no activity resolves throws as on a
        // device, so the app has no store to open and must show its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        button(0).performClick();
        assertEquals("There is no app store installed.", ShadowToast.getTextOfLatestToast());
        // Clears the first toast so the next assertion can only pass if the dialog's button shows
        // a toast of its own.
        ShadowToast.reset();
        details(0).findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("There is no app store installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridStopsListeningWhenItsViewIsDestroyed() {
        // Built without start so the test can add its own page to the pager container and remove
        // it before anything is idled.
        FragmentManager fragments = Robolectric.buildActivity(PagerActivity.class).create().start().resume()
                .get().getSupportFragmentManager();
        PageFragmentApps page = PageFragmentApps.newInstance(1);
        fragments.beginTransaction().add(R.id.pager, page).commitNow();
        RecyclerView pending = page.getView().findViewById(R.id.messageRecyclerView);
        // The page goes away before its data arrives.
        fragments.beginTransaction().remove(page).commitNow();
        // Only now do the posted data deliveries run; the removed page must already have
        // unregistered, so its adapter stays at zero items.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pending.getAdapter().getItemCount());
    }

    @Test
    public void openStartsTheInstalledAppAndNothingWithoutALauncher() {
        install("com.example.notes", true);
        // Installed but without a launcher activity: its card still reads Open, yet tapping it
        // must start nothing.
        install("com.example.calculator", false);
        start();
        assertEquals("Open", button(0).getText());
        button(0).performClick();
        assertEquals("com.example.notes.Main", started().getComponent().getClassName());
        assertEquals("Open", button(1).getText());
        button(1).performClick();
        assertNull(started());
        assertEquals("Install", button(2).getText());
    }

    @Test
    public void detailsDialogShowsTheAppWithTheCardsAction() {
        install("com.example.notes", true);
        start();
        Dialog notes = details(0);
        assertEquals("Notes", ((TextView) notes.findViewById(R.id.texta)).getText());
        assertEquals("Write and keep short notes.", ((TextView) notes.findViewById(R.id.text)).getText());
        assertNotNull(((ImageView) notes.findViewById(R.id.image)).getDrawable());
        Button open = notes.findViewById(R.id.dialogButtonOK);
        // The dialog's action button follows the card's state in capitals: OPEN for an installed
        // app, INSTALL for card 1, which is not installed in this test.
        assertEquals("OPEN", open.getText());
        open.performClick();
        assertEquals("com.example.notes.Main", started().getComponent().getClassName());
        notes.findViewById(R.id.cancelButton).performClick();
        // The cancel button must dismiss the dialog.
        assertFalse(notes.isShowing());

        Button install = details(1).findViewById(R.id.dialogButtonOK);
        assertEquals("INSTALL", install.getText());
        install.performClick();
        assertEquals("market://details?id=com.example.calculator", started().getDataString());
    }
}
