/*
 * Drives the password-recovery screen reached from sign-in. With NIF chosen as the identification
 * type, an identification is typed and submitted, and the screen must show either a not-found
 * error view or a confirmation with the customer's e-mail. Both tests start from forgotWithNif,
 * which follows the sign-in screen's forgot-password link and sets the type spinner.
 */
package com.belmeno.lcrcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmeno.lcrcom.activities.ForgotPasswordActivity;

import org.junit.Test;

public class ForgotPasswordTest extends AppTest {

    @Test
    public void knownIdentificationShowsTheMailSentAndAnUnknownOneTheError() {
        ForgotPasswordActivity forgot = forgotWithNif();
        ((EditText) forgot.findViewById(R.id.codeIdentificationTextView)).setText("99999999R");
        click(forgot.findViewById(R.id.submitButtonForgetPass));
        waitFor(() -> forgot.findViewById(R.id.errorMessageEmail) != null);
        assertEquals("No hemos encontrado ningún cliente con esa identificación.",
                ((TextView) forgot.findViewById(R.id.errorMessageEmail)).getText().toString());

        // Cancelling must remove the error view from the hierarchy, not just hide it, so
        // findViewById returns null and the next result shows in a fresh view.
        click(forgot.findViewById(R.id.cancelButtonErrorEmail));
        assertNull(forgot.findViewById(R.id.errorMessageEmail));
        ((EditText) forgot.findViewById(R.id.codeIdentificationTextView)).setText("12345678Z");
        click(forgot.findViewById(R.id.submitButtonForgetPass));
        // The success case expects two views: the address the mail went to and the fixed
        // instructions message.
        waitFor(() -> forgot.findViewById(R.id.emailSentTextView) != null);
        assertEquals("lucia.garcia@example.com",
                ((TextView) forgot.findViewById(R.id.emailSentTextView)).getText().toString());
        assertEquals("Te hemos enviado un correo con las instrucciones para restablecer tu contraseña.",
                ((TextView) forgot.findViewById(R.id.successMessageEmail)).getText().toString());
    }

    @Test
    public void identificationEndingInASpaceFindsTheCustomer() {
        ForgotPasswordActivity forgot = forgotWithNif();
        // the keyboard leaves a space after a suggested word
        ((EditText) forgot.findViewById(R.id.codeIdentificationTextView)).setText("12345678Z ");
        // The stored identification has no trailing space, so this passes only if the input is
        // trimmed before the lookup.
        click(forgot.findViewById(R.id.submitButtonForgetPass));
        waitFor(() -> forgot.findViewById(R.id.emailSentTextView) != null);
        assertEquals("lucia.garcia@example.com",
                ((TextView) forgot.findViewById(R.id.emailSentTextView)).getText().toString());
    }

    /** Opens the recovery screen from the sign-in screen and picks NIF as the identification type. */
    private static ForgotPasswordActivity forgotWithNif() {
        Activity login = launch();
        click(login.findViewById(R.id.forgotPassword));
        ForgotPasswordActivity forgot = next();
        ((Spinner) forgot.findViewById(R.id.identificationTypeSpinner)).setSelection(1); // NIF
        // idle() runs before returning so the spinner's selection is handled before the caller
        // fills in the form and submits it.
        idle();
        return forgot;
    }
}
