/*
 * Exercises the activation screen against a local licence server whose address is passed through
 * the barakat.server property. One test drives the boot broadcast with the startup flag on and
 * then off. One checks the empty-code toast and a refused code. The last checks that the checkbox
 * saves its flag.
 */
package com.britetro.barakat;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.britetro.barakat.licence.LicenceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivateActivityTest {
    private LicenceServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LicenceServer(0);
        // The base URL uses whatever port the server reports, so requests always reach this test's
        // server.
        System.setProperty("barakat.server", "http://localhost:" + server.getPort() + "/");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property restores the default base for later tests in the same JVM.
        System.clearProperty("barakat.server");
    }

    private void boot(boolean runOnStartUp) {
        // commit writes synchronously, so the flag is stored before the boot broadcast is handled.
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("runOnStartUp", runOnStartUp).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Nothing may have started within the first 3400 ms of main-looper time; the extra 100 ms
        // then lets a delayed start run, pinning the start to that window.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void bootStartsActivationAfterDelayOnlyWhenFlagIsOn() {
        boot(true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivateActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        boot(false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedCodeLeavesTheAppLockedAndEmptyCodeSendsNothing() throws Exception {
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        activity.findViewById(R.id.activate_button).performClick();
        assertEquals("Enter the activation code", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.activation_code)).setText("ABC-123");
        activity.findViewById(R.id.activate_button).performClick();
        // The request runs on a real thread, so the test polls up to 100 times 50 ms, running
        // posted main-looper work each time, until the refusal toast makes the count two.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("Activation refused", ShadowToast.getTextOfLatestToast());
        assertFalse(ActivateActivity.isAllowed());
    }

    @Test
    public void runOnStartupBoxSavesTheFlag() {
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        CheckBox box = (CheckBox) activity.findViewById(R.id.run_on_startup);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("runOnStartUp", false));
    }
}
