/*
 * A scratch screen for trying out RiseNumberTextView: tapping the number view animates it, and a
 * button overwrites its text directly.
 */
package com.gw.cleanmaster;

import android.os.Bundle;
import android.view.View;

import com.gw.cleanmaster.view.risenumber.RiseNumberTextView;

public class TestActivity extends BaseActivity {
    RiseNumberTextView numberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        numberView = (RiseNumberTextView) findViewById(R.id.rnt);

        findViewById(R.id.rnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts from 888 up to 1666 over 1000 ms each time the number view itself is
                // tapped.
                numberView.setValues(888f, 1666f);
                numberView.setDuration(1000L);
                numberView.startAnimation();
            }
        });

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the text directly, bypassing the animated setValues path.
                numberView.setText("11111111111");
            }
        });
    }
}
