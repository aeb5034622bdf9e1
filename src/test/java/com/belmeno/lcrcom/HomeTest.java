/*
 * Signs in with the demo account and checks the home screen: the line spinner, which line is
 * stored as current in preferences, the drawer entries as groups expand, and the intents started
 * by the consumption and bills tiles.
 */
package com.belmeno.lcrcom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.belmeno.lcrcom.activities.HomeActivity;
import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.user.UserUtil;

import java.util.List;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void homeListsTheLinesAndTheDrawerAndOpensConsumptionAndBills() {
        HomeActivity home = signIn("100001", "demo1234", false);

        Spinner spinner = home.findViewById(R.id.spinnerToolbar);
        // The lines arrive asynchronously, so the count is awaited before items are read; the
        // first line must then be stored as the current number without any selection.
        waitFor(() -> spinner.getCount() == 2);
        assertEquals("612345001", spinner.getItemAtPosition(0));
        assertEquals("612345002", spinner.getItemAtPosition(1));
        waitFor(() -> "612345001".equals(prefs().getString(UserUtil.USER_PHONE_NUMBER, null)));
        spinner.setSelection(1);
        waitFor(() -> "612345002".equals(prefs().getString(UserUtil.USER_PHONE_NUMBER, null)));

        assertEquals(List.of("INICIO", "TU CONSUMO", "PERFIL DE USUARIO", "TU TARIFA ACTUAL", "AJUSTES Y EXTRAS",
                "PREGUNTAS FRECUENTES", "CONTACTO", "DESCARGAS", "CERRAR SESIÓN"), drawerItems(home));
        // Each group tap adds its sub-items right below it, and the first group stays open while
        // the second opens, giving fifteen entries.
        tapDrawer(home, "TU CONSUMO");
        tapDrawer(home, "AJUSTES Y EXTRAS");
        assertEquals(List.of("INICIO", "TU CONSUMO", "LLAMADAS", "DATOS", "SMS", "PERFIL DE USUARIO",
                "TU TARIFA ACTUAL", "AJUSTES Y EXTRAS", "BUZÓN DE VOZ Y DESVÍOS", "PIN/PUK", "ROAMING Y AJUSTES",
                "PREGUNTAS FRECUENTES", "CONTACTO", "DESCARGAS", "CERRAR SESIÓN"), drawerItems(home));

        click(home.findViewById(R.id.homeConsumo));
        // getNextStartedActivity takes the intent off the shadow's queue, so the bills check after
        // the second click reads its own intent.
        Intent consumo = shadowOf(app()).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), consumo.getComponent().getClassName());
        assertEquals("consumo", consumo.getStringExtra(MobileActivity.FRAGMENT_EXTRAS));
        click(home.findViewById(R.id.homeBills));
        Intent bills = shadowOf(app()).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), bills.getComponent().getClassName());
        assertEquals("bills", bills.getStringExtra(MobileActivity.FRAGMENT_EXTRAS));
    }
}
