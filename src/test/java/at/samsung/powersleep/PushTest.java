/*
 * Integration tests for push messaging. Each test starts a local PushServer on port 18080 and
 * stops it afterwards. Each builds the clock screen, then stands in for Google Cloud Messaging by
 * finding the service intents the app started and running GCMIntentService on them by hand.
 * Registration is checked through GCMRegistrar's stored id, the static Device fields and the
 * devices the server recorded. Incoming pushes are faked as c2dm RECEIVE broadcasts and checked
 * through the app's own re-broadcast and the shadow NotificationManager.
 */
package at.samsung.powersleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.veldatro.android.lib.gcm.Device;
import com.veldatro.android.lib.gcm.GCMIntentService;
import com.veldatro.android.lib.gcm.NousGCM;
import com.veldatro.android.lib.gcm.NousPushNotificationReceiver;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private PushServer server;

    @Before
    public void startServer() throws Exception {
        // A new server runs for each test; because the port is fixed, two servers cannot run at
        // once.
        server = PushServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the GCMIntentService on the next started service intent with the given action. */
    private void runGcmService(String action) {
        // Idling first makes pending startService calls show up in the queue. The loop then
        // discards started services with other actions, and fails once the queue runs dry.
        // handleIntent runs the service synchronously on the test thread.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
            assertNotNull("no service started for " + action, service);
        } while (!action.equals(service.getAction()));
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
    }

    private void push(String message) {
        // Mimics a GCM delivery: the intent is aimed at the package, carries the package as
        // category, and requires the package's C2D_MESSAGE permission to receive.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
                .putExtra("message", message).putExtra("topic", "news"), pkg + ".permission.C2D_MESSAGE");
        runGcmService("com.google.android.c2dm.intent.RECEIVE");
    }

    /**
     * The app re-broadcasts a push with its package name as the action. The first such intent is
     * used, NousPushNotificationReceiver must be registered for it, and its NOTIFICATIONBUNDLE
     * extra is returned. Returns null if no such broadcast was sent.
     */
    private Bundle pushBroadcastBundle() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (pkg.equals(intent.getAction())) {
                assertTrue(shadowOf(app).getReceiversForIntent(intent).stream()
                        .anyMatch(r -> r instanceof NousPushNotificationReceiver));
                return intent.getBundleExtra(NousGCM.NOTIFICATIONBUNDLE);
            }
        }
        return null;
    }

    /** NousGCM registers at the push server from its own thread. */
    private static void awaitRegistered() throws InterruptedException {
        // Polls every 20 ms for up to 10 s of real time, then fails if the flag is still unset.
        for (long end = System.currentTimeMillis() + 10000; !Device.isRegistered && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        assertTrue(Device.isRegistered);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test // clock screen -> GCM registration id -> push server
    public void clockScreenRegistersWithGcmAndPushServer() throws Exception {
        Robolectric.buildActivity(ClockSetActivity.class).setup();
        // Building the clock screen starts a REGISTRATION service; running it stores the
        // registration id, which must match Device.deviceToken.
        runGcmService("com.google.android.c2dm.intent.REGISTRATION");
        String token = GCMRegistrar.getRegistrationId(app);
        assertEquals(token, Device.deviceToken);
        awaitRegistered();
        // The server keys devices by token and stores each attribute as a string, hence "true"
        // rather than a boolean.
        Map<String, String> device = server.getDevices().get(token);
        assertEquals("at.samsung.powersleep", device.get("bundleIdentifier"));
        assertEquals("true", device.get("pushEnabled"));
    }

    @Test // a token the push server has not taken yet is sent again on the next start, without GCM
    public void knownTokenIsSentToPushServerOnNextStart() throws Exception {
        // Seeds the "nous.gcm.pref" file with a stored registrationKey before the screen starts.
        app.getSharedPreferences("nous.gcm.pref", 0).edit().putString("registrationKey", "APA91known").commit();
        Robolectric.buildActivity(ClockSetActivity.class).setup();
        awaitRegistered();
        assertTrue(server.getDevices().containsKey("APA91known"));
        shadowOf(Looper.getMainLooper()).idle();
        // An empty service queue after idling shows that no GCM registration was started for the
        // stored token.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test // push -> broadcast + notification; its tap shows the message in a dialog, once
    public void pushNotifiesAndTapShowsMessageOnce() {
        ActivityController<ClockSetActivity> clock = Robolectric.buildActivity(ClockSetActivity.class).setup();
        push("Hello sleepers");
        Bundle bundle = pushBroadcastBundle();
        assertEquals("Hello sleepers", bundle.getString(NousGCM.NOTIFICATIONMESSAGE));
        assertEquals("news", bundle.getString("topic"));

        assertEquals(1, notifications().size());
        // contentIntent is a PendingIntent; its shadow gives back the wrapped intent, which must
        // target the clock screen.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ClockSetActivity.class.getName(), tap.getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        clock.pause().newIntent(tap).resume(); // singleTop: a resumed activity is paused around onNewIntent
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello sleepers", shadowOf(dialog).getMessage().toString());
        // A second resume without a new intent must not raise another dialog, so the latest dialog
        // stays the same object.
        clock.pause().resume();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test // prefPush off: no notification, but the broadcast still goes out
    public void pushWithPrefPushOffOnlyBroadcasts() {
        // Stored before the screen is built, so the setting is already in place when the push
        // arrives.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefPush", false).commit();
        Robolectric.buildActivity(ClockSetActivity.class).setup();
        push("Quiet");
        assertEquals("Quiet", pushBroadcastBundle().getString(NousGCM.NOTIFICATIONMESSAGE));
        assertTrue(notifications().isEmpty());
    }
}
