/*
 * Checks the month-consumption screen for client 100001. After sign-in it opens the screen from
 * the home button and waits until the tariff name and the month panel both show. Every figure is
 * then compared with values recomputed from stubs/backend/data.json. The line spinner is switched,
 * once while the backend holds its answers, to check that a late answer for one line does not add
 * into another's totals. The bonus and rates buttons are checked to swap their panels. The
 * duration and size helpers rebuild the screen's text formats for the expected strings.
 */
package com.belmeno.lcrcom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeno.lcrcom.activities.HomeActivity;
import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.user.UserUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ConsumptionTest extends AppTest {

    @Test
    public void monthConsumptionShowsTheChosenNumbersTariffAllowancesAndTotals() throws Exception {
        HomeActivity home = signIn("100001", "demo1234", false);
        // Waits for the first line specifically, so the screen opens on 612345001.
        waitFor(() -> "612345001".equals(prefs().getString(UserUtil.USER_PHONE_NUMBER, null)));
        click(home.findViewById(R.id.homeConsumo));
        MobileActivity screen = next();

        waitFor(() -> loaded(screen, "Box S Plus"));
        assertFigures(screen, "612345001", "Box S Plus");

        // the second number is chosen and the first again while the stub holds its answers: the
        // second number's, let in late, add nothing to the first's
        Spinner numbers = screen.findViewById(R.id.spinnerMobileTraffic);
        // Both selections are made while the backend is locked, so both requests are pending and
        // their answers arrive together after release.
        slowNetwork(() -> {
            numbers.setSelection(1);
            idle();
            numbers.setSelection(0);
            idle();
        });
        waitFor(() -> loaded(screen, "Box S Plus"));
        assertFigures(screen, "612345001", "Box S Plus");

        // Outside slowNetwork, so the second line loads normally.
        numbers.setSelection(1);
        waitFor(() -> loaded(screen, "Box M Plus"));
        assertFigures(screen, "612345002", "Box M Plus");

        // The bonus button hides the tariff panel and shows the bonus list; the rates button below
        // reverses it.
        click(screen.findViewById(R.id.bonusButton));
        assertEquals(View.GONE, screen.findViewById(R.id.ratesTrafficLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bonoVozLayout).getVisibility());
        RecyclerView bonuses = screen.findViewById(R.id.bonusRecView);
        assertEquals(1, bonuses.getAdapter().getItemCount()); // Bono Extra 250 SMS, no SMS sent
        assertEquals("250 Sms", text(bonuses.getChildAt(0), R.id.bonusRemaining));
        assertEquals("SMS", text(bonuses.getChildAt(0), R.id.typeBonusText));

        click(screen.findViewById(R.id.ratesButton));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ratesTrafficLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bonoVozLayout).getVisibility());
    }

    /** Checks the tariff panel and the month totals against the line's data in the stub's file. */
    private static void assertFigures(Activity screen, String msisdn, String tariffName) throws Exception {
        JSONObject data = new JSONObject(Files.readString(Path.of("stubs", "backend", "data.json")));
        JSONObject line = null;
        // Only the first client's lines are searched; if a number matched twice, the last match
        // would win.
        JSONArray lines = data.getJSONArray("clientes").getJSONObject(0).getJSONArray("lineas");
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).getString("msisdn").equals(msisdn)) {
                line = lines.getJSONObject(i);
            }
        }
        JSONObject tariff = null;
        JSONArray tariffs = data.getJSONArray("tarifas");
        for (int i = 0; i < tariffs.length(); i++) {
            if (tariffs.getJSONObject(i).getString("cod_tarifa").equals(line.getString("cod_tarifa"))) {
                tariff = tariffs.getJSONObject(i);
            }
        }
        JSONArray allowance = tariff.getJSONArray("detalle_tarifa"); // Segundos, Bytes, SMS
        // this month's use: seconds, bytes, SMS and charge
        double[] used = new double[3];
        // Amounts are added as BigDecimal from their strings, so cents sum exactly.
        BigDecimal charge = BigDecimal.ZERO;
        LocalDate today = LocalDate.now();
        JSONArray records = line.getJSONArray("trafico");
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            // A record lies dias days back from today and is skipped if that falls before the 1st.
            // For example, on the 10th, dias 9 lands on the 1st and counts, while dias 10 falls in
            // last month.
            if (today.minusDays(r.getInt("dias")).isBefore(today.withDayOfMonth(1))) {
                continue;
            }
            // "VDS".indexOf maps V, D and S to 0, 1 and 2: seconds, bytes and SMS, the allowance
            // order. Any other letter gives -1 and throws.
            used["VDS".indexOf(r.getString("tipo_servicio"))] += r.getDouble("unidades_trafico");
            charge = charge.add(new BigDecimal(r.getString("importe")));
        }
        double[] left = new double[3];
        for (int k = 0; k < 3; k++) {
            // Clamped at 0, so use beyond the allowance shows nothing left rather than a negative
            // figure.
            left[k] = Math.max(0, allowance.getJSONObject(k).getDouble("unidades") - used[k]);
        }

        assertEquals(tariffName, text(screen, R.id.denominacion));
        assertEquals(duration(left[0]), text(screen, R.id.llamdasRemaining));
        assertEquals(size(left[1]), text(screen, R.id.datosRemaining));
        assertEquals(Math.round(left[2]) + " Sms", text(screen, R.id.smsRemaining));
        assertEquals(duration(used[0]), text(screen, R.id.callConsumMonth));
        assertEquals(size(used[1]), text(screen, R.id.dataConsumMonth));
        assertEquals(Math.round(used[2]) + " Sms", text(screen, R.id.smsConsumMonth));
        // The charge is cut to two decimals, not rounded, and its trailing zeros are dropped. For
        // example, 12.345 becomes "12.34" and 5.50 becomes "5.5", with a point, not a comma.
        assertEquals(charge.setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + " €/mes",
                text(screen, R.id.importeTotal));
    }

    /** "5 Min 40 Sec", "2 Min", "45 Sec". */
    private static String duration(double seconds) {
        // Rounds to whole seconds first, so 59.6 becomes 60 and reads "1 Min".
        long s = Math.round(seconds);
        return s < 60 ? s + " Sec" : s / 60 + " Min" + (s % 60 > 0 ? " " + s % 60 + " Sec" : "");
    }

    /** Bytes in the largest binary unit up to GB, two decimals cut: "1,41 GB"; none is "0 GB". */
    private static String size(double bytes) {
        if (bytes <= 0) {
            return "0 GB";
        }
        String[] units = {"Bytes", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until below 1024 or at GB. For example, 1536 bytes gives "1,5 KB".
        // Values past GB stay in GB, such as "2048 GB".
        while (bytes >= 1024 && unit < 3) {
            bytes /= 1024;
            unit++;
        }
        return BigDecimal.valueOf(bytes).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
                .replace('.', ',') + " " + units[unit];
    }

    /** Both answers are in: the tariff panel names this tariff and the month panel is back. */
    private static boolean loaded(Activity screen, String tariffName) {
        // The tariff name alone could match before the month panel is back, so both are required.
        return text(screen, R.id.denominacion).equals(tariffName)
                && screen.findViewById(R.id.monthConsumptionLayout).getVisibility() == View.VISIBLE;
    }

}
