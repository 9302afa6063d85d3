package kr.mudo114.mshkdnawalacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.fcm.FireBaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.daum.map.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    AcademyServer server;
    Context app;
    FireBaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        server = new AcademyServer(8080);
        app = RuntimeEnvironment.getApplication();
        MainActivity.isActivity = false;
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        service = Robolectric.setupService(FireBaseMessagingService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A body as the academy server sends it: URL-encoded in EUC-KR. */
    static String euckr(String body) throws Exception {
        return URLEncoder.encode(body, "EUC-KR");
    }

    List<String> failedSms() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = new DBManager(app, "ErrorDataTable.db", null, 1).getReadableDatabase()
                .rawQuery("select name, phone, smsHisNum from DATA_LIST_1", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "," + c.getString(1) + "," + c.getString(2));
            }
        }
        return rows;
    }

    @Test
    public void startMakesTheNotificationChannel() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("태권도장", manager.getNotificationChannel("kr.mudo114.mshkdnawalacokr").getName());
    }

    @Test
    public void everyPushIsLoggedTwiceDecoded() throws Exception {
        PushExample.deliver(service, "notice.php", euckr("공지 있음"), Activity.RESULT_OK);
        assertEquals(List.of("/rfcheck_log.php contents=푸시수신 성공 / FireBaseMessagingService의 onMessageReceived호출",
                "/rfcheck_log.php contents=checkMessage 호출 / msg : 공지 있음 / url : notice.php"), server.forms);
    }

    @Test
    public void attendanceSendsTheSmsAndShowsTheToast() throws Exception {
        PushExample.deliver(service, "sms_send_check", euckr("OK@홍길동@SMS@1@01012345678@홍길동 출석@1@77"), Activity.RESULT_OK);
        assertEquals("01012345678", PushExample.lastSms().getDestinationAddress());
        assertEquals("홍길동 출석", PushExample.lastSms().getText());
        assertEquals("홍길동님이 출석처리 되었습니다.", PushExample.toastText());
        assertEquals(List.of(), failedSms());

        PushExample.deliver(service, "sms_send_check", euckr("OK@홍길동@SMS@1@01012345678@홍길동 귀가@2@78"), Activity.RESULT_OK);
        assertEquals("홍길동 귀가", PushExample.lastSms().getText());
        assertEquals("홍길동님이 귀가처리 되었습니다.", PushExample.toastText());
    }

    @Test
    public void eachFailedSmsLeavesOneRow() throws Exception {
        PushExample.deliver(service, "sms_send_check", euckr("OK@홍길동@SMS@1@01012345678@출석@1@77"), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals(List.of("홍길동,01012345678,77"), failedSms());
        assertEquals("홍길동님이 출석처리 되었습니다.", PushExample.toastText());

        PushExample.deliver(service, "sms_send_check", euckr("OK@김철수@SMS@1@01098765432@출석@1@78"), SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("01098765432", PushExample.lastSms().getDestinationAddress());
        assertEquals(List.of("홍길동,01012345678,77", "김철수,01098765432,78"), failedSms());
    }

    @Test
    public void noPhoneNumberAsksToCheckTheSmsSetting() throws Exception {
        PushExample.deliver(service, "sms_send_check", euckr("OK@홍길동@SMS@1@null@출석@1@77"), Activity.RESULT_OK);
        assertNull(PushExample.lastSms());
        assertEquals("홍길동님의 「출석시 SMS발송여부」를 체크해주세요.", PushExample.toastText());
    }

    @Test
    public void attendanceRepliesShowTheirToasts() throws Exception {
        PushExample.deliver(service, "sms_send_check", "REOK", Activity.RESULT_OK);
        assertEquals("이미 출석체크된 회원입니다.", PushExample.toastText());
        PushExample.deliver(service, "sms_send_check", "checkWait", Activity.RESULT_OK);
        assertEquals("출석후, 10분 경과후 귀가처리 됩니다.\n10분 경과후 이용해 주세요.", PushExample.toastText());
        PushExample.deliver(service, "sms_send_check", "checkUnknown", Activity.RESULT_OK);
        assertEquals("출석번호를 확인 바랍니다.", PushExample.toastText());
    }

    @Test
    public void noticeOnTheMainScreenOpensIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        PushExample.deliver(service, "notice.php", "hello", Activity.RESULT_OK);

        Notification notification = PushExample.notifications().get(0);
        assertEquals(1, PushExample.notifications().size());
        assertEquals("태권도장 알림", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("새로운 알림이 있습니다.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("notice.php", tap.getStringExtra("url"));

        PushExample.deliver(service, "event.php", "hello", Activity.RESULT_OK);
        assertEquals("event.php", shadowOf(PushExample.notifications().get(1).contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void noticeElsewhereOpensTheAlertScreenUnlessPushIsOff() throws Exception {
        app.getSharedPreferences("tkdsetting", Context.MODE_PRIVATE).edit().putString("push_onoff", "0").commit();
        PushExample.deliver(service, "notice.php", "hello", Activity.RESULT_OK);
        assertEquals(0, PushExample.notifications().size());

        app.getSharedPreferences("tkdsetting", Context.MODE_PRIVATE).edit().putString("push_onoff", "1").commit();
        PushExample.deliver(service, "notice.php", "hello", Activity.RESULT_OK);
        Intent tap = shadowOf(PushExample.notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(AlimActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("notice.php", tap.getStringExtra("url"));
        assertEquals("hello", tap.getStringExtra("msg"));

        PushExample.deliver(service, "event.php", "hi", Activity.RESULT_OK);
        assertEquals("notice.php", shadowOf(PushExample.notifications().get(0).contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void dataOnlyPushWithoutTitleStillNotifies() {
        Bundle push = new Bundle();
        push.putString("body", "hello");
        service.onMessageReceived(new RemoteMessage(push));
        Intent tap = shadowOf(PushExample.notifications().get(0).contentIntent).getSavedIntent();
        assertEquals("hello", tap.getStringExtra("msg"));
    }

    @Test
    public void positionRequestPostsTheLastKnownLocation() throws Exception {
        PushExample.giveLocation(37.5665, 126.978);
        PushExample.deliver(service, "position", "req-1", Activity.RESULT_OK);
        PushExample.runStartedService();
        assertTrue(server.forms.toString(), server.forms.contains("/position.php lat=37.5665&lng=126.978&msg=req-1"));
    }

    @Test
    public void reportedPositionShowsOnTheMapScreen() throws Exception {
        PushExample.deliver(service, "returnPos", "37.5665@126.978", Activity.RESULT_OK);
        Map map = Robolectric.buildActivity(Map.class).setup().get();
        TextView text = (TextView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("37.5665, 126.978", text.getText().toString());
    }
}
