/*
 * Thanks the customer after a paid order, and its home link goes back to Act_home and closes this
 * screen.
 */
package com.soltelio.impressionidugoni.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soltelio.impressionidugoni.R;

/**
 * Thanks the customer for the order just paid and leads back to home.
 */
public class Act_congratulations extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_congratulations);

        findViewById(R.id.congratulations_txt_home).setOnClickListener(v -> {
            // CLEAR_TOP with SINGLE_TOP closes the screens above an existing Act_home and hands
            // this intent to that instance instead of creating a second one, so the purchase
            // screens leave the back stack.
            startActivity(new Intent(this, Act_home.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        });
    }
}
