/*
 * The send button's listener does all the work: it checks the email locally, calls
 * AuthRepository.recoverPassword, and reacts to its callback on the main thread.
 */
package lib.core.app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.R;

import shop.client.core.api.AuthRepository;

/**
 * Asks for the account's email and has the shop send it a link to choose a new password. The
 * dialog closes once the request is sent; an error leaves it open with the shop's message.
 */
public class ForgotPasswordDialog extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_forgot_password, container, false);
        EditText emailField = view.findViewById(R.id.forgot_edt_email);
        view.findViewById(R.id.forgot_btn_send).setOnClickListener(v -> {
            // Taken at click time, when the dialog is attached, and captured by the callback
            // below.
            Activity activity = requireActivity();
            String email = emailField.getText().toString();
            // Only an empty string is refused; there is no trimming or format check, so a field of
            // spaces is sent to the shop as it is.
            if (email.isEmpty()) {
                UiUtils.showMessage(activity, getString(R.string.insert_email));
                return;
            }
            AuthRepository.recoverPassword(activity.getApplicationContext(), email, new AuthRepository.ActionCallback() {
                @Override
                public void onSuccess() {
                    // Posting to the UI thread keeps the toast and the dismissal on the main
                    // thread whichever thread calls back.
                    activity.runOnUiThread(() -> {
                        UiUtils.showMessage(activity, activity.getString(R.string.recover_password_sent));
                        // Allowing state loss lets the dialog close even when the answer arrives
                        // after the activity saved its state, where a plain dismiss would throw.
                        dismissAllowingStateLoss();
                    });
                }

                @Override
                public void onError(String error) {
                    activity.runOnUiThread(() -> UiUtils.showMessage(activity, error));
                }
            });
        });
        return view;
    }
}
