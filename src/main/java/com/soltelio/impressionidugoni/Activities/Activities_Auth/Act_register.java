package com.soltelio.impressionidugoni.Activities.Activities_Auth;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.soltelio.impressionidugoni.Activities.Act_home;
import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.LoadingDialog;
import com.soltelio.impressionidugoni.CC.StatusBarUtils;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.R;
import com.squareup.picasso.Picasso;

import shop.client.core.api.AuthRepository;

/**
 * Sign-up screen. Once the server accepts the registration, it waits, logs in with the same
 * credentials and opens the home screen.
 */
public class Act_register extends AppCompatActivity implements View.OnClickListener, AuthRepository.RegisterCallback {
    private ImageView backgroundImage;
    private ImageView backImage;

    private Space bottomSpace;

    private AppCompatEditText firstNameField;
    private AppCompatEditText lastNameField;
    private AppCompatEditText emailField;
    private AppCompatEditText passwordField;
    private AppCompatEditText confirmPasswordField;

    private AppCompatButton registerButton;

    private LoadingDialog loadingDialog;

    private RelativeLayout topLayout;

    private SwitchCompat privacySwitch;
    private SwitchCompat termsSwitch;

    private AppCompatTextView termsText;
    private AppCompatTextView privacyPolicyText;

    private final Handler handler = new Handler();

    /* FUNCTIONS SECTION */
    private void autoLogin() {
        // Make the request to the server
        AuthRepository.login(getApplicationContext(), getApplication(), new AuthRepository.AuthCallback() {
            // This login reads email and password from the fields when autoLogin runs, four
            // seconds after registration succeeded. Any edits made during that wait are what gets
            // sent.
            @Override
            public void onAuthSuccess(final String token) {
                // Execute app code on UI thread
                runOnUiThread(() -> saveSessionAndOpenHome(token));
            }

            @Override
            public void onAuthError(final String errorMessage) {
                // Execute app code on UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showMessage(Act_register.this, errorMessage);
                        loadingDialog.dismiss();
                    }
                });
            }

            // Saves the token and marks the app logged in, then opens home. finish() plays the
            // slide-down exit, and the dialog is dismissed last.
            private void saveSessionAndOpenHome(String token) {
                AppUtils.saveToken(getApplicationContext(), token);
                AppUtils.setLoggedIn(getApplicationContext());
                // Start the home activity
                Intent intent = new Intent(getApplicationContext(), Act_home.class);
                startActivity(intent);

                finish();
                loadingDialog.dismiss();
            }
        }, emailField.getText().toString(), passwordField.getText().toString());

        // On the success path, the dialog shown in submitRegistration has not been dismissed. It
        // stays up through the delay and this request until a callback closes it.
        loadingDialog.show();
    }

    // Function to execute after the registration
    @Override
    public void onRegisterSuccess() {
        // The registration callbacks switch to the UI thread.
        runOnUiThread(this::onRegisterComplete);
    }

    @Override
    public void onRegisterError(final String errorMessage) {
        runOnUiThread(() -> showRegisterError(errorMessage));
    }

    /**
     * The app shows as logged in only once the automatic login has saved a token.
     */
    private void onRegisterComplete() {
        scheduleAutoLogin();
    }

    private void showRegisterError(String errorMessage) {
        UiUtils.showMessage(Act_register.this, errorMessage);
        loadingDialog.dismiss();
    }

    // Function to submit registration sending data to the server
    public void submitRegistration() {
        // Get all user data from inserted form fields
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        boolean isPrivacyAccepted = privacySwitch.isChecked();
        boolean isTermsAccepted = termsSwitch.isChecked();

        // Checks run in form order, and only the first failing one shows a message. The request is
        // sent only when all of them pass.
        if (!firstName.isEmpty()) {
            if (!lastName.isEmpty()) {
                if (!email.isEmpty()) {
                    if (!password.isEmpty()) {
                        // Compared exactly, so letter case and any surrounding spaces must match.
                        if (password.equals(confirmPassword)) {
                            if (isPrivacyAccepted) {
                                // Both switches must be on. The register call takes email and
                                // password before the first and last name.
                                if (isTermsAccepted) {
                                    // Send the registration request
                                    AuthRepository.register(getApplicationContext(), getApplication(), this, email, password, firstName, lastName);

                                    // Show the dialog
                                    loadingDialog.show();
                                } else {
                                    // If the user didn't accepted terms and conditions, show an error message
                                    UiUtils.showMessage(this, getString(R.string.accept_conditions));
                                }
                            } else {
                                // If the user didn't accepted privacy, show an error message
                                UiUtils.showMessage(this, getString(R.string.accept_privacy_policy));
                            }
                        } else {
                            // If the inserted passwords doesn't match, show an error message
                            UiUtils.showMessage(this, getString(R.string.password_confirm_no_match));
                        }
                    } else {
                        // If the password field is empty, show an error message
                        UiUtils.showMessage(this, getString(R.string.insert_password));
                    }
                } else {
                    // If the email field is empty, show an error message
                    UiUtils.showMessage(this, getString(R.string.insert_email));
                }
            } else {
                // If the last name field is empty, show an error message
                UiUtils.showMessage(this, getString(R.string.insert_last_name));
            }
        } else {
            // If the first name field is empty, show an error message
            UiUtils.showMessage(this, getString(R.string.insert_first_name));
        }
    }

    /**
     * Every exit from this screen, including the back icon and the automatic login, plays the
     * slide-down that pairs with the slide-up used by Act_login.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.do_not_move, R.anim.slide_out_down_activity);
    }

    public void scheduleAutoLogin() {
        // 4000 ms puts a four-second wait between the registration response and the login request.
        // A screen already gone does not log in.
        if (!isDestroyed()) handler.postDelayed(this::autoLogin, 4000);
    }

    @Override
    protected void onDestroy() {
        // A screen closed or recreated during the wait does not log in.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Function to execute every time an user clicks on a UI button
    @Override
    public void onClick(View v) {
        // If the user clicked on "register" button
        if (v.getId() == registerButton.getId()) {
            submitRegistration();
        }

        // If the user clicked on "back" icon
        if (v.getId() == backImage.getId()) {
            finish();
        }
    }

    // Set links for policy and terms
    public void setupPolicyLinks() {
        // Same layout as the login links: a lead-in, a space, then the clickable link words from
        // index to the end.
        SpannableStringBuilder builderPrivacy = new SpannableStringBuilder(getString(R.string.i_accept_the));
        builderPrivacy.append(" ");
        // Define a new clickable span at the end of text
        int index = builderPrivacy.length();
        builderPrivacy.append(getString(R.string.privacy_policy));
        builderPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppUtils.openWebPage(Act_register.this,
                        "https://www.iubenda.com/privacy-policy/POLICY_ID",
                        getString(R.string.privacy_policy));            }
        }, index, builderPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicyText.setText(builderPrivacy);
        SpannableStringBuilder builderTc = new SpannableStringBuilder(getString(R.string.i_accept_the_plur));
        builderTc.append(" ");
        // Define a new clickable span at the end of text
        index = builderTc.length();
        builderTc.append(getString(R.string.terms_conditions));
        builderTc.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppUtils.openWebPage(Act_register.this,
                        "https://shop.example/pages/termini-e-condizioni",
                        getString(R.string.terms_conditions));            }
        }, index, builderTc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(builderTc);

        // Set make them clickable
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod is what lets the ClickableSpans respond to taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /* default ANDROID tHREAD FUNCTIONS */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call superclass function
        super.onCreate(savedInstanceState);
        // Call activity XML
        setContentView(R.layout.act_register);

        // Initialize all views variables
        topLayout = findViewById(R.id.register_layout_top);
        bottomSpace = findViewById(R.id.register_bottom_space);
        firstNameField = findViewById(R.id.register_edt_first_name);
        lastNameField = findViewById(R.id.register_edt_last_name);
        emailField = findViewById(R.id.register_edt_email);
        passwordField = findViewById(R.id.register_edt_password);
        confirmPasswordField = findViewById(R.id.register_edt_confirm_password);
        registerButton = findViewById(R.id.register_btn_register);
        backgroundImage = findViewById(R.id.register_img);
        backImage = findViewById(R.id.register_img_back);
        LinearLayout privacyLayout = findViewById(R.id.register_layout_privacy_policy);
        LinearLayout termsLayout = findViewById(R.id.register_layout_terms_conditions);
        privacyPolicyText = findViewById(R.id.register_txt_privacy_policy);
        termsText = findViewById(R.id.register_txt_terms_conditions);
        privacySwitch = findViewById(R.id.register_switch_privacy_policy);
        termsSwitch = findViewById(R.id.register_switch_terms_conditions);

        // Set views dimensions
        int backgroundHeight = (int) (UiUtils.getScreenHeight(this) / 2.5);
        // The header gets the screen height divided by 2.5, truncated to an int: a 2000 px screen
        // gives 800 px. The params are changed in onCreate, before the first layout pass.
        ViewGroup.LayoutParams backgroundParams = topLayout.getLayoutParams();
        backgroundParams.height = backgroundHeight;
        // The spacer ends up about a twelfth of the screen height. For example, 2000 / 4 = 500,
        // then 500 / 3 = 166 px with integer division.
        int bottomSpaceHeight = UiUtils.getScreenHeight(this) / 4;
        ViewGroup.LayoutParams bottomParams = bottomSpace.getLayoutParams();
        bottomParams.height = bottomSpaceHeight / 3;

        // Load the respective background image
        String imgUrl = AppUtils.getRegisterImageUrl(getApplicationContext());
        // A stored image URL takes precedence. The bundled image is used only when none is stored.
        if (imgUrl != null) {
            Picasso.get().load(imgUrl).into(backgroundImage);
        } else {
            Picasso.get().load(R.drawable.register_img).into(backgroundImage);
        }

        // Add onClick listeners for buttons
        registerButton.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // Setup policy and terms link texts
        setupPolicyLinks();

        // If the device has an API of at least 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set the status bar to be transparent
            StatusBarUtils.setTransparentStatusBar(this);
        }

        // If the device has an API of at least 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pushes the back icon down by the status bar height so it stays below the status bar.
            // The cast expects the icon's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) backImage.getLayoutParams();
            imgParams.setMargins(0,UiUtils.getStatusBarHeight(getApplicationContext()),0,0);
        }

        // Created last in onCreate. The dialog is used only from clicks and callbacks, which
        // arrive after this.
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Records the register screen for analytics on every resume.
     */
    @Override
    protected void onResume() {
        // Set analytics screen
        AppUtils.trackScreen(this, getString(R.string.register));

        // Call superclass function
        super.onResume();
    }
}
