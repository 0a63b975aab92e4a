package velleren.brembp.bodyshapethinfatslim.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import velleren.brembp.bodyshapethinfatslim.R;

/**
 * Exit screen opened by a later back press on home. Yes closes the app, no returns to home.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        Button yesButton = findViewById(R.id.exit_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes this screen and every activity below it in the task, home included.
                finishAffinity();
            }
        });

        Button noButton = findViewById(R.id.exit_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home is still below this screen, so finishing returns to it.
                finish();
            }
        });
    }
}
