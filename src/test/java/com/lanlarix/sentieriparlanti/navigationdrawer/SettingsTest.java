/*
 * Robolectric tests for the settings section, reached through side-menu tag "3". Each tagged row
 * opens a screen into R.id.detail_container and sets the action bar title, and back brings the
 * settings title back. assertOpens checks this pattern for the plain text screens. Other tests
 * cover the 118 button, which asks for confirmation before ACTION_CALL, and the invite row, which
 * starts a chooser around an ACTION_SEND mail. The preferences test flips the "tutorialActive"
 * preference and changes how a hut's coordinates are shown. The last test recreates the activity
 * and checks that the useful numbers screen does not repeat its contacts.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.lanlarix.sentieriparlanti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import stubs.Device;

import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.assertStarted;
import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 12: the settings screen's rows, the call to 118, the invitation by e-mail, the preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void rowsOpenSafetyInfoCreditsAndUsefulNumbers() throws Exception {
        TopContentActivity activity = AppSteps.start();
        // Tag "3" is the settings section, as the title check on the next line confirms.
        AppSteps.openSection(activity, "3");
        assertEquals(activity.getString(R.string.settings_title), activity.getActionBarTitle().toString());

        // Row tags: "1" safety info, "4" credits, "6" useful numbers; each call checks the title
        // and texts, then goes back to the settings.
        assertOpens(activity, "1", R.string.settings_safety_title, activity.getString(R.string.safety_info_text));
        assertOpens(activity, "4", R.string.settings_credits_title, activity.getString(R.string.credits_text));
        // Every listed e-mail, site and phone number must appear; the order is not checked.
        assertOpens(activity, "6", R.string.settings_useful_numbers_title, "info@cnsasveneto.it", "www.cnsasveneto.it", "118",
                "protezionecivile@regione.veneto.it", "www.regione.veneto.it/web/protezione-civile", "800990009");
    }

    @Test
    public void call118AfterConfirmationAndInviteByMail() throws Exception {
        TopContentActivity activity = AppSteps.start();
        AppSteps.openSection(activity, "3");
        // Held once and used for both clicks, since the settings list stays in list_top_content
        // while dialogs and the chooser open.
        View settings = activity.findViewById(R.id.list_top_content);

        settings.findViewById(R.id.call_118).performClick();
        // The confirmation is the latest alert dialog because the click just showed it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // Nothing is started before this click; only the positive button leads to the call.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // ACTION_CALL places the call directly; ACTION_DIAL would fail this check.
        assertStarted(activity, Intent.ACTION_CALL, "tel:118");

        settings.findViewWithTag("3").performClick();
        // nextStarted takes the next activity start recorded after the call intent checked above.
        Intent chooser = AppSteps.nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the intent it offers in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.a_firend_invited_you), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void preferencesTurnTheTutorialOffAndShowCoordinatesInDecimal() throws Exception {
        TopContentActivity activity = AppSteps.start();
        AppSteps.openSection(activity, "2");
        // With the default coordinate format, the decimal latitude of Rifugio Auronzo is not among
        // the texts of the hut's second tab.
        List<String> dms = Device.texts(AppSteps.openHutTab2(activity, "Rifugio Auronzo"));
        assertFalse(dms.toString(), dms.contains("46.612800"));
        // Closes the hut screen before switching section.
        activity.onBackPressed();

        AppSteps.openSection(activity, "3");
        // Row tag "7" opens the preferences; the fragment found below sits in detail_container.
        activity.findViewById(R.id.list_top_content).findViewWithTag("7").performClick();
        idle(300);
        assertEquals(activity.getString(R.string.preferences_title), activity.getActionBarTitle().toString());
        PreferenceFragmentCompat preferences = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.detail_container);
        // Tapping the tutorial row flips it from its default of true; a missing key would read as
        // true and fail.
        AppSteps.tap(preferences, activity.getString(R.string.tutorial_active));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tutorialActive", true));
        // choose picks the entry by its shown titles, both taken from resources, so the test does
        // not depend on the stored value.
        AppSteps.choose(preferences, activity.getString(R.string.coordinate_system), activity.getString(R.string.coordinate_system_decimal));
        activity.onBackPressed();

        AppSteps.openSection(activity, "2");
        List<String> decimal = Device.texts(AppSteps.openHutTab2(activity, "Rifugio Auronzo"));
        // Both latitude and longitude now appear with six decimals.
        assertTrue(decimal.toString(), decimal.containsAll(Arrays.asList("46.612800", "12.295200")));
    }

    @Test
    public void recreatedUsefulNumbersShowEachContactOnce() throws Exception {
        TopContentActivity activity = AppSteps.start();
        AppSteps.openSection(activity, "3");
        // Row tag "6" is the useful numbers screen.
        activity.findViewById(R.id.list_top_content).findViewWithTag("6").performClick();
        idle(300);
        List<String> contacts = Device.texts(activity.findViewById(R.id.detail_container));
        // Checks that the list is not empty before the comparison after recreation, which would
        // otherwise pass on two empty lists.
        assertTrue(contacts.toString(), contacts.contains(activity.getString(R.string.email_cnsas_veneto)));
        activity = AppSteps.recreate();
        // Whole-list equality: a contact added again by the recreated screen makes the list longer
        // and fails.
        assertEquals(contacts, Device.texts(activity.findViewById(R.id.detail_container)));
    }

    /** Taps the settings row with the tag: its screen covers the settings with its title and texts; back returns. */
    private static void assertOpens(TopContentActivity activity, String tag, int title, String... texts) throws Exception {
        // Looked up again on each call because back rebuilds the views of the settings list.
        activity.findViewById(R.id.list_top_content).findViewWithTag(tag).performClick();
        idle(300);
        List<String> shown = Device.texts(activity.findViewById(R.id.detail_container));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
        assertEquals(activity.getString(title), activity.getActionBarTitle().toString());
        activity.onBackPressed();
        // Idles after back as well, so the next tap finds the settings list shown again.
        idle(300);
        assertEquals(activity.getString(R.string.settings_title), activity.getActionBarTitle().toString());
    }
}
