/*
 * Opens the downloads screen from the drawer's DESCARGAS entry. Each of the six buttons is tapped
 * in turn, and each must start an ACTION_VIEW intent. The collected addresses are then compared,
 * in tap order, with the expected documents.
 */
package com.belmeno.lcrcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belmeno.lcrcom.activities.MobileActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DownloadsTest extends AppTest {

    @Test
    public void eachDownloadHandsItsDocumentToTheSystem() {
        tapDrawer(signIn("100001", "demo1234", false), "DESCARGAS");
        MobileActivity downloads = next();

        List<String> opened = new ArrayList<>();
        // The order of these ids fixes the order of the collected addresses compared below.
        for (int id : new int[]{R.id.downloadManuals, R.id.downloadApn, R.id.downloadManualIos,
                R.id.downloadApplications, R.id.downloadConfig, R.id.downloadConditions}) {
            click(downloads.findViewById(id));
            Intent intent = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }

        // Index 4 is downloadConfig, whose address is checked only by its file name; the other
        // five must match exactly, in tap order.
        assertTrue(opened.remove(4).endsWith("internet_apple9.mobileconfig"));
        assertEquals(List.of(
                "https://cdn.mobile-operator.example/web_content/manuales/manual_configuracion_apn_android.pdf",
                "https://cdn.mobile-operator.example/web_content/manuales/manual_configuracion_apn_iphone.pdf",
                "https://cdn.mobile-operator.example/web_content/images/tarifas/zonas_y_tarifas_roaming.pdf",
                "https://cdn.mobile-operator.example/web_content/images/tarifas/tarifas_internacionales_movil_particulares.pdf",
                "https://www.mobile-operator.example/caracteristicas-producto"), opened);
    }
}
