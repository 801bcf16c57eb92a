/*
 * Shows the tutorial's intro with three fonts from the assets, one each for the title, the text
 * and the button. A tap on the button goes on to the main screen.
 */
package com.lanlarix.sentieriparlanti.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.navigationdrawer.TopContentActivity;

/**
 * The tutorial's intro: what the app does, and a button that goes on to the main screen.
 * Shown at start while the "tutorialActive" preference is on.
 */
public class TutorialIntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial_intro);

        TextView titleText = (TextView) findViewById(R.id.tutorial_title);
        // Each font file is loaded again from the assets on every creation. The three views must
        // exist in tutorial_intro, or findViewById returns null and setTypeface throws.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/MateSC-Regular.ttf");
        titleText.setTypeface(typeFace);

        TextView introText = (TextView) findViewById(R.id.tutorial_text);
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
        introText.setTypeface(typeFace);

        Button startButton = (Button) findViewById(R.id.tutorial_start_button);
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
        startButton.setTypeface(typeFace);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TutorialIntroActivity.this, TopContentActivity.class);
                startActivity(intent);
                // Finishing removes the intro from the back stack, so Back from the main screen
                // doesn't return here.
                finish();
            }
        });
    }
}
