/*
 * Unlocks playback through an activation code and stores a boot-start preference. A click trims
 * the code and rejects an empty one with a toast. Otherwise it posts the code from a worker
 * thread. The yes-or-no result goes back to the main thread, which overwrites the static flag read
 * through isAllowed and shows a toast.
 */
package com.britetro.barakat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.britetro.barakat.api.ApiUrls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The launcher screen: sends the typed activation code to the licence server, and holds the
 * "Run on startup" setting that BootUpReceiver reads.
 */
public class ActivateActivity extends AppCompatActivity {

    /** Set only by the licence server's answer; the players create LibVLC only while it is true. */
    private static boolean allowed = false;

    private EditText codeInput;

    public static boolean isAllowed() {
        return allowed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
        codeInput = (EditText) findViewById(R.id.activation_code);
        Button activateButton = (Button) findViewById(R.id.activate_button);
        CheckBox startupBox = (CheckBox) findViewById(R.id.run_on_startup);

        // The default false leaves the box unchecked on a fresh install, until the user first
        // ticks it.
        final SharedPreferences prefs = getSharedPreferences("user_info", MODE_PRIVATE);
        startupBox.setChecked(prefs.getBoolean("runOnStartUp", false));
        startupBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("runOnStartUp", isChecked).apply();
            }
        });
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming first means a code made only of spaces counts as empty and is never
                // sent.
                activate(codeInput.getText().toString().trim());
            }
        });
    }

    private void activate(final String code) {
        if (code.isEmpty()) {
            Toast.makeText(this, "Enter the activation code", Toast.LENGTH_LONG).show();
            return;
        }
        // The request runs off the main thread; the answer is handled back on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean accepted = requestActivation(code);
                // The toast and the flag are handled only on the main thread, so the worker posts
                // the result there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onActivationAnswer(accepted);
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the code to the licence server. Only a 200 answer whose body is "ACCEPTED" counts; any
     * other answer, or none, is a refusal.
     */
    private static boolean requestActivation(String code) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrls.getActivateUrl()).openConnection();
            // Ten seconds each for connecting and for reading; a server that stays silent ends in
            // an IOException and so a refusal.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            // Form-encoded body: for example the code "AB 12" is sent as code=AB+12.
            out.write(("code=" + URLEncoder.encode(code, "UTF-8")).getBytes("UTF-8"));
            out.close();
            // Asking for the status code sends the request; any status but 200 refuses without
            // reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // Only the first line is compared, so ACCEPTED followed by more lines still counts,
            // while an empty body gives null and a refusal.
            String answer = in.readLine();
            in.close();
            return "ACCEPTED".equals(answer);
        } catch (IOException e) {
            return false;
        }
    }

    /** Handles the licence server's answer: the latest answer decides. */
    void onActivationAnswer(boolean accepted) {
        // An earlier acceptance can be undone by a later refusal, because the flag is overwritten
        // rather than only ever set.
        allowed = accepted;
        Toast.makeText(this, accepted ? "Activated" : "Activation refused", Toast.LENGTH_LONG).show();
    }
}
