/*
 * Covers the current-rate screen and the rate and bonus portfolio it opens. The tests check the
 * displayed tariffs, charges with and without tax, and changing the rate or adding a bonus through
 * a confirmation dialog and a result screen. They also check the errors for the active rate or an
 * already held bonus, selection that survives row reuse, and leaving before the server answers.
 * The helpers chain this flow: portfolio signs in, opens the current rate and waits for the
 * five-row list, while confirm and contract accept the dialog, take the started result screen and,
 * on success, return to a freshly loaded current rate.
 */
package com.belmeno.lcrcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.belmeno.lcrcom.activities.HomeActivity;
import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.activities.RatesViewPagerActivity;
import com.belmeno.lcrcom.app.URLHelp;
import com.squareup.picasso.Picasso;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RatesTest extends AppTest {

    /** Starts the rates activity the app asked for and waits until the current rate has loaded. */
    private static MobileActivity currentRate() {
        return loaded(next());
    }

    private static <T extends Activity> T loaded(T screen) {
        // The phone field must hold only digits and the progress bar must be gone, so empty or
        // placeholder text does not count as loaded.
        waitFor(() -> text(screen, R.id.phoneNumberRate).matches("\\d+")
                && screen.findViewById(R.id.currentRateProgress).getVisibility() == View.GONE);
        return screen;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // getChildAt indexes laid-out children, so these helpers assume row i is child i of the
        // list.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Waits for the contract screen opened from the current-rate screen to load its portfolio. */
    private static void waitForPortfolio(Activity screen) {
        RecyclerView rates = screen.findViewById(R.id.allRatesRecView);
        // The portfolio holds five rates, indexed 0 to 4 in these tests: Box S Plus at 0, Box M at
        // 1, Box Ilimitada at 3 and Box Especial at 4.
        waitFor(() -> rates.getChildCount() == 5
                && screen.findViewById(R.id.allRateProgress).getVisibility() == View.GONE);
    }

    /** Signs in, opens the current rate from the drawer, taps its change or bonus button and waits for the portfolio. */
    private static MobileActivity portfolio(int button) {
        HomeActivity home = home("100001", "demo1234");
        tapDrawer(home, "TU TARIFA ACTUAL");
        MobileActivity screen = currentRate();
        // button is either the change-rate or the activate-bonus button of the current-rate
        // screen; both wait for the same five-row list.
        click(screen.findViewById(button));
        waitForPortfolio(screen);
        return screen;
    }

    /** The radio button of a rate or bonus row. */
    private static RadioButton radio(View row) {
        View rate = row.findViewById(R.id.activatedRateRadio);
        // Rate rows and bonus rows use different radio ids, so the rate id is tried first; a row
        // with neither yields null.
        return rate != null ? (RadioButton) rate : row.findViewById(R.id.bonusRadioCalll);
    }

    private static RadioButton radio(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw here.
        return radio(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The rate lines a rate row shows. */
    private static List<String> lines(View row) {
        ViewGroup container = row.findViewById(R.id.ratesContainer);
        // Lines are read in child order, so the expected lists follow the row's calls, data, SMS
        // order.
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            lines.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return lines;
    }

    /** Binds a row's view to another position of its list, as the list does when it reuses a row on scrolling. */
    @SuppressWarnings("unchecked")
    private static void rebind(RecyclerView list, RecyclerView.ViewHolder row, int position) {
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(row, position);
    }

    /** Confirms the dialog the app shows and waits for the result screen it starts. */
    private static MobileActivity confirm(int yesButton) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(yesButton));
        // The answer to the confirmation is asynchronous, so the started intent is awaited before
        // next() uses it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    /** Confirms the dialog, and from the success screen goes on to the current rate, loaded. */
    private static MobileActivity contract(int yesButton) {
        // gestionarTarifaSuccess is on the success screen, so contract is used only where the
        // change is expected to succeed.
        click(confirm(yesButton).findViewById(R.id.gestionarTarifaSuccess));
        return currentRate();
    }

    @Test
    public void currentRateShowsTariffChargeAndBonuses() {
        HomeActivity home = home("100001", "demo1234");
        // The miss count is taken after sign-in, so only image requests made by the rate screen
        // count toward the three expected below.
        long imagesAsked = Picasso.get().getSnapshot().cacheMisses;
        tapDrawer(home, "TU TARIFA ACTUAL");
        MobileActivity screen = currentRate();

        // Box S Plus: 6000 s, 1 GiB, 100 SMS, 6.60 + 21% (province 33) = 7.986
        assertEquals("612345001", text(screen, R.id.phoneNumberRate));
        // The hiring date uses dd/MM/yyyy, the same pattern the change test builds for today.
        assertEquals("15/03/2024", text(screen, R.id.hiringDate));
        assertEquals("100 MIN", text(screen, R.id.currentCallRate));
        assertEquals("1 GB", text(screen, R.id.currentDataRate));
        assertEquals("100 SMS", text(screen, R.id.currentSmsRate));
        // 7.986 is shown as 7.98 rather than 7.99, so the charge is cut to two decimals, not
        // rounded.
        assertEquals("7.98 €/mes", text(screen, R.id.chargesRate));

        RecyclerView bonuses = screen.findViewById(R.id.currentBonusRecyclerView);
        // The bonus rows come in the order the current bonuses are listed: data first, then
        // minutes.
        assertEquals(2, bonuses.getChildCount());
        assertEquals("500 MB", rowText(bonuses, 0, R.id.currentDataBonus));
        assertEquals("Datos", rowText(bonuses, 0, R.id.currentBonusType));
        // Whole amounts show without decimals (3, not 3.00) and 2.50 shows as 2.5.
        assertEquals("3 €/bono", rowText(bonuses, 0, R.id.chargesBonus));
        assertEquals("100 MIN", rowText(bonuses, 1, R.id.currentDataBonus));
        assertEquals("Minutos", rowText(bonuses, 1, R.id.currentBonusType));
        assertEquals("2.5 €/bono", rowText(bonuses, 1, R.id.chargesBonus));
        // the tariff's image and both bonus images are asked for (the placeholder shows offline)
        waitFor(() -> Picasso.get().getSnapshot().cacheMisses >= imagesAsked + 3);
    }

    @Test
    public void taxFreeProvinceSeesChargesAsReceived() {
        HomeActivity home = home("300003", "demo9012");
        tapDrawer(home, "TU TARIFA ACTUAL");
        MobileActivity screen = currentRate();

        // Melilla (province 35): Box M at 9.90 and the 1 GB bonus at 4.13, without 21%
        assertEquals("9.9 €/mes", text(screen, R.id.chargesRate));
        RecyclerView bonuses = screen.findViewById(R.id.currentBonusRecyclerView);
        assertEquals("4.13 €/bono", rowText(bonuses, 0, R.id.chargesBonus));

        // In the portfolio, the total and the first rate's price are also shown without tax for
        // this account (6.6, while the taxed account sees 7.98).
        click(screen.findViewById(R.id.changeCurrentRate));
        waitForPortfolio(screen);
        assertEquals("9.9 €/mes", text(screen, R.id.totalChargeRate));
        RecyclerView rates = screen.findViewById(R.id.allRatesRecView);
        assertEquals("Box S Plus", rowText(rates, 0, R.id.nameRates));
        assertEquals("6.6 €/mes", rowText(rates, 0, R.id.totalChargesRate));
    }

    @Test
    public void changeRatePicksARateFromThePortfolioAndContractsIt() {
        MobileActivity screen = portfolio(R.id.changeCurrentRate);
        assertEquals("Box S Plus", text(screen, R.id.denominacionRates));
        // Before anything is picked, the header shows the active rate and its taxed total.
        assertEquals("7.98 €/mes", text(screen, R.id.totalChargeRate));

        click(screen.findViewById(R.id.changeAllRate));
        // Pressing change with no row selected only shows this toast.
        assertEquals("Por favor seleccione una tasa", toast());

        RecyclerView rates = screen.findViewById(R.id.allRatesRecView);
        assertEquals("Box Ilimitada", rowText(rates, 3, R.id.nameRates));
        // Selecting a row fills the summary, whose charge is the bare amount without a unit.
        click(rates.getChildAt(3).findViewById(R.id.activatedRateRadio));
        assertEquals("Box Ilimitada", text(screen, R.id.changedName));
        assertEquals("ILIMITADOS", text(screen, R.id.changedCallRate));
        assertEquals("10 GB", text(screen, R.id.changedDataRate));
        assertEquals("1000 SMS", text(screen, R.id.changedSmsRate));
        assertEquals("24.99", text(screen, R.id.changedCharges));

        click(screen.findViewById(R.id.changeAllRate));
        MobileActivity changed = contract(R.id.yesChangeRateButton);
        assertEquals("ILIMITADOS", text(changed, R.id.currentCallRate));
        assertEquals("10 GB", text(changed, R.id.currentDataRate));
        assertEquals("1000 SMS", text(changed, R.id.currentSmsRate));
        assertEquals("24.99 €/mes", text(changed, R.id.chargesRate));
        // Contracting sets the hiring date to the day of the change.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(changed, R.id.hiringDate));
    }

    @Test
    public void changingToTheActiveRateShowsTheError() {
        HomeActivity home = home("100001", "demo1234");
        // Entering through the voicemail screen's rates button must lead to the same current-rate
        // screen.
        tapDrawer(home, "AJUSTES Y EXTRAS", "BUZÓN DE VOZ Y DESVÍOS");
        MobileActivity voicemail = next();
        click(voicemail.findViewById(R.id.buttonRateBuzon));
        MobileActivity screen = currentRate();
        click(screen.findViewById(R.id.changeCurrentRate));
        waitForPortfolio(screen);

        RecyclerView rates = screen.findViewById(R.id.allRatesRecView);
        // Row 0 is the active rate, so confirming it must open the error screen instead of the
        // success one.
        click(rates.getChildAt(0).findViewById(R.id.activatedRateRadio));
        click(screen.findViewById(R.id.changeAllRate));
        MobileActivity error = confirm(R.id.yesChangeRateButton);
        assertEquals("La tarifa que se intenta asignar, es la que se encuentra activa en estos momentos",
                text(error, R.id.errorText));
    }

    @Test
    public void activateBonusAddsItToTheCurrentRate() {
        MobileActivity screen = portfolio(R.id.activateBonusRate);

        click(screen.findViewById(R.id.bonoDeSMSLayout));
        RecyclerView sms = screen.findViewById(R.id.rateBonusSmsRecView);
        // The SMS list fills only after its header is tapped, so its two rows are awaited.
        waitFor(() -> sms.getChildCount() == 2);
        assertEquals("250 SMS", rowText(sms, 1, R.id.bonusRateCall));
        click(sms.getChildAt(1).findViewById(R.id.bonusRadioCalll));
        assertEquals("250 SMS", text(screen, R.id.applySmsRate));
        click(screen.findViewById(R.id.activateSmsBonusButton));

        MobileActivity changed = contract(R.id.yesBonusButton);
        RecyclerView bonuses = changed.findViewById(R.id.currentBonusRecyclerView);
        // The new bonus is appended after the two already held, at index 2.
        assertEquals(3, bonuses.getChildCount());
        assertEquals("250 SMS", rowText(bonuses, 2, R.id.currentDataBonus));
        assertEquals("Sms", rowText(bonuses, 2, R.id.currentBonusType));
    }

    @Test
    public void activatingAHeldBonusShowsTheError() {
        HomeActivity home = home("100001", "demo1234");
        tapDrawer(home, "PERFIL DE USUARIO");
        MobileActivity profile = next();
        // This path enters the rates through the profile's button.
        click(profile.findViewById(R.id.buttonUserRates));
        MobileActivity screen = currentRate();
        click(screen.findViewById(R.id.activateBonusRate));
        waitForPortfolio(screen);

        click(screen.findViewById(R.id.bonoDeDatosLayout));
        RecyclerView data = screen.findViewById(R.id.rateBonusDataRecView);
        waitFor(() -> data.getChildCount() == 3);
        // Row 1 of the data bonuses is the 500 MB bonus the line already holds, as the first test
        // shows, so the server answers with the error.
        assertEquals("500 MB", rowText(data, 1, R.id.bonusRateCall));
        click(data.getChildAt(1).findViewById(R.id.bonusRadioCalll));
        click(screen.findViewById(R.id.activateDataBonusButton));
        MobileActivity error = confirm(R.id.yesBonusButton);
        assertEquals("El bono ya está contratado en la línea indicada.", text(error, R.id.errorText));
    }

    @Test
    public void reusedRateRowsShowTheirOwnPlanAndTheSelection() {
        MobileActivity screen = portfolio(R.id.changeCurrentRate);
        RecyclerView rates = screen.findViewById(R.id.allRatesRecView);
        // Row 3 is checked first so the reuse below shows whether the checked state follows the
        // position or the view.
        click(radio(rates, 3));

        // scrolling shows the checked row's view for the first plan, then for its own again
        RecyclerView.ViewHolder row = rates.findViewHolderForAdapterPosition(3);
        rebind(rates, row, 0);
        // Bound to position 0, the same view must show plan 0's name and lines and be unchecked;
        // bound back to 3, it must be checked again, so the selection is kept by position.
        assertEquals("Box S Plus", text(row.itemView, R.id.nameRates));
        assertEquals(List.of("100 MIN", "1 GB", "100 SMS"), lines(row.itemView));
        assertFalse(radio(row.itemView).isChecked());
        rebind(rates, row, 3);
        assertEquals(List.of("ILIMITADOS", "10 GB", "1000 SMS"), lines(row.itemView));
        assertTrue(radio(row.itemView).isChecked());
        assertEquals("Box Ilimitada", text(screen, R.id.changedName));

        // Picking another row moves the single selection, so row 1 becomes checked and row 3 is
        // cleared.
        click(radio(rates, 1));
        assertEquals("Box M", text(screen, R.id.changedName));
        assertTrue(radio(rates, 1).isChecked());
        assertFalse(radio(rates, 3).isChecked());
    }

    @Test
    public void reusedBonusRowsShowTheirOwnSelection() {
        MobileActivity screen = portfolio(R.id.activateBonusRate);

        // Each row holds a section header and its bonus list; the voice, data and SMS sections are
        // checked the same way.
        int[][] sections = {{R.id.bonoDeVozLayout, R.id.rateBonusVozRecView},
                {R.id.bonoDeDatosLayout, R.id.rateBonusDataRecView}, {R.id.bonoDeSMSLayout, R.id.rateBonusSmsRecView}};
        for (int[] section : sections) {
            click(screen.findViewById(section[0]));
            RecyclerView bonuses = screen.findViewById(section[1]);
            // At least two rows are needed so the checked row can be rebound to a second position.
            waitFor(() -> bonuses.getChildCount() >= 2);
            click(radio(bonuses, 0));
            // scrolling shows the checked row's view for the next bonus, then for its own again
            RecyclerView.ViewHolder row = bonuses.findViewHolderForAdapterPosition(0);
            rebind(bonuses, row, 1);
            assertFalse(radio(row.itemView).isChecked());
            // Once the row is bound back, selecting row 1 must clear row 0, so only one bonus per
            // section is checked.
            rebind(bonuses, row, 0);
            click(radio(bonuses, 1));
            assertFalse(radio(bonuses, 0).isChecked());
            assertTrue(radio(bonuses, 1).isChecked());
        }
    }

    @Test
    public void aRateWithSmsInWordsIsShownAndContracted() {
        MobileActivity screen = portfolio(R.id.changeCurrentRate);

        // Box Especial's SMS allowance reads "ilimitados"
        RecyclerView rates = screen.findViewById(R.id.allRatesRecView);
        assertEquals("Box Especial", rowText(rates, 4, R.id.nameRates));
        // The SMS allowance given in words keeps its lower-case text with the SMS suffix, while
        // unlimited calls show as ILIMITADOS.
        assertEquals(List.of("ILIMITADOS", "5 GB", "ilimitados SMS"), lines(rates.getChildAt(4)));
        click(radio(rates, 4));
        assertEquals("ilimitados SMS", text(screen, R.id.changedSmsRate));
        click(screen.findViewById(R.id.changeAllRate));

        MobileActivity changed = contract(R.id.yesChangeRateButton);
        assertEquals("ilimitados SMS", text(changed, R.id.currentSmsRate));
        click(changed.findViewById(R.id.changeCurrentRate));
        // Reopening the portfolio from the new current rate must show the contracted rate in the
        // header with the same SMS text.
        waitForPortfolio(changed);
        assertEquals("Box Especial", text(changed, R.id.denominacionRates));
        assertEquals("ilimitados SMS", text(changed, R.id.ratesSms));
    }

    @Test
    public void leavingBeforeTheRateChangeIsAnsweredOpensNoScreen() {
        HomeActivity home = home("100001", "demo1234");
        tapDrawer(home, "TU TARIFA ACTUAL");
        // The activity is built through a controller so the test can drive it to destroyed while
        // the request is pending.
        ActivityController<RatesViewPagerActivity> rates = Robolectric.buildActivity(RatesViewPagerActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        RatesViewPagerActivity screen = loaded(rates.get());
        click(screen.findViewById(R.id.changeCurrentRate));
        waitForPortfolio(screen);
        click(radio(screen.findViewById(R.id.allRatesRecView), 3));
        click(screen.findViewById(R.id.changeAllRate));

        // the user confirms and presses back at once; the host destroys the activity before the answer
        AtomicInteger answers = new AtomicInteger();
        // The listener counts every request the app's queue finishes, which marks that an answer
        // came after the activity was gone.
        RequestQueue.RequestFinishedListener<Object> answered = request -> answers.incrementAndGet();
        URLHelp.getRequestQueue(app()).addRequestFinishedListener(answered);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesChangeRateButton).performClick();
        screen.onBackPressed();
        // Destroying right after back means the answer reaches an activity that no longer exists.
        rates.pause().stop().destroy();
        waitFor(() -> answers.get() > 0);
        // The listener is removed so it does not stay attached to the app's shared queue.
        URLHelp.getRequestQueue(app()).removeRequestFinishedListener(answered);
        // No result screen may be started by the answer once the activity has been destroyed.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
