/*
 * Shows two text links, for terms and for privacy. Each opens a fixed web page through
 * AppUtils.openWebPage with a title taken from string resources. The toolbar's close icon ends the
 * screen with a custom exit animation, and every resume sets the screen name.
 */
package com.soltelio.impressionidugoni.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.R;

public class Act_settings extends AppCompatActivity {

    private Toolbar toolbar;
    private AppCompatTextView privacyView;
    private AppCompatTextView termsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);

        toolbar = findViewById(R.id.settings_toolbar);
        termsView = findViewById(R.id.settings_txt_terms_conditions);
        privacyView = findViewById(R.id.settings_txt_privacy);

        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address is fixed in code. The title comes from string resources, so it
                // follows the app's localized strings.
                AppUtils.openWebPage(Act_settings.this,
                        "https://store.example/pages/termini-e-condizioni",
                        getString(R.string.terms_conditions));
            }
        });

        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the terms link, with its own fixed address and title resource.
                AppUtils.openWebPage(Act_settings.this,
                        "https://www.iubenda.com/privacy-policy/POLICY_ID",
                        getString(R.string.privacy_policy));
            }
        });

        //Impostazioni toolbar
        setSupportActionBar(toolbar);
        // The title is hidden and the up indicator is replaced with a close icon. Taps on it still
        // arrive as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close_grey);
    }

    /**
     * Reimposta l'animazione alla chiusura dell'activity: dall'alto verso il basso
     */
    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish, so this pair replaces the default exit transition on
        // every close.
        overridePendingTransition(R.anim.do_not_move, R.anim.slide_out_down_activity);
    }

    /**
     * Controlla il click sul pulsante "indietro" nella toolbar per fare il finish() dell'activity
     * @param item il tasto selezionato
     * @return l'azione per il tasto selezionato, ossia in questo caso di eseguire l'animazione di
     * chiusura
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The close icon goes through the overridden finish, so it uses the same exit
                // animation.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Imposta la tag dell'activity
     */
    @Override
    protected void onResume() {
        // Sets the screen tag on each resume, before super.onResume runs.
        AppUtils.setScreenName(this, getString(R.string.settings));
        super.onResume();
    }
}
