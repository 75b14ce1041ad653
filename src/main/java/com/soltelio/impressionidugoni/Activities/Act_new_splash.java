package com.soltelio.impressionidugoni.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.soltelio.impressionidugoni.Activities.Activities_Auth.Act_login;
import com.soltelio.impressionidugoni.CC.AppManager;
import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.SessionUtils;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.R;

import cms.client.core.lib.auth.token.TokenStore;
import cms.client.core.lib.content.ContentApi;
import cms.client.core.lib.content.listener.ContentListener;
import cms.client.core.lib.content.model.field.ContentField;
import cms.client.core.lib.content.model.item.ContentItem;
import cms.client.core.lib.content.model.result.ContentResult;

/**
 * Classe Activity per la prima schermata
 */

public class Act_new_splash extends AppCompatActivity implements ContentListener {

    /**
     * Request code handed to the Play Services error dialog so its result can be told apart from
     * other activity results.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 2404;

    private Handler handler;

    /**
     * Runs the one-time resets before any content request, which only starts in onResume.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);

        // Inizializzazioni
        AppManager.getInstance().initialize();
        AppUtils.initialize(getApplicationContext());
        AppUtils.initializeSettings(getApplicationContext());
        SessionUtils.initialize(getApplicationContext(), getApplication());

        // Aggiornamento logout
        if (!UiUtils.getPreferences(getApplicationContext()).getBoolean("update_14_logout", false)) {
            // Runs only while "update_14_logout" is absent or false, so the full logout and reset
            // happens once per install.
            SessionUtils.logout(getApplication(), getApplicationContext());
            AppUtils.clearUserData(getApplicationContext());
            AppUtils.clearCart(getApplicationContext());
            TokenStore.clear(getApplicationContext());

            // Resetta SharedPreferences e svuota carrello
            UiUtils.getEditor(getApplicationContext())
                    .clear()
                    .apply();
            // The flags are written after clear(), because clear() removes every key, these
            // included; written before it, they would be wiped and the reset would repeat on every
            // start.
            UiUtils.getEditor(getApplicationContext())
                    .putBoolean("cleared_cart", true).apply();
            UiUtils.getEditor(getApplicationContext())
                    .putBoolean("update_14_logout", true)
                    .apply();
        }

        // Aggiornamento al nuovo sistema di token
        if(!UiUtils.getPreferences(getApplicationContext()).getBoolean("new_sdk_delete_token", false)) {
            // Clears stored tokens once: the flag then keeps them on later starts.
            TokenStore.clear(getApplicationContext());
            UiUtils.getEditor(getApplicationContext()).putBoolean("new_sdk_delete_token", true).apply();
        }
    }

    @Override
    protected void onResume() {
        // Requests remote content on every resume, and only when Play Services are available.
        // Navigation is scheduled only from the content callbacks, so without Play Services the
        // splash stays open until a later resume passes this check.
        if (checkPlayServices()){
            // Se le google play services sono disponibili, si richiedono i contenuti remoti
            ContentApi.Companion.loadContentList(getApplicationContext(), 435, null, true, true, this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A screen closed or recreated before the delay ends opens nothing.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Controlla se sono presenti le google play services e se sono aggiornate
     * @return true le google play services sono disponibili
     */
    public boolean checkPlayServices() {
        // ritorna "true" se le google play services sono disponibili altrimenti "false"
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. The dialog is shown only for errors the
        // user can resolve; other errors return false silently.
        if (result != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
                GoogleApiAvailability.getInstance().getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Schedula il caricamento della schermata successiva dopo un secondo e mezzo
     */
    public void scheduleNavigation(){
        // The no-argument Handler binds to the calling thread's looper, so navigation runs on the
        // main thread 1500 ms after the first call; later calls (from later resumes, or answers
        // that come after the screen is gone) add nothing.
        if (handler != null || isDestroyed()) return;
        handler = new Handler();
        handler.postDelayed(() -> {
            routeToNextScreen();
        }, 1500);
    }

    /**
     * Carica la schermata successiva
     */
    private void routeToNextScreen(){
        // Logged in, or not logged in but login skipped, leads to home; otherwise the login screen
        // opens. Incoming extras are forwarded only to home. finish() keeps the splash out of the
        // back stack.
        Intent intent;
        // Controlla se l'utente ha effettuato l'accesso o meno
        if(!AppUtils.isLoggedIn(getApplicationContext())) {
            // Controlla se l'utente ha cliccato "salta"
            if (AppUtils.isLoginSkipped(getApplicationContext())) {
                // Vai alla Home se l'utente ha cliccato "salta"
                intent = new Intent(getApplicationContext(), Act_home.class);
                if(getIntent().getExtras() != null)
                    intent.putExtras(getIntent().getExtras());
            } else
                // Altrimenti vai al login
                intent = new Intent(getApplicationContext(), Act_login.class);
            startActivity(intent);
            finish();
        } else{
            // Se l'utente ha già effettuato l'accesso apri direttamente la home
            intent = new Intent(getApplicationContext(), Act_home.class);
            if(getIntent().getExtras() != null)
                intent.putExtras(getIntent().getExtras());
            startActivity(intent);
            finish();
        }
    }

    /**
     * In caso di fallimento della comunicazione remota, lo schedula comunque la schermata successiva
     * @param code codice dell'errore
     */
    @Override
    public void onRequestFailed(String code) {
        // A failed request still leads on, so startup never blocks on the content service;
        // previously stored images are left unchanged.
        scheduleNavigation();
    }

    /**
     * Imposta le configurazioni iniziali all'apertura dell'app
     * @param result dati salvati a runtime
     */
    @Override
    public void onContentLoaded(ContentResult result) {
        // Only the first item is read. Each image is stored only when its field has at least one
        // value; otherwise the previously stored image stays.
        if(result.getItems() != null && !result.getItems().isEmpty()){
            ContentItem splash = result.getItems().get(0);

            ContentField login = splash.getFields().get("login");
            ContentField subscribe = splash.getFields().get("registrazione");
            ContentField placeholder = splash.getFields().get("placeholder");

            // Imposta l'immagine del login
            if(login.getValues() != null && !login.getValues().isEmpty()) {
                String image = login.getFirstValue().getUrl();
                AppUtils.setLoginImage(getApplicationContext(), image);
            }

            // Imposta l'immagine della registrazione
            if(subscribe.getValues() != null && !subscribe.getValues().isEmpty()) {
                String image = subscribe.getFirstValue().getUrl();
                AppUtils.setRegistrationImage(getApplicationContext(), image);
            }

            // Imposta le immagini del placeholder
            if(placeholder.getValues() != null && !placeholder.getValues().isEmpty()) {
                String image = placeholder.getFirstValue().getUrl();
                AppUtils.setPlaceholderImage(getApplicationContext(), image);
            }
        }

        // Una volta caricati i contenuti remoti carica la schermata successiva
        scheduleNavigation();
    }
}
