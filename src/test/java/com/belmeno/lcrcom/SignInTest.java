package com.belmeno.lcrcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.belmeno.lcrcom.activities.HomeActivity;
import com.belmeno.lcrcom.activities.LoginActivity;
import com.belmeno.lcrcom.user.UserUtil;

import org.junit.Test;

public class SignInTest extends AppTest {

    @Test
    public void signInStoresTheSessionAndOpensHome() {
        HomeActivity home = signIn("100001", "demo1234", false);

        assertEquals("1", prefs().getString(UserUtil.USER_CODE_EMPRESA, null));
        assertEquals("100001", prefs().getString(UserUtil.USER_USUARIO, null));
        assertTrue(prefs().getString(UserUtil.USER_TOKEN, "").length() > 0);
        assertTrue(prefs().getBoolean(UserUtil.USER_LOGIN_STATUS, false));
        assertFalse(home.isFinishing());
    }
}
