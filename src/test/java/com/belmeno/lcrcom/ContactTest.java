/*
 * Opens the contact screen from the drawer's CONTACTO entry. The conditions link must start a web
 * view of the product page. The next-screen button shows the downloads view, and back must return
 * to contact without closing it. For client 100001 the rates button starts the current-rate
 * screen; for client 200002 it shows a limited-access toast.
 */
package com.belmeno.lcrcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.activities.RatesViewPagerActivity;

import org.junit.Test;

public class ContactTest extends AppTest {

    @Test
    public void contactOpensTheProductPageTheDownloadsAndTheRates() {
        tapDrawer(signIn("100001", "demo1234", false), "CONTACTO");
        MobileActivity contact = next();

        click(contact.findViewById(R.id.conditionContactUs));
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.mobile-operator.example/caracteristicas-producto", page.getDataString());

        click(contact.findViewById(R.id.nextScreenContact));
        assertNotNull(contact.findViewById(R.id.downloadManuals));
        // Back pops the downloads view inside the same activity instead of finishing it.
        contact.onBackPressed();
        idle();
        assertFalse(contact.isFinishing());
        assertNull(contact.findViewById(R.id.downloadManuals));

        click(contact.findViewById(R.id.contactUsRatesButton));
        Intent rates = shadowOf(app()).getNextStartedActivity();
        assertEquals(RatesViewPagerActivity.class.getName(), rates.getComponent().getClassName());
        // This extra makes RatesViewPagerActivity open on CurrentRatesFragment.
        assertEquals("currentTarifa", rates.getStringExtra(MobileActivity.CHILD_FRAGMENT_EXTRAS));
    }

    @Test
    public void ratesButtonIsLimitedForOtherCompanies() {
        // Same flow, signed in as the second client.
        tapDrawer(signIn("200002", "demo5678", false), "CONTACTO");
        MobileActivity contact = next();

        click(contact.findViewById(R.id.contactUsRatesButton));

        assertEquals("Tienes acceso limitado", toast());
    }
}
