/*
 * Tests sign-in. A valid code and password store the session in preferences and open home, while
 * bad input leaves preferences empty and stays on the sign-in screen. A remembered sign-in skips
 * the form on the next launch, and sign-in also works under Arabic resources.
 */
package com.belmeno.lcrcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.belmeno.lcrcom.activities.HomeActivity;
import com.belmeno.lcrcom.user.UserUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    @Test
    public void signInStoresTheSessionAndOpensHome() {
        HomeActivity home = signIn("100001", "demo1234", false);

        assertEquals("1", prefs().getString(UserUtil.USER_CODE_EMPRESA, null));
        assertEquals("100001", prefs().getString(UserUtil.USER_USUARIO, null));
        // Only the token's presence is checked, since its value comes from the server.
        assertTrue(prefs().getString(UserUtil.USER_TOKEN, "").length() > 0);
        assertTrue(prefs().getBoolean(UserUtil.USER_LOGIN_STATUS, false));
        assertFalse(home.isFinishing());
    }

    @Test
    public void wrongPasswordOrEmptyUserCodeStoresNothing() {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.input_email)).setText("100001");
        ((EditText) login.findViewById(R.id.input_password)).setText("wrong");
        click(login.findViewById(R.id.btn_login));
        // The wrong-password answer is asynchronous, so a shown toast is awaited before its text
        // is read.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("El usuario no es válido o la clave no es correcta", toast());

        ((EditText) login.findViewById(R.id.input_email)).setText("");
        click(login.findViewById(R.id.btn_login));
        // The empty-code message is read right after the click, with no wait.
        assertEquals("Por favor ingrese el código de usuario", toast());

        // Neither failure may write anything to preferences or start another screen.
        assertTrue(prefs().getAll().isEmpty());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void rememberedSignInOpensHomeOnTheNextStart() {
        signIn("100001", "demo1234", true);

        // With remember set, a fresh sign-in screen must finish itself and start home.
        Activity login = launch();

        assertTrue(login.isFinishing());
        HomeActivity home = next();
        assertFalse(home.isFinishing());
    }

    @Test
    @Config(qualifiers = "ar")
    public void signInWorksOnADeviceSetToArabic() {
        HomeActivity home = signIn("100001", "demo1234", false);

        assertTrue(prefs().getBoolean(UserUtil.USER_LOGIN_STATUS, false));
        assertFalse(home.isFinishing());
    }
}
