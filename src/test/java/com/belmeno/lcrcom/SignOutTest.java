/*
 * Drives sign-out twice between the home and login screens. The first time the remember box is
 * ticked, so the test checks that the login fields come back filled and that the old token is
 * refused. The second time the box is cleared, so it checks that the fields and the saved user are
 * gone.
 */
package com.belmeno.lcrcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.belmeno.lcrcom.activities.HomeActivity;
import com.belmeno.lcrcom.activities.LoginActivity;
import com.belmeno.lcrcom.app.URLHelp;
import com.belmeno.lcrcom.user.UserUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

public class SignOutTest extends AppTest {

    @Test
    public void signOutEndsTheTokenAndKeepsTheUserOnlyWhenRemembered() throws Exception {
        HomeActivity home = signIn("100001", "demo1234", true);
        // Read before signing out, so the old token can still be sent to the backend afterwards.
        String token = prefs().getString(UserUtil.USER_TOKEN, null);

        tapDrawer(home, "CERRAR SESIÓN");
        waitFor(home::isFinishing);
        LoginActivity login = next();
        assertEquals("100001", ((TextView) login.findViewById(R.id.input_email)).getText().toString());
        assertEquals("demo1234", ((TextView) login.findViewById(R.id.input_password)).getText().toString());
        // Calls the backend directly with the old token; WS_0005 is what StubBackend answers for a
        // token it no longer holds, so this shows sign-out ended it.
        try (InputStream in = new URL(URLHelp.getUserInfoUsingId("100001", token, "100001")).openStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("WS_0005", answer.getJSONObject("respuesta_comun").getString("error_code"));
        }

        CheckBox remember = login.findViewById(R.id.loginCheckBox);
        assertTrue(remember.isChecked());
        // Clearing the box before this second sign-in is what should make the next sign-out forget
        // the user.
        click(remember);
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        home = next();
        tapDrawer(home, "CERRAR SESIÓN");
        waitFor(home::isFinishing);
        login = next();
        assertEquals("", ((TextView) login.findViewById(R.id.input_email)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.input_password)).getText().toString());
        assertFalse(prefs().contains(UserUtil.USER_USUARIO));
    }
}
