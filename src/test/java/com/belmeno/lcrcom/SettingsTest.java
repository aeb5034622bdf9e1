/*
 * Checks the settings screens reached from the drawer's settings group. These are the voicemail
 * and diversion switches and line blocks for the line chosen in the toolbar, the PIN and PUK codes
 * of a line's two SIM cards, and the roaming state, end date and call features. A last test checks
 * the limited-access message another account gets from the roaming screen's rates button. The on
 * helper reads any Checkable, so switches are compared as booleans.
 */
package com.belmeno.lcrcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeno.lcrcom.activities.HomeActivity;
import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.fragments.FAQFragment.FAQFragment;
import com.belmeno.lcrcom.user.UserUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class SettingsTest extends AppTest {

    private static boolean on(Activity activity, int id) {
        return ((Checkable) activity.findViewById(id)).isChecked();
    }

    @Test
    public void voicemailShowsTheChosenLinesSwitches() {
        HomeActivity home = home("100001", "demo1234");
        ((Spinner) home.findViewById(R.id.spinnerToolbar)).setSelection(1);
        // The selection is handled and the stored number is checked before the screen opens, so
        // the voicemail settings are read for the second line.
        idle();
        assertEquals("612345002", prefs().getString(UserUtil.USER_PHONE_NUMBER, null));

        tapDrawer(home, "AJUSTES Y EXTRAS", "BUZÓN DE VOZ Y DESVÍOS");
        MobileActivity screen = next();
        // The settings layout becomes visible once the line's data is bound, so the switches are
        // read only after that.
        waitFor(() -> screen.findViewById(R.id.voiceSettingsLayout).getVisibility() == View.VISIBLE);

        // line 612345002: only the unconditional diversion is on; outgoing calls, data and SMS are blocked
        assertEquals(false, on(screen, R.id.activeBuzonSwitch));
        assertEquals(true, on(screen, R.id.llameSwitch));
        assertEquals(false, on(screen, R.id.siEstoySwitch));
        assertEquals(false, on(screen, R.id.apagadoSwitch));
        assertEquals(false, on(screen, R.id.siNoContestoSwitch));
        assertEquals(false, on(screen, R.id.bajoSwitch));
        assertEquals(true, on(screen, R.id.altoSwitch));
        assertEquals(false, on(screen, R.id.blockIncomingCallsSwitch));
        assertEquals(true, on(screen, R.id.blockOutGoingCallsSwitch));
        assertEquals(true, on(screen, R.id.blockDataSwitch));
        assertEquals(true, on(screen, R.id.blockSmsSwitch));
        assertEquals(false, on(screen, R.id.blockSimSwitch));

        // Each row holds a section header and its body; unlike the profile, tapping the same
        // header both opens and closes the body.
        int[][] sections = {{R.id.buzonRelativeLayout, R.id.buzonLinearLayout},
                {R.id.bloqueosRelativeLayout, R.id.bloqueosLinearLayout}};
        for (int[] section : sections) {
            click(screen.findViewById(section[0]));
            assertEquals(View.VISIBLE, screen.findViewById(section[1]).getVisibility());
            click(screen.findViewById(section[0]));
            assertEquals(View.GONE, screen.findViewById(section[1]).getVisibility());
        }

        click(screen.findViewById(R.id.nextScreenBuzon));
        Fragment settings = screen.getSupportFragmentManager().findFragmentById(R.id.containerFrame);
        // The next button puts the FAQ in the settings fragment's child manager, found under the
        // shared container id.
        assertTrue(settings.getChildFragmentManager().findFragmentById(R.id.containerFrame) instanceof FAQFragment);
    }

    @Test
    public void pinPukListsTheLinesSimCards() {
        HomeActivity home = home("100001", "demo1234");
        tapDrawer(home, "AJUSTES Y EXTRAS", "PIN/PUK");
        MobileActivity screen = next();
        RecyclerView cards = screen.findViewById(R.id.settingsSimRecView);
        // Both SIM rows must be laid out before their views are read by index.
        waitFor(() -> cards.getChildCount() == 2);

        // The header shows the line the cards belong to, the account's first line.
        assertEquals("612345001", text(screen, R.id.ismiNo));
        // Each inner array holds one card's values in the order of ids below: card number, PIN1,
        // PUK1, PIN2, PUK2.
        String[][] expected = {{"8934031234500011001", "1234", "12345678", "5678", "87654321"},
                {"8934031234500011002", "4321", "23456789", "8765", "98765432"}};
        int[] ids = {R.id.simCardNo, R.id.pin1, R.id.puk1, R.id.pin2, R.id.puk2};
        for (int row = 0; row < 2; row++) {
            for (int i = 0; i < ids.length; i++) {
                assertEquals(expected[row][i], ((TextView) cards.getChildAt(row).findViewById(ids[i])).getText().toString());
            }
        }
    }

    @Test
    public void roamingShowsStateEndDateAndCallFeatures() {
        HomeActivity home = home("100001", "demo1234");
        tapDrawer(home, "AJUSTES Y EXTRAS", "ROAMING Y AJUSTES");
        MobileActivity screen = next();
        waitFor(() -> screen.findViewById(R.id.roamingLayout).getVisibility() == View.VISIBLE);

        assertEquals("Activo", text(screen, R.id.stateRoaming));
        // The roaming end date is expected 45 days after the current day, formatted as dd/MM/yyyy.
        assertEquals(LocalDate.now().plusDays(45).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                text(screen, R.id.raomingDateFrom));
        assertEquals(true, on(screen, R.id.avisoSwitch));
        assertEquals(true, on(screen, R.id.identificationSwitch));
        assertEquals(false, on(screen, R.id.retencionSwitch));
        assertEquals(true, on(screen, R.id.esperaSwitch));
    }

    @Test
    public void ratesButtonGivesLimitedAccessToOtherCompanies() {
        // Account 200002 is used because the rates button must refuse it with a toast rather than
        // open a screen.
        HomeActivity home = home("200002", "demo5678");
        tapDrawer(home, "AJUSTES Y EXTRAS", "ROAMING Y AJUSTES");
        MobileActivity screen = next();
        waitFor(() -> screen.findViewById(R.id.roamingLayout).getVisibility() == View.VISIBLE);

        click(screen.findViewById(R.id.roamButtonRates));
        assertEquals("Tienes acceso limitado", toast());
    }
}
