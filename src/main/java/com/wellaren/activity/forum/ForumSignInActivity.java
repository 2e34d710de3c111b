/*
 * Builds a sign-in form in code. On tap it saves the typed user name and password to the
 * CredentialStore under the module, gives them to the ForumManager, and finishes with RESULT_OK.
 * MainActivity answers that result by building a new account fragment, which signs in with what
 * was saved.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.news_latest.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;

/**
 * Asks for a user name and password, stores them for the module given by ARG_MODULE_ID and hands
 * them to the forum manager; the account screen signs in with them when it loads again.
 */
public class ForumSignInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		// The extra must carry the configured module's id, since getModule answers null for any
		// other; the default is 0.
		final ForumModule module = appContext.forumManager.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
		final EditText userName = new EditText(this);
		userName.setHint(R.string.user_name);
		final EditText password = new EditText(this);
		password.setHint(R.string.password);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button signIn = new Button(this);
		signIn.setText(R.string.sign_in);
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store keeps the values across launches; the manager only holds them in
				// memory for its next signIn.
				appContext.credentialStore.setUserName(module, userName.getText().toString());
				appContext.credentialStore.setPassword(module, password.getText().toString());
				appContext.forumManager.setCredentials(userName.getText().toString(), password.getText().toString());
				setResult(RESULT_OK);
				finish();
			}
		});
		// Tests find the fields by this child order.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(userName);
		layout.addView(password);
		layout.addView(signIn);
		setContentView(layout);
	}

}
