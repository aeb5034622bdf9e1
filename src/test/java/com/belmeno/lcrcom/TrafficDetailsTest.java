/*
 * Checks the mobile traffic details screen against the stub backend's traffic records. A signed-in
 * user picks a line and opens the details screen from the drawer. The test then reads the call,
 * data and SMS tabs through their fragments' views. The first test checks each tab's first
 * seven-day window, loading the week before, and one call's detail dialog. The second switches
 * lines on every tab while answers are held back, and checks that late answers for the line left
 * behind add no rows. Expected dates are computed from today, so they follow the backend's day
 * offsets rather than fixed dates.
 */
package com.belmeno.lcrcom;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belmeno.lcrcom.activities.HomeActivity;
import com.belmeno.lcrcom.activities.MobileTrafficDetailsActivity;
import com.belmeno.lcrcom.fragments.mobile.CallFragmentDetails;
import com.belmeno.lcrcom.fragments.mobile.DataFragmentDetails;
import com.belmeno.lcrcom.fragments.mobile.SmsDetailsFragment;
import com.belmeno.lcrcom.user.UserUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TrafficDetailsTest extends AppTest {

    @Test
    public void eachTabListsTheChosenNumbersWeekOfItsKindAndFetchesTheWeekBefore() {
        HomeActivity home = signIn("100001", "demo1234", false);
        Spinner numbers = home.findViewById(R.id.spinnerToolbar);
        // The spinner fills asynchronously; two entries means both lines of user 100001 have
        // arrived, so index 1 exists.
        waitFor(() -> numbers.getCount() == 2);
        numbers.setSelection(1);
        // Waiting for the saved number makes the details screen open for 612345002 rather than the
        // first line.
        waitFor(() -> "612345002".equals(prefs().getString(UserUtil.USER_PHONE_NUMBER, null)));

        // drawer: TU CONSUMO > DATOS
        tapDrawer(home, "TU CONSUMO", "DATOS");
        next(); // MobileActivity "consumoDetails" hands on to the details screen
        MobileTrafficDetailsActivity details = next();
        // Opening DATOS starts on page 1, the data tab between calls and SMS.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.viewpager)).getCurrentItem());

        View calls = page(details, CallFragmentDetails.class);
        View data = page(details, DataFragmentDetails.class);
        View sms = page(details, SmsDetailsFragment.class);
        // All three tabs load on their own; this line has no SMS in the first window, so its empty
        // message is what shows.
        waitFor(() -> rows(calls).getAdapter().getItemCount() == 3 && rows(data).getAdapter().getItemCount() == 3
                && sms.findViewById(R.id.noTrafficTextview).getVisibility() == View.VISIBLE);
        // day(6) to day(0) is seven days inclusive, ending today.
        assertEquals(day(6), text(calls, R.id.fromDateText));
        assertEquals(day(0), text(calls, R.id.toDateText));
        // Rows run newest first: call 0 is today, call 2 five days ago.
        assertRow(calls, 0, "612345001", day(0) + "   00:07:00", "3 Min");
        assertRow(calls, 1, "913334455", day(2) + "   11:20:00", "1 Min 2 Sec");
        assertRow(calls, 2, "655443322", day(5) + "   19:00:00", "25 Min");
        assertRow(data, 0, "N/A", day(0) + "   00:12:00", "200 MB");
        assertRow(data, 1, "N/A", day(1) + "   15:30:00", "1 GB");
        assertRow(data, 2, "N/A", day(4) + "   10:00:00", "500 MB");
        assertEquals(0, rows(sms).getAdapter().getItemCount());
        assertEquals(details.getString(R.string.no_sms), text(sms, R.id.noTrafficTextview));

        // Each fetch adds the previous seven days, moving the from date from day(6) to day(13).
        click(calls.findViewById(R.id.fetchMoreData));
        click(data.findViewById(R.id.fetchMoreData));
        // Calls gain two older rows; data finds none in that week, so it shows the no-data text
        // while keeping its three earlier rows.
        waitFor(() -> rows(calls).getAdapter().getItemCount() == 5
                && data.findViewById(R.id.noTrafficTextview).getVisibility() == View.VISIBLE);
        assertEquals(day(13), text(calls, R.id.fromDateText));
        assertRow(calls, 3, "655443322", day(8) + "   09:40:00", "5 Min");
        assertRow(calls, 4, "913334455", day(11) + "   14:10:00", "59 Sec");
        assertEquals(day(13), text(data, R.id.fromDateText));
        assertEquals(details.getString(R.string.no_data), text(data, R.id.noTrafficTextview));
        assertEquals(3, rows(data).getAdapter().getItemCount());

        // Row 1 is the call to 913334455 two days ago; its dialog shows the chosen line,
        // 612345002, as the caller.
        click(rows(calls).getChildAt(1).findViewById(R.id.infoImage));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("612345002", text(dialog, R.id.phnNo));
        assertEquals("913334455", text(dialog, R.id.mobileDialogDesPhNo));
        assertEquals(day(2), text(dialog, R.id.mobileDialogDate));
        assertEquals("11:20", text(dialog, R.id.mobileDialogHour));
        assertEquals("1 Min 2 Sec", text(dialog, R.id.mobileDialogDuration));
        assertEquals("0.00€", text(dialog, R.id.mobileDialogCharges));
    }

    @Test
    public void answersStillDueForANumberLeftAddNothingToTheChosenOnes() {
        HomeActivity home = signIn("100001", "demo1234", false);
        waitFor(() -> "612345001".equals(prefs().getString(UserUtil.USER_PHONE_NUMBER, null)));
        tapDrawer(home, "TU CONSUMO", "LLAMADAS");
        next();
        MobileTrafficDetailsActivity details = next();
        View[] pages = {page(details, CallFragmentDetails.class), page(details, DataFragmentDetails.class),
                page(details, SmsDetailsFragment.class)};
        waitFor(() -> count(pages[0]) == 5 && count(pages[1]) == 4 && count(pages[2]) == 3);

        // on each tab the second number is chosen and the first again while the stub holds its
        // answers: the second number's, let in late, add no rows
        slowNetwork(() -> {
            // Choosing index 1 and then 0 leaves each tab on the first line again while the second
            // line's answers are still held.
            for (int index : new int[]{1, 0}) {
                for (View page : pages) {
                    ((Spinner) page.findViewById(R.id.spinnerDetailsMobile)).setSelection(index);
                }
                idle();
            }
        });
        // The >= wait lets late answers land; the exact checks below then catch any rows they
        // added.
        waitFor(() -> count(pages[0]) >= 5 && count(pages[1]) >= 4 && count(pages[2]) >= 3);
        assertEquals(5, count(pages[0]));
        assertEquals(4, count(pages[1]));
        assertEquals(3, count(pages[2]));
        // The SMS tab must still show its three rows rather than the empty message.
        assertEquals(View.GONE, pages[2].findViewById(R.id.noTrafficTextview).getVisibility());
    }

    private static int count(View page) {
        return rows(page).getAdapter().getItemCount();
    }

    private static View page(MobileTrafficDetailsActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Fails the test when the activity holds no fragment of that type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView rows(View page) {
        return page.findViewById(R.id.mobileDetailsRecyclerView);
    }

    private static void assertRow(View page, int index, String number, String dateTime, String amount) {
        // getChildAt counts laid-out row views, so index matches the adapter position only while
        // the list is unscrolled and the row is on screen.
        View row = rows(page).getChildAt(index);
        assertEquals(number, text(row, R.id.destinationPhnNo));
        assertEquals(dateTime, text(row, R.id.dateTime));
        // The amount (minutes, seconds or MB/GB) sits in the view with id operatorName.
        assertEquals(amount, text(row, R.id.operatorName));
    }

    private static String day(int daysAgo) {
        // Same dd/MM/yyyy form the screen shows; day(0) is today, day(13) two weeks back minus one
        // day.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }


    private static String text(Dialog dialog, int id) {
        // A missing id gives null from findViewById and so a NullPointerException here, failing
        // the test.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
