package kr.mudo114.mshkdnawalacokr;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.fcm.FireBaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import net.daum.map.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: delivers one push to the app as FCM does, plays the phone's radio and GPS, and prints what the app did.
 * mvn -B -q test -Dtest=PushExample -Dtitle=TITLE -Dbody=BODY [-Dlat=LAT -Dlng=LNG]
 * Robolectric is Android here, and AcademyServer (stubs/) the academy's web server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void push() throws Exception {
        AcademyServer server = new AcademyServer(8080);
        try {
            Application app = RuntimeEnvironment.getApplication();
            if (System.getProperty("lat") != null) {
                giveLocation(Double.parseDouble(System.getProperty("lat")), Double.parseDouble(System.getProperty("lng")));
            }
            FireBaseMessagingService service = Robolectric.setupService(FireBaseMessagingService.class);
            deliver(service, System.getProperty("title"), System.getProperty("body"), Activity.RESULT_OK);

            for (Notification n : notifications()) {
                Intent tap = shadowOf(n.contentIntent).getSavedIntent();
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " / tap opens "
                        + tap.getComponent().getShortClassName() + " " + tap.getExtras());
            }
            if (toastText() != null) {
                System.out.println("toast: " + toastText());
            }
            ShadowSmsManager.TextSmsParams sms = lastSms();
            if (sms != null) {
                System.out.println("SMS to " + sms.getDestinationAddress() + ": " + sms.getText());
            }
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (activity != null) {
                System.out.println("activity started: " + activity.getComponent().getShortClassName() + " " + activity.getExtras());
            }
            Intent started = runStartedService();
            if (started != null) {
                System.out.println("service started: " + started.getComponent().getClassName());
            }
        } finally {
            server.stop();
        }
    }

    /** FCM's part: the push as a RemoteMessage on a worker thread; the radio's part: each SMS sent is answered with smsResult. */
    static void deliver(FireBaseMessagingService service, String title, String body, int smsResult) throws Exception {
        Bundle push = new Bundle();
        push.putString("from", "academy");
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", title);
        push.putString("gcm.n.body", body);
        ShadowSmsManager.TextSmsParams answered = lastSms();
        Thread fcm = new Thread(() -> service.onMessageReceived(new RemoteMessage(push)));
        fcm.start();
        for (int i = 0; i < 500 && fcm.isAlive(); i++) {
            ShadowSmsManager.TextSmsParams sms = lastSms();
            if (sms != answered) {
                answered = sms;
                sms.getSentIntent().send(service, smsResult, null);
            }
            shadowOf(Looper.getMainLooper()).idle();
            fcm.join(20);
        }
        assertFalse("the push is still being handled", fcm.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android's part: runs the LocationService that a push started, until it stops itself. */
    static Intent runStartedService() throws InterruptedException {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null && started.getComponent().getClassName().equals(LocationService.class.getName())) {
            LocationService service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
            for (int i = 0; i < 250 && !shadowOf(service).isStoppedBySelf(); i++) {
                Thread.sleep(20);
            }
        }
        return started;
    }

    /** The GPS's part: the phone's last known location. */
    static void giveLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The text of the custom toast shown last, or null. */
    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textview)).getText().toString();
    }

    /** The notifications the app has posted. */
    static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The SMS the radio was handed last, or null. */
    static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }
}
