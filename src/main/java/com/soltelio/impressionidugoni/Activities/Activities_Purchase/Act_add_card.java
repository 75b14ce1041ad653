/*
 * An activity declaring no members, relying entirely on AppCompatActivity.
 */
package com.soltelio.impressionidugoni.Activities.Activities_Purchase;

import androidx.appcompat.app.AppCompatActivity;

public class Act_add_card extends AppCompatActivity {
}
