/*
 * Drives the bills screen against the stub backend. Each test signs in as client 100001 and opens
 * the screen from the home button. Tests can point the screen at another line by overwriting the
 * stored phone number before the tap. The checks cover the last-bill figure, the bar chart, the
 * bill list, and the PDF flow: the permission prompt, the first download, and reopening the saved
 * file. Other cases cover a comma-decimal amount, per-line PDF files with a download that breaks
 * off, and a line the service rejects. The shown helper reads whatever fragment sits in
 * containerFrame, and month rebuilds month names for the expected text.
 */
package com.belmeno.lcrcom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeno.lcrcom.activities.HomeActivity;
import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.fragments.bills.BillDetailsFragment;
import com.belmeno.lcrcom.fragments.bills.BillsGraphFragment2;
import com.belmeno.lcrcom.user.UserUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BillsTest extends AppTest {

    // line 612345001's bills in data.json, oldest first; the last one is last month's
    private static final float[] AMOUNTS = {18.20f, 21.75f, 19.99f, 25.30f, 17.45f, 22.10f, 20.05f, 23.456f};

    @Test
    public void billsShowTheChartAndListAndABillsPdfIsDownloadedOnceAndOpened() throws Exception {
        MobileActivity screen = openBills();
        waitFor(() -> screen.findViewById(R.id.graphLinearLayout).getVisibility() == View.VISIBLE);
        // 23.456 is shown as "23,46 €": rounded to two decimals and written with a decimal comma.
        assertEquals("23,46 €", text(screen.getWindow().getDecorView(), R.id.ultimaFactura));

        // the last five bills in response order, then the current month's empty bar
        IBarDataSet bars = ((BarChart) screen.findViewById(R.id.barChart)).getData().getDataSets().get(0);
        // Five bills plus the current month's bar give six entries.
        assertEquals(6, bars.getEntryCount());
        for (int i = 0; i < 6; i++) {
            // Bars sit at x = 10, 20, … 60, not at 0..5.
            assertEquals((i + 1) * 10f, bars.getEntryForIndex(i).getX(), 0f);
            // Bars 0..4 take AMOUNTS[3..7], the last five of the eight bills; bar 5, the current
            // month, is 0.
            assertEquals(i < 5 ? AMOUNTS[i + 3] : 0f, bars.getEntryForIndex(i).getY(), 0f);
            assertEquals(ContextCompat.getColor(screen, i < 5 ? R.color.text_color_app : R.color.bills_last_month),
                    (int) bars.getColors().get(i));
            // The label at x = (i+1)*10 is the month 5-i months back. For example, bar 4 is last
            // month, the newest bill, and bar 5 is this month.
            assertEquals(month("MMM", 5 - i).toUpperCase(), ((BarChart) screen.findViewById(R.id.barChart))
                    .getXAxis().getValueFormatter().getFormattedValue((i + 1) * 10f, null));
        }

        // every bill, newest first
        RecyclerView list = screen.findViewById(R.id.graphRecView);
        assertEquals(8, list.getAdapter().getItemCount());
        // Row 0 is the newest bill (last month) and row 7 the oldest, eight months back.
        assertEquals(month("MMMM", 1), text(list.getChildAt(0), R.id.monthNameBill));
        assertEquals("23,46 €", text(list.getChildAt(0), R.id.monthChargeBill));
        assertEquals(month("MMMM", 8), text(list.getChildAt(7), R.id.monthNameBill));
        // 18.20 loses its trailing zero in the list, unlike the two-decimal header figure.
        assertEquals("18,2 €", text(list.getChildAt(7), R.id.monthChargeBill));

        // without the storage permission the tap asks for it
        File pdf = new File(app().getFilesDir(), "100001facturas_cliente_612345001_"
                + LocalDate.now().withDayOfMonth(1).minusMonths(1) + ".pdf");
        // The expected file joins client id 100001, "facturas_cliente_", the line and the first
        // day of last month in yyyy-MM-dd form. Tapping row 0 with no permission granted brings up
        // the rationale dialog.
        click(list.getChildAt(0).findViewById(R.id.seePdfImage));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("AJUSTES", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Declining must leave no file behind.
        click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(pdf.exists());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(list.getChildAt(0).findViewById(R.id.seePdfImage));
        waitFor(() -> shown(screen) instanceof BillDetailsFragment);
        // The details fragment gets the full path in its "fileName" argument, not only the file
        // name.
        assertEquals(pdf.getPath(), shown(screen).getArguments().getString("fileName"));
        // ISO-8859-1 maps each byte to one char, so the PDF header can be checked as text.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // Recorded so the second tap can prove the file was not written again.
        long saved = pdf.lastModified();

        // back on the list, the second tap opens the saved file without downloading it again
        screen.onBackPressed();
        idle();
        // Waits for all eight rows to be laid out, so getChildAt(0) is the newest bill.
        waitFor(() -> shown(screen) instanceof BillsGraphFragment2
                && ((RecyclerView) screen.findViewById(R.id.graphRecView)).getChildCount() == 8);
        // The same dialog count after the tap means no progress dialog, so no second download.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(((RecyclerView) screen.findViewById(R.id.graphRecView)).getChildAt(0).findViewById(R.id.seePdfImage));
        idle();
        assertTrue(shown(screen) instanceof BillDetailsFragment);
        assertEquals(pdf.getPath(), shown(screen).getArguments().getString("fileName"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(saved, pdf.lastModified());
    }

    @Test
    public void aBillAmountWithADecimalCommaIsShown() {
        MobileActivity screen = openBills("612345002");
        waitFor(() -> screen.findViewById(R.id.graphLinearLayout).getVisibility() == View.VISIBLE);
        assertEquals("31,95 €", text(screen.getWindow().getDecorView(), R.id.ultimaFactura));
        assertEquals("31,95 €", text(((RecyclerView) screen.findViewById(R.id.graphRecView)).getChildAt(0), R.id.monthChargeBill));
        // Entry 4 is the newest bill's bar.
        assertEquals(31.95f, ((BarChart) screen.findViewById(R.id.barChart)).getData().getDataSets().get(0)
                .getEntryForIndex(4).getY(), 0f);
    }

    @Test
    public void eachLinesPdfIsItsOwnAndOneBrokenOffMidwayLeavesNoFile() {
        // Granted up front, so the tap downloads at once with no prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = signIn("100001", "demo1234", false);
        waitFor(() -> prefs().getString(UserUtil.USER_PHONE_NUMBER, null) != null);
        click(home.findViewById(R.id.homeBills));
        MobileActivity first = next();
        tapLastMonthsBill(first);
        waitFor(() -> shown(first) instanceof BillDetailsFragment);
        String[] saved = {new File(shown(first).getArguments().getString("fileName")).getName()};
        // The files directory then holds exactly this one PDF.
        assertArrayEquals(saved, app().getFilesDir().list());

        // the second line's bill of the same month is downloaded, not the first line's opened; its
        // answer breaks off midway (stub), which leaves no file and the list on screen, tap after tap
        prefs().edit().putString(UserUtil.USER_PHONE_NUMBER, "612345002").commit();
        // The stored number has just become 612345002, so this screen shows the second line's
        // bills.
        click(home.findViewById(R.id.homeBills));
        MobileActivity second = next();
        // Two taps check that a failed download does not leave a half file that a later tap would
        // open.
        for (int tap = 0; tap < 2; tap++) {
            int dialogs = ShadowDialog.getShownDialogs().size();
            tapLastMonthsBill(second);
            // A new dialog after the tap is the download's progress dialog.
            assertTrue(ShadowDialog.getShownDialogs().size() > dialogs); // the download's progress
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Only the first line's PDF is present: the partial answer was not kept.
            assertArrayEquals(saved, app().getFilesDir().list());
            assertTrue(shown(second) instanceof BillsGraphFragment2);
        }
    }

    @Test
    public void aLineTheServiceDoesNotKnowShowsItsErrorAndNoChart() {
        // A number the backend does not know for this client.
        MobileActivity screen = openBills("699999999");
        waitFor(() -> toast() != null);
        assertEquals("El número de teléfono no pertenece al cliente.", toast());
        // On the error, both the chart and its progress bar end up GONE, so neither a chart nor an
        // endless spinner remains.
        assertEquals(View.GONE, screen.findViewById(R.id.graphLinearLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.graphProgressBar).getVisibility());
    }

    /** Signs in, lets the home screen store the chosen number (or puts this one in its place), taps FACTURAS. */
    private static MobileActivity openBills(String... storedNumber) {
        HomeActivity home = signIn("100001", "demo1234", false);
        waitFor(() -> prefs().getString(UserUtil.USER_PHONE_NUMBER, null) != null);
        // The varargs make the number optional; with none, the number the home screen stored is
        // used.
        if (storedNumber.length > 0) {
            prefs().edit().putString(UserUtil.USER_PHONE_NUMBER, storedNumber[0]).commit();
        }
        click(home.findViewById(R.id.homeBills));
        return next();
    }

    private static void tapLastMonthsBill(MobileActivity screen) {
        // The list must hold all eight rows before row 0 can be tapped as last month's bill.
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.graphRecView)).getChildCount() == 8);
        click(((RecyclerView) screen.findViewById(R.id.graphRecView)).getChildAt(0).findViewById(R.id.seePdfImage));
    }

    private static Fragment shown(MobileActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.containerFrame);
    }

    /** The month this many months before the current one, as the app's date format gives it. */
    private static String month(String pattern, int monthsAgo) {
        // Taking the first of the month keeps the result in the right month whatever today's day
        // is. The default locale is used so the names match the app's own formatting.
        LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(monthsAgo);
        return new SimpleDateFormat(pattern, Locale.getDefault())
                .format(Date.from(first.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

}
