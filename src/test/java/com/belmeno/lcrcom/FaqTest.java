/*
 * Checks that the FAQ drawer entry opens a screen with the FAQ title whose web view loaded the
 * bundled HTML asset, and that the asset itself carries that title.
 */
package com.belmeno.lcrcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.belmeno.lcrcom.activities.MobileActivity;

import java.io.InputStream;

import org.junit.Test;

public class FaqTest extends AppTest {

    @Test
    public void drawerFaqShowsTheBundledPage() throws Exception {
        tapDrawer(signIn("100001", "demo1234", false), "PREGUNTAS FRECUENTES");
        MobileActivity faq = next();

        assertEquals("Preguntas Frecuentes", ((TextView) faq.findViewById(R.id.toolbarTitle)).getText().toString());
        WebView page = faq.findViewById(R.id.faqContentWebview);
        assertEquals("file:///android_asset/faqcontent.html", shadowOf(page).getLastLoadedUrl());
        // The asset is read directly because the shadowed WebView only records the URL it was
        // given and renders nothing, so only reading the file shows its heading.
        try (InputStream in = faq.getAssets().open("faqcontent.html")) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Preguntas Frecuentes"));
        }
    }
}
