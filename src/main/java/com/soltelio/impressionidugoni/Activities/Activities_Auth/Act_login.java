package com.soltelio.impressionidugoni.Activities.Activities_Auth;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import com.soltelio.impressionidugoni.Activities.Act_home;
import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.CustomTypefaceSpan;
import com.soltelio.impressionidugoni.CC.LoadingDialog;
import com.soltelio.impressionidugoni.CC.StatusBarUtils;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.Data.Cart;
import com.soltelio.impressionidugoni.R;
import com.squareup.picasso.Picasso;

import lib.core.app.dialogs.ForgotPasswordDialog;
import shop.client.core.api.AuthRepository;
import lib.core.app.network.listeners.AuthListener;

/**
 * Login screen. A sign-in first gets a token, then fetches the user's data, and only then marks
 * the app as logged in. It also opens registration, the forgot-password dialog and the policy
 * pages.
 */
public class Act_login extends AppCompatActivity implements View.OnClickListener, AuthListener {
    private boolean passwordVisible = false;
    /**
     * Decides whether a successful login or sign-up opens the home screen or only closes this
     * screen. It starts as true and this class never reassigns it.
     */
    private boolean startHomeOnSuccess = true;

    private ImageView backgroundImage;
    private ImageView closeImage;

    private AppCompatEditText passwordField;
    private AppCompatEditText emailField;

    private AppCompatTextView termsText;
    private AppCompatTextView privacyText;
    private AppCompatTextView registerText;
    private AppCompatTextView showPasswordText;
    private AppCompatTextView forgotPasswordText;

    private AppCompatButton loginButton;

    private LoadingDialog loadingDialog;

    private LinearLayout insideScrollLayout;

    /* FUNCTIONS SECTION */
    // Function to execute if everything goes right
    @Override
    public void onLoginSuccess(final Cart userData) {
        // Execute app code on UI thread
        runOnUiThread(() -> handleLoginResult(userData));
    }

    /**
     * Both AuthListener callbacks come through fetchUserData, which gets this activity as its
     * listener. They move to the UI thread because they touch views and the loading dialog.
     */
    @Override
    public void onLoginError(final String errorMessage) {
        // Execute app code on UI thread
        runOnUiThread(() -> showLoginError(errorMessage));
    }

    /**
     * Runs after the token has been saved. The cart is stored before setLoggedIn, so the data is
     * in place before the app shows as logged in. A null user shows the retry message and leaves
     * the app logged out.
     */
    private void handleLoginResult(Cart userData) {
        // If API returned the user data
        if (userData != null) {
            // Save the user data inside local app storage
            AppUtils.saveCart(getApplicationContext(), userData);
            // Set UI as login on all the app
            AppUtils.setLoggedIn(getApplicationContext());

            // If we need to start the home activity
            if (startHomeOnSuccess) {
                // Start the home activity
                Intent intent = new Intent(getApplicationContext(), Act_home.class);
                startActivity(intent);

                // Finish the current activity
                finish();

                // Dismiss the loading dialog
                loadingDialog.dismiss();
            } else {
                finish();
            }
        } else {
            // Show an error message
            UiUtils.showMessage(Act_login.this, getString(R.string.error_retry));
            // Dismiss the loading dialog
            loadingDialog.dismiss();
        }
    }

    private void showLoginError(String errorMessage) {
        // Show an error message
        UiUtils.showMessage(Act_login.this, errorMessage);
        // Dismiss the loading dialog
        loadingDialog.dismiss();
    }

    // Function called on every activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Call superclass function
        super.onActivityResult(requestCode, resultCode, data);

        // If everything went good sign up right
        if (requestCode == 823 && resultCode == RESULT_OK) {
            // 823 is the request code used when opening Act_register below. Both must stay equal,
            // or a finished sign-up will not close this screen.
            if (startHomeOnSuccess) {
                // Set UI and storage as logged in
                AppUtils.setLoggedIn(getApplicationContext());
                // Start the home activity
                Intent intent = new Intent(getApplicationContext(), Act_home.class);
                startActivity(intent);
            }

            // Close the activity
            finish();
        }
    }

    // Function to execute every click on UI elements
    @Override
    public void onClick(View v) {
        // If the user clicked on "show/hide password" item
        if (v.getId() == showPasswordText.getId()) {
            // Switches between masked and plain text. Changing the input type can reset the
            // field's typeface, so the font is applied again in both branches.
            if (passwordVisible) {
                passwordVisible = false;
                // The password variation masks the characters; plain text below shows them.
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordField.setTypeface(ResourcesCompat.getFont(this, R.font.regular));
                showPasswordText.setText(R.string.show);
            } else {
                passwordVisible = true;
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordField.setTypeface(ResourcesCompat.getFont(this, R.font.regular));
                showPasswordText.setText(R.string.hide);
            }
        }

        // If the user clicked on "forgot password" text
        if (v.getId() == forgotPasswordText.getId()) {
            // Create a new forgot password dialog
            ForgotPasswordDialog dialog = new ForgotPasswordDialog();
            // The dialog is added with an empty tag, so it cannot be looked up later by tag.
            dialog.show(getSupportFragmentManager(), "");
        }

        // If the user clicked on "login" button
        if (v.getId() == loginButton.getId()) {
            // Get the user inserted credentials
            String email = emailField.getText().toString();
            // Only empty strings are rejected here. Input made only of spaces is sent to the
            // server as typed.
            String password = passwordField.getText().toString();

            // If the credentials have been correctly inserted
            if (!email.isEmpty() && !password.isEmpty()) {
                // Send the login request
                AuthRepository.login(getApplicationContext(), getApplication(), new AuthRepository.AuthCallback() {
                    // First step of login: the server returns a token. The second step, fetching
                    // the user data, starts only after that token has been saved.
                    @Override
                    public void onAuthSuccess(final String token) {
                        // Execute app code on UI thread
                        runOnUiThread(() -> handleSuccess(token));
                    }

                    @Override
                    public void onAuthError(final String errorMessage) {
                        // Execute app code on UI thread
                        runOnUiThread(() -> handleError(errorMessage));
                    }

                    private void handleSuccess(String token) {
                        AppUtils.saveToken(getApplicationContext(), token);
                        // fetchUserData reports back through onLoginSuccess or onLoginError on
                        // this activity. The loading dialog stays up until that second request
                        // ends.
                        AuthRepository.fetchUserData(getApplicationContext(), getApplication(), Act_login.this);
                    }

                    private void handleError(String errorMessage) {
                        UiUtils.showMessage(Act_login.this, errorMessage);
                        loadingDialog.dismiss();
                    }
                }, email, password);

                // Shown after the request has started. Whichever callback ends the flow dismisses
                // it.
                loadingDialog.show();
            } else {
                // If the credentials are missing, show an error message
                UiUtils.showMessage(this, getString(R.string.insert_email_and_password));
            }
        }

        // If the user clicked on "register" text
        if (v.getId() == registerText.getId()) {
            // Registration reports back through onActivityResult with this request code. The
            // slide-up animation pairs with the slide-down that Act_register plays when it
            // finishes.
            startActivityForResult(new Intent(getApplicationContext(), Act_register.class), 823);
            overridePendingTransition(R.anim.slide_in_up, R.anim.do_not_move);
        }

        // If the user clicked on "close" icon
        if (v.getId() == closeImage.getId()) {
            finish();
        }
    }

    /* ANDROID GENERAL FUNCTIONS */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call superclass function
        super.onCreate(savedInstanceState);
        // Call activity XML
        setContentView(R.layout.act_login);

        // Initialize layout views
        NestedScrollView contentScrollView = findViewById(R.id.login_sview);

        insideScrollLayout = findViewById(R.id.login_inside_sview);

        showPasswordText = findViewById(R.id.login_txt_show_password);
        forgotPasswordText = findViewById(R.id.login_txt_forgot_password);
        registerText = findViewById(R.id.login_txt_register);

        emailField = findViewById(R.id.login_edt_email);
        passwordField = findViewById(R.id.login_edt_password);

        loginButton = findViewById(R.id.login_btn_login);

        backgroundImage = findViewById(R.id.login_img);
        closeImage = findViewById(R.id.login_img_close);

        privacyText = findViewById(R.id.login_txt_privacy);
        termsText = findViewById(R.id.login_txt_terms);

        // Set listeners for UI items
        forgotPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        // A stored image URL takes precedence. The bundled background is used only when none is
        // stored.
        String imgUrl = AppUtils.getLoginImageUrl(getApplicationContext());
        if (imgUrl != null) {
            Picasso.get().load(imgUrl).into(backgroundImage);
        } else {
            Picasso.get().load(R.drawable.login_bg).into(backgroundImage);
        }

        // Add a listener to the password field
        passwordField.addTextChangedListener(new TextWatcher() {
            // onCreate gives the show/hide toggle no click listener. This watcher attaches one
            // only while the password field holds text.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With an empty field the toggle is dimmed and its listener removed, so taps do
                // nothing. Typing a character restores it, and the masked or plain state chosen
                // earlier is kept.
                if (s.length() == 0) {
                    // If password filed is empty disable "show password" button
                    showPasswordText.setAlpha(0.2f);
                    showPasswordText.setOnClickListener(null);
                } else {
                    // Enable "show password" button
                    showPasswordText.setAlpha(0.6f);
                    showPasswordText.setOnClickListener(Act_login.this);
                }
            }
        });

        // If the device has an API of at least 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !UiUtils.needsBottomPadding(getApplicationContext())) {
            // Set the status bar to be transparent
            StatusBarUtils.setTransparentStatusBar(this);
        } else if (UiUtils.needsBottomPadding(getApplicationContext())) {
            // Otherwise add a bottom padding to the content

            // Get the padding
            int paddingEnd = getResources().getDimensionPixelSize(R.dimen.padding_mmlarge);
            // Set padding
            insideScrollLayout.setPadding(insideScrollLayout.getPaddingStart(),
                    insideScrollLayout.getPaddingTop(),
                    insideScrollLayout.getPaddingEnd(),
                    paddingEnd);
        }

        setupPolicyLinks();
        loadingDialog = new LoadingDialog(this);
        setupSignUpText();
    }

    // Set sign up text style
    public void setupSignUpText() {
        // Builds the no_account text, a space, then the sign_up text, with only the sign_up part
        // in bold. If no_account has 15 characters, index is 16 after the space and the bold span
        // runs from 16 to the end.
        SpannableStringBuilder userBuilder = new SpannableStringBuilder(getString(R.string.no_account));
        userBuilder.append(" ");
        int index = userBuilder.length();
        userBuilder.append(getString(R.string.sign_up));
        // EXCLUSIVE_INCLUSIVE would also make text appended at the end bold. Nothing is appended
        // after this.
        userBuilder.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.bold)),
                index,
                userBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        registerText.setText(userBuilder);
    }

    // Set text links for policy links
    public void setupPolicyLinks() {
        // Each link text is a lead-in phrase, a space, then the link words. Only the link words,
        // from index to the end of the builder, are clickable.
        SpannableStringBuilder builderPrivacy = new SpannableStringBuilder(getString(R.string.read_our_privacy));
        builderPrivacy.append(" ");
        // Define a new clickable span at the end of text
        int index = builderPrivacy.length();
        builderPrivacy.append(getString(R.string.privacy_policy));
        builderPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppUtils.openWebPage(Act_login.this,
                        "https://www.iubenda.com/privacy-policy/POLICY_ID",
                        getString(R.string.privacy_policy));
            }
        }, index, builderPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setText(builderPrivacy);
        SpannableStringBuilder builderTc = new SpannableStringBuilder(getString(R.string.read_our_terms));
        builderTc.append(" ");
        // Define a new clickable span at the end of text
        index = builderTc.length();
        builderTc.append(getString(R.string.terms_conditions));
        builderTc.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Open the terms and conditions page
                AppUtils.openWebPage(Act_login.this,
                        "https://shop.example/pages/termini-e-condizioni",
                        getString(R.string.terms_conditions));
            }
        }, index, builderTc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(builderTc);

        // Set make them clickable
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Records the login screen for analytics each time it comes back to the foreground, including
     * after returning from registration.
     */
    @Override
    protected void onResume() {
        // Set analytics screen to login
        AppUtils.trackScreen(this, getString(R.string.login_analytics));

        // Call superclass function
        super.onResume();
    }
}
