/*
 * Shows the landing page and, on its start button, opens performer registration and closes itself.
 */
package us.dalsano.chat.ui.profile;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.account.ProfileRegisterActivity;

/** A performer's landing page: what performing means, then registration as a performer. */
public class LandingPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        findViewById(R.id.btn_landing_page_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileRegisterActivity.start(LandingPageActivity.this, 0);
                // Finished so that back from registration does not return to this page.
                finish();
            }
        });
    }
}
