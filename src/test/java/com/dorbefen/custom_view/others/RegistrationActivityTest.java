/*
 * Checks the registration form. Each test starts with one existing account in test storage and a
 * RegistrationActivity opened without a back button and marked as not the task root. fill
 * completes a valid form, typing in the security code read from the screen. pick opens a list
 * dialog and picks from it, and submit taps the orange button and returns the message of the
 * dialog that answers. The tests check the stored account through StubServer and the login through
 * SsoBrowser, then the order of the validation messages and the server's refusals.
 */
package com.dorbefen.custom_view.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.brivotia.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class RegistrationActivityTest extends AppTest {
	private RegistrationActivity activity;

	@Before
	public void openForm() throws Exception {
		// The existing account is what the taken-email test collides with, and it is why the
		// account count starts at 1.
		write("accounts", "[{'ssoUid':'SSO1','login_id':'amy@example.com','email':'amy@example.com','password':'secret1'}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class)
				.putExtra(RegistrationActivity.SHOW_BACK_BUTTON_KEY, false);
		activity = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
		shadowOf(activity).setIsTaskRoot(false); // started from the subscribe flow
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the field (a touch for the location pickers) and picks an item of its list. */
	private void pick(int id, int item, boolean touch) {
		View field = activity.findViewById(id);
		if (touch) {
			// A single ACTION_DOWN event at (0,0) is enough to open a location picker, which
			// answers to touch rather than to a click.
			field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		} else {
			field.performClick();
		}
		// The latest alert dialog is the list the field just opened; clickOnItem picks by index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private String code() {
		return ((TextView) activity.findViewById(R.id.correctSecurityCodeTextView)).getText().toString();
	}

	private void fill(String loginId) {
		type(R.id.loginIDEditTextView, loginId);
		type(R.id.passwordEditTextView, "secret4");
		type(R.id.reEnterPasswordTextView, "secret4");
		type(R.id.firstNameEditText, "Dan");
		type(R.id.lastNameEditText, "Wu");
		type(R.id.securityCodeEditText, code());
	}

	/** Submits and returns the message of the dialog that answers. */
	private String submit() throws Exception {
		// Remembering the previous dialog keeps the wait from stopping at an earlier answer that
		// is still the latest.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.orange_function).performClick();
		// The progress dialog shown while the request runs also becomes the latest, so the wait
		// passes over it to the answer dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theFormCreatesAnAccountThatCanLogIn() throws Exception {
		// SHOW_BACK_BUTTON_KEY false hides the back button, and a back press then leaves the form
		// open.
		assertEquals(View.GONE, activity.findViewById(R.id.back_btn).getVisibility());
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// The terms are loaded as data with a base URL, so the check reads that data instead of a
		// loaded URL.
		String terms = shadowOf((WebView) activity.findViewById(R.id.comfirm_message_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(terms, terms.contains("Terms of registration"));

		fill("dan@example.com");
		// Salutation item 4 is stored as "5", so the server receives the index plus one.
		pick(R.id.salutationEditText, 4, false);
		// Province stays disabled until a country is chosen, so the pickers run country, then
		// province, then city.
		assertFalse(activity.findViewById(R.id.provinceEditText).isEnabled());
		pick(R.id.countryRegionEditText, 1, true);
		pick(R.id.provinceEditText, 0, true);
		// Country item 1, province item 0 and city item 1 are stored as 86/GD/SZ, and the city
		// field shows Shenzhen.
		pick(R.id.cityEditText, 1, true);
		assertEquals("Shenzhen", ((EditText) activity.findViewById(R.id.cityEditText)).getText().toString());

		assertEquals(activity.getString(R.string.go_to_activate_your_account), submit());
		JSONObject account = StubServer.state().find("accounts", "email", "dan@example.com");
		assertEquals("5", account.getString("salutation"));
		assertEquals("86/GD/SZ", account.getString("country") + "/" + account.getString("province") + "/" + account.getString("city"));
		// display_name joins the first and last names with a space.
		assertEquals("Dan Wu", account.getString("display_name"));
		// A successful registration also saves the new account's SSO uid through SsoLoginHelper.
		assertEquals(account.getString("ssoUid"), SsoLoginHelper.getInstance(activity).getSsoUID());

		// The neutral button of the success dialog closes the form; the new password is then tried
		// on the SSO login page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> activity.isFinishing());
		String next = SsoBrowser.submit("https://sso.example/dorbefen-sso-core-web/mLogin?app=SG", "login_id",
				"dan@example.com", "password", "secret4");
		// A successful login redirects to a result.gif URL that carries the new account's uid.
		assertTrue(next.contains("result.gif?SSOUID=" + account.getString("ssoUid")));
	}

	@Test
	public void eachMissingOrWrongFieldIsReportedInTurn() throws Exception {
		// Each step fills one more field, and the message at the same index is the next check to
		// fail. An empty form reports the login, then the password is missing, secret4 and secret5
		// do not match, "abc" is rejected, the two names are missing, and last the untyped
		// security code.
		String[][] steps = { {}, { "login", "dan@example.com" }, { "passwords", "secret4", "secret5" },
				{ "passwords", "abc", "abc" }, { "passwords", "secret4", "secret4" }, { "first", "Dan" }, { "last", "Wu" } };
		int[] messages = { R.string.login_is_not_input, R.string.password_is_not_input, R.string.passwords_are_not_match,
				R.string.invalid_password, R.string.enter_firstname, R.string.enter_lastname, R.string.invalid_code };
		for (int i = 0; i < steps.length; i++) {
			String[] step = steps[i];
			if (step.length > 0 && step[0].equals("login")) {
				type(R.id.loginIDEditTextView, step[1]);
			} else if (step.length > 0 && step[0].equals("passwords")) {
				type(R.id.passwordEditTextView, step[1]);
				type(R.id.reEnterPasswordTextView, step[2]);
			} else if (step.length > 0) {
				type(step[0].equals("first") ? R.id.firstNameEditText : R.id.lastNameEditText, step[1]);
			}
			assertEquals(activity.getString(messages[i]), submit());
		}
		activity.findViewById(R.id.refreshSecurityCodeImageView).performClick();
		// Refreshing replaces the code with another four-character one.
		assertEquals(4, code().length());
		// No failed submission created an account; only the one written in setup remains.
		assertEquals(1, StubServer.state().list("accounts").length());
	}

	@Test
	public void theServerRefusesABadOrTakenEmail() throws Exception {
		fill("not-an-email");
		assertEquals(activity.getString(R.string.invalid_email_address), submit());
		// The upper-case address still counts as the existing lower-case one.
		fill("AMY@example.com");
		assertEquals(activity.getString(R.string.existing_email_address), submit());
		assertEquals(1, StubServer.state().list("accounts").length());
		// Neither refusal closes the form.
		assertFalse(activity.isFinishing());
	}
}
