/*
 * Stand-in for the Google sign-in page (a sign-in service, not rebuilt): one account field,
 * prefilled with the AccessToken extra, and OK / Cancel. OK with an account answers RESULT_OK
 * with the account as both AccessToken and RefreshToken, which the Drive stand-in keys its
 * files by; Cancel or back answers RESULT_CANCELED.
 */
package net.lorvivik.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valvirio.android_googleplay.FFIV_GP.R;

public class AccountPickerActivity extends Activity implements View.OnClickListener {
	private EditText accountField;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		accountField = new EditText(this);
		accountField.setId(android.R.id.edit);
		accountField.setText(getIntent().getStringExtra("AccessToken"));
		layout.addView(accountField);
		okButton = addButton(layout, android.R.id.button1, R.string.ok);
		addButton(layout, android.R.id.button2, R.string.cancel);
		setContentView(layout);
	}

	private Button addButton(LinearLayout layout, int id, int label) {
		Button button = new Button(this);
		button.setId(id);
		button.setText(label);
		button.setOnClickListener(this);
		layout.addView(button);
		return button;
	}

	@Override
	public void onClick(View v) {
		String account = accountField.getText().toString().trim();
		if (v != okButton) {
			setResult(RESULT_CANCELED);
		} else if (account.length() > 0) {
			setResult(RESULT_OK, new Intent().putExtra("AccessToken", account).putExtra("RefreshToken", account));
		} else {
			return;
		}
		finish();
	}
}
