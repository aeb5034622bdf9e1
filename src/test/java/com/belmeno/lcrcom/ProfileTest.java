/*
 * Exercises the user-profile screen opened from the drawer. It must show the customer's personal,
 * home and billing data, expand and collapse its two address sections, and save edited contact
 * fields so they reappear on a fresh profile screen. It must also go on to the voicemail settings.
 * A second test leaves the profile while its data is still loading and expects the late answer to
 * fill the abandoned view without failing.
 */
package com.belmeno.lcrcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.belmeno.lcrcom.activities.HomeActivity;
import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.fragments.settings.SettingsFragment;
import com.belmeno.lcrcom.fragments.settings.VoiceMailBoxFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProfileTest extends AppTest {

    /**
     * Both first name and e-mail must be non-empty before returning, so later assertions never
     * read fields that have not been bound yet.
     */
    private static MobileActivity openProfile(HomeActivity home) {
        tapDrawer(home, "PERFIL DE USUARIO");
        MobileActivity profile = next();
        waitFor(() -> text(profile, R.id.firstNameUser).length() > 0 && text(profile, R.id.emailUser).length() > 0);
        return profile;
    }

    @Test
    public void profileShowsEditsAndSavesTheContactData() {
        HomeActivity home = home("100001", "demo1234");
        MobileActivity profile = openProfile(home);

        assertEquals("Lucía", text(profile, R.id.firstNameUser));
        assertEquals("García Romero", text(profile, R.id.SurNameUser));
        assertEquals("12345678Z", text(profile, R.id.identificationUser));
        assertEquals("612345001", text(profile, R.id.movilNoUser));
        assertEquals("910000001", text(profile, R.id.fijoTelUser));
        assertEquals("lucia.garcia@example.com", text(profile, R.id.emailUser));
        // The client-code field carries a fixed suffix after two spaces, so the whole string is
        // compared.
        assertEquals("100001  (Codigo de cliente)", text(profile, R.id.userCode));
        assertEquals("Calle de Alcalá 120, 3º B", text(profile, R.id.domStreet));
        assertEquals("Madrid", text(profile, R.id.domCity));
        assertEquals("28009", text(profile, R.id.domPostalCode));
        assertEquals("MADRID", text(profile, R.id.domProvinciaCode));
        assertEquals("Paseo de la Castellana 45, 2º", text(profile, R.id.fiscalStreet));
        assertEquals("28046", text(profile, R.id.fiscalPostalCode));
        assertEquals("MADRID", text(profile, R.id.fiscalProvinciaCode));

        // Each row holds the header layout to tap, the inner layout that tap reveals, and the
        // image inside it that closes it again.
        int[][] sections = {{R.id.userDomicilioLayout, R.id.innerDomicilioLayout, R.id.domicilioInnerImage},
                {R.id.userDomiFiscalLayout, R.id.innerDomiFiscalLayout, R.id.domiFiscalInnerImage}};
        for (int[] section : sections) {
            click(profile.findViewById(section[0]));
            assertEquals(View.VISIBLE, profile.findViewById(section[1]).getVisibility());
            click(profile.findViewById(section[2]));
            assertEquals(View.GONE, profile.findViewById(section[1]).getVisibility());
            assertEquals(View.VISIBLE, profile.findViewById(section[0]).getVisibility());
        }

        // Editing starts from the edit image and only e-mail and mobile change; once the save
        // succeeds, the done button must be hidden again.
        click(profile.findViewById(R.id.editFirstImage));
        ((EditText) profile.findViewById(R.id.emailUser)).setText("lucia@example.org");
        ((EditText) profile.findViewById(R.id.movilNoUser)).setText("699000111");
        click(profile.findViewById(R.id.doneFirstButton));
        waitFor(() -> "Los cambios se realizan con éxito".equals(toast())
                && profile.findViewById(R.id.userProfileLayout).getVisibility() == View.VISIBLE);
        assertEquals("lucia@example.org", text(profile, R.id.emailUser));
        assertEquals(View.GONE, profile.findViewById(R.id.doneFirstButton).getVisibility());

        // A new profile screen from the same home shows that the edits were saved and read back
        // rather than left in the old views; the untouched first name must be unchanged.
        MobileActivity again = openProfile(home);
        assertEquals("lucia@example.org", text(again, R.id.emailUser));
        assertEquals("699000111", text(again, R.id.movilNoUser));
        assertEquals("Lucía", text(again, R.id.firstNameUser));

        click(again.findViewById(R.id.userNextScreen));
        // The settings fragment hosts its own child under an id that matches the activity's
        // container, so the child is looked up in the settings fragment's child manager.
        Fragment settings = again.getSupportFragmentManager().findFragmentById(R.id.containerFrame);
        assertTrue(settings instanceof SettingsFragment);
        assertTrue(settings.getChildFragmentManager().findFragmentById(R.id.containerFrame) instanceof VoiceMailBoxFragment);
    }

    @Test
    public void leavingTheProfileBeforeItsDetailsArriveIsHarmless() {
        HomeActivity home = home("100001", "demo1234");
        tapDrawer(home, "PERFIL DE USUARIO");
        // A one-element array lets the lambda hand the view out, since locals captured by a lambda
        // must be effectively final.
        EditText[] identification = new EditText[1];
        slowNetwork(() -> {
            ActivityController<MobileActivity> profile =
                    Robolectric.buildActivity(MobileActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
            identification[0] = profile.get().findViewById(R.id.identificationUser);
            profile.get().onBackPressed();
            assertTrue(profile.get().isFinishing());
            profile.pause().stop().destroy();
        });
        // The field kept from the destroyed activity must still be filled once the slow answer
        // arrives, and the test passes only if that happens without an exception.
        waitFor(() -> identification[0].length() > 0);
    }
}
