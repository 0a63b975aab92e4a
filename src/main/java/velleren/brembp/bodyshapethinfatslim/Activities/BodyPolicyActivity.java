/*
 * Shows the privacy policy page packaged in the app's assets inside a web view with JavaScript
 * enabled, and closes from either the system back key or the on-screen back image.
 */
package velleren.brembp.bodyshapethinfatslim.Activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import velleren.brembp.bodyshapethinfatslim.R;

public class BodyPolicyActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default back behaviour; the back image's listener
        // calls this method, so both ways out end the same way.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_policy);
        ImageView backButton = findViewById(R.id.settingback);

        WebView policyView = findViewById(R.id.webViewprivacy);


        WebSettings wSettings = policyView.getSettings();
        wSettings.setJavaScriptEnabled(true);
        policyView.loadUrl("file:///android_asset/pp_policy.html");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
