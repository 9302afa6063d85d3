package com.google.android.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;
import java.util.ArrayList;

import kr.mudo114.mshkdnawalacokr.AlimActivity;
import kr.mudo114.mshkdnawalacokr.DBManager;
import kr.mudo114.mshkdnawalacokr.MainActivity;
import kr.mudo114.mshkdnawalacokr.R;
import kr.mudo114.mshkdnawalacokr.VariableHandler;
import kr.mudo114.mshkdnawalacokr.smsSendBroadcast;

import net.daum.map.LocationService;
import net.daum.map.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FireBaseMessagingService extends FirebaseMessagingService {

    public static final String ME = "FCMReceiver";
    private static final String TAG = "FCMReceiver";

    public static int count = 0;
    LocalBroadcastManager broadcastManager;

    HttpClient client;
    HttpPost post;
    public void save_log(String contents) {
        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair("contents", contents));

        try {
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(postData, HTTP.UTF_8);
            post.setEntity(ent);
            HttpResponse responsePost = client.execute(post);
            HttpEntity resEntity = responsePost.getEntity();
            EntityUtils.toString(resEntity).trim();
        } catch (Exception e) {
            Log.d("test", e.getMessage());
        }
    }
    String phoneNum_sms = "",smsHisNum_sms="",child_name_sms="", arrayResult_sms = "";
    PendingIntent sentPI_sms;
    PendingIntent deliverPI_sms;
    String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    smsSendBroadcast smsReceiver;
    private int pend_times = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            startMyOwnForeground();
        }else {
            count++;
            startForeground(count, new Notification());
        }

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if (smsReceiver != null) unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    private void startMyOwnForeground() {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = getResources().getString(R.string.app_package_name);
            String channelName = getResources().getString(R.string.app_name);

            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            manager.createNotificationChannel(chan);
        }
    }
    String msg="",check="",rfcheck="",url="",phoneNum="";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        /*통신설정*/
        client = new DefaultHttpClient();
        post = new HttpPost(getResources().getString(R.string.service_url)+"/rfcheck_log.php");

        save_log("푸시수신 성공 / FireBaseMessagingService의 onMessageReceived호출");

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            url = remoteMessage.getNotification().getTitle();
            msg = remoteMessage.getNotification().getBody();
            checkMessage(msg, url);
        }else if(remoteMessage.getData() != null){
            url = remoteMessage.getData().get("title");
            msg = remoteMessage.getData().get("body");
            checkMessage(msg, url);
        }
        else{
            Log.d("test","remoteMessage.getNotification(), remoteMessage.getData() 둘 다 리턴 값이 null ");
        }
    }

    private void checkMessage(String msg, String url){
        try {
            save_log("checkMessage 호출 / msg : " + URLDecoder.decode(msg, "EUC_KR") + " / url : " + URLDecoder.decode(url, "EUC_KR"));
        }catch (Exception e){
            Log.d("test",e.getMessage());
        }
        DBManager helper = new DBManager(getApplicationContext(), "ErrorDataTable.db", null, 1);
        if (msg!=null && url != null && url.contains("position")) {
            Intent intent = new Intent(getApplicationContext(), LocationService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intent);
            MainActivity.setMapResult(msg);
            return;
        } else if (url != null && url.contains("returnPos")) {
            Map.setMapLatLngResult(msg);
            return;
        }else if (url != null && url.contains("sms_send_check")) {

            if (smsReceiver == null) {
                smsReceiver = new smsSendBroadcast();
                IntentFilter sendIntentFilter = new IntentFilter();
                sendIntentFilter.addAction(SENT_SMS_ACTION);
                registerReceiver(smsReceiver, sendIntentFilter);
            }
            try {
                msg = URLDecoder.decode(msg, "EUC_KR");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] result2 = msg.trim().split("@");
            if (result2[0].trim().equals("OK")) {
                if (result2[6].trim().equals("1")) {
                    msg = result2[1].trim() + "님이 출석처리 되었습니다.";
                } else {
                    msg = result2[1].trim() + "님이 귀가처리 되었습니다.";
                }
                check = result2[2].trim();
                if (check.trim().equals("SMS")) {
                    rfcheck = result2[3].trim();
                    if (rfcheck.trim().equals("1")) {
                        phoneNum = result2[4].trim();
                        if (!phoneNum.trim().equals("null")) {
                            Log.i("phoneNum", "phoneNum : " + phoneNum);

                            String sendPhoneNum = phoneNum;
                            String sendChildName = result2[1].trim();
                            String sendSmshisNum = result2[7].trim();

                            pend_times = (int)System.currentTimeMillis();
                            SmsManager mSMSManager = SmsManager.getDefault();
                            Intent sentIntent = new Intent(SENT_SMS_ACTION);
                            sentIntent.putExtra("result", msg.trim());
                            sentIntent.putExtra("sendChildName", sendChildName);
                            sentIntent.putExtra("sendPhoneNumber", sendPhoneNum);
                            sentIntent.putExtra("sendSmshisNum", sendSmshisNum);
                            PendingIntent sentPI = PendingIntent.getBroadcast(getApplicationContext(), pend_times, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            Intent deliveredIntent = new Intent(DELIVERED_SMS_ACTION);
                            PendingIntent deliverPI = PendingIntent.getBroadcast(getApplicationContext(), 0, deliveredIntent, 0);

                            String logg = "[ClassName:GCMIntentService] [Method:onMessage]" + "[폰번호:" + sendPhoneNum + "]" + "[메세지내용]:" + result2[5].trim();
                            logg += "폰번호:" + sendPhoneNum;

                            ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
                            postData.add(new BasicNameValuePair("LogTag", logg));

                            VariableHandler.phoneNumber_list.add(phoneNum);
                            VariableHandler.arrayResult_list.add(result2[5].trim());
                            VariableHandler.sendPI_list.add(sentPI);
                            VariableHandler.deliverPI_list.add(deliverPI);
                            VariableHandler.smshisNum_list.add(sendSmshisNum);
                            VariableHandler.smschil_list.add(sendChildName);

                            // 대기열의 문자를 하나씩 보내고, 각 발송 결과가 올 때까지 기다림
                            for (int i = 0; i < VariableHandler.phoneNumber_list.size(); i++) {
                                VariableHandler.sms_recieved = false;

                                phoneNum_sms = VariableHandler.phoneNumber_list.get(i);
                                arrayResult_sms = VariableHandler.arrayResult_list.get(i);
                                sentPI_sms = VariableHandler.sendPI_list.get(i);
                                deliverPI_sms = VariableHandler.deliverPI_list.get(i);
                                smsHisNum_sms = VariableHandler.smshisNum_list.get(i);
                                child_name_sms = VariableHandler.smschil_list.get(i);
                                save_log("smsManager.sendTextMessage() 호출 전 변수 체크 " + " phoneNum_sms : " + phoneNum_sms + " / arrayResult_sms : " + arrayResult_sms + " / sentPI_sms : " + sentPI_sms + " / deliverPI_sms : "+ deliverPI_sms);


                                try {

                                    mSMSManager.sendTextMessage(phoneNum_sms, null, arrayResult_sms, sentPI_sms, deliverPI_sms);

                                }catch (Exception e2) {
                                    helper.insert("insert into DATA_LIST_1 values(null, '" + child_name_sms.replace("'", "''") + "', '" + phoneNum_sms.replace("'", "''") + "', '" + smsHisNum_sms.replace("'", "''") + "');");

                                    Log.d("DataBase Success", "[DataBase Success] (Try Catch)");
                                    VariableHandler.sms_recieved = true;
                                    save_log("smsManager.sendTextMessage() 돌다가 에러 발생 : " + e2.getMessage());
                                }

                                while (true) {
                                    try {
                                        Thread.sleep(500); //0.5초 마다 위에 있는 변수(boolean)가 바뀌었는지 검사

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (VariableHandler.sms_recieved == true)
                                        break;
                                }
                                System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@:BREAK WHILE...");

                            }
                            VariableHandler.phoneNumber_list.clear();
                            VariableHandler.arrayResult_list.clear();
                            VariableHandler.sendPI_list.clear();
                            VariableHandler.deliverPI_list.clear();
                            VariableHandler.smshisNum_list.clear();
                            VariableHandler.smschil_list.clear();
                        } else {
                            msg = result2[1].trim() + "님의 「출석시 SMS발송여부」를 체크해주세요.";
                        }
                    }
                }

            } else if (msg.trim().equals("REOK")) {
                msg = "이미 출석체크된 회원입니다.";
            } else if (msg.trim().equals("checkWait")) {
                msg = "출석후, 10분 경과후 귀가처리 됩니다.\n10분 경과후 이용해 주세요.";
            } else if (msg.trim().equals("checkUnknown")) {
                msg = "출석번호를 확인 바랍니다.";
            }
            Message cMsg = handlerloading.obtainMessage();
            Bundle b = new Bundle();

            b.putString("msg", msg);
            cMsg.setData(b);
            handlerloading.sendMessage(cMsg);

        }else{
            SharedPreferences pref = getSharedPreferences("tkdsetting",MODE_PRIVATE);
            if (pref.getString("push_onoff", "1").equals("1")){
                try {
                    JSONObject json = new JSONObject().put("event","message");
                    json.put("message", msg);
                    Log.d("FCMReceiver", "247라인 json : " + json.toString());
                    if(MainActivity.isActivity) {
                        // 메인화면에서 푸시 받음
                        String title = getResources().getString(R.string.title_activity_main);
                        String alertMsg = "새로운 알림이 있습니다.";
                        Log.d("FCMReceiver","254 라인 sendNotification 호출 / " + title + " / " + alertMsg +" / "+ url);
                        sendNotification(title,alertMsg,url);
                        VariableHandler.AppLive = false;
                    }else {
                        // 로고 화면에서 푸시받았을 때, 그리고 아예 기기에서 어플을 안 실행했을 때
                        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.P){
                            sendNotification3(getResources().getString(R.string.title_activity_main),msg,url);
                        }else {
                            Log.d("FCMReceiver","261 라인 AlimActivity 호출 / " + msg + " / " + url );
                            Intent alimIntent = new Intent(this.getApplicationContext(), AlimActivity.class);
                            alimIntent.putExtra("url",url);
                            alimIntent.putExtra("msg",msg);
                            alimIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            this.startActivity(alimIntent);
                        }
                    }
                }catch(Exception e){e.printStackTrace();}
            }
        }
    }
    private void sendNotification(String title, String extramsg, String url) {
        Log.d("FCMReceiver", "sendNotification() 호출");

        try {
            Intent intent = new Intent(this, MainActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("url", url);
            intent.putExtra("autoLogin","no");

            PendingIntent pendingIntent = PendingIntent.getActivity(this, count /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
            String channelId = getResources().getString(R.string.app_package_name);
            NotificationManager notifManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentTitle(title)
                    .setTicker(extramsg)
                    .setContentText(extramsg)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setAutoCancel(true) //알림 후 삭제 옵션
                    .setPriority(4)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(pendingIntent) //알림 클릭시 이동하려는 액티비티
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI) //푸시 울릴 때 소리나게 옵션
                    .build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notifManager.getNotificationChannel(channelId) == null) {
                String NOTIFICATION_CHANNEL_ID = getResources().getString(R.string.app_package_name);
                String channelName = getResources().getString(R.string.app_name);

                NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);
            }else{
                SharedPreferences pref = getSharedPreferences("tkdsetting",MODE_PRIVATE);
                if (pref.getString("sound_onoff", "1").equals("1") && pref.getString("vibration_onoff", "1").equals("0")){
                    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);                }
                else if (pref.getString("sound_onoff", "1").equals("0") && pref.getString("vibration_onoff", "1").equals("1")){
                    notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                }
                else if (pref.getString("sound_onoff", "1").equals("1") && pref.getString("vibration_onoff", "1").equals("1")){
                    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }
            }

        Log.d("FCMReceiver","메시지 : " + title + " / " + extramsg + " / " + url);
        if(MainActivity.isActivity) {
            // 메인화면에서 푸시 받음
            notifManager.notify(count, notificationBuilder.build());
        }else {
            startForeground(count, notification);
        }
        count++;
        } catch (Exception e) {
            Log.d("FCMReceiver","에러메시지 : " + e.getMessage());
        }
    }
/********************************************************************************/
    private void sendNotification2(String title, String extramsg, String url) {
        Log.d("FCMReceiver", "sendNotification2() 호출");
        try {
            final Intent intent = new Intent(this, AlimActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("url", url);
            intent.putExtra("msg", extramsg);

            final PendingIntent pendingIntent = PendingIntent.getActivity(this, count /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            final String channelId = getResources().getString(R.string.app_package_name);
            final NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentTitle(title)
                    .setTicker(extramsg)
                    .setContentText(extramsg)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setAutoCancel(true) //알림 후 삭제 옵션
                    .setPriority(4)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setFullScreenIntent(pendingIntent, true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notifManager.getNotificationChannel(channelId) == null) {
                String NOTIFICATION_CHANNEL_ID = getResources().getString(R.string.app_package_name);
                String channelName = getResources().getString(R.string.app_name);
                NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);

                Log.d("FCMReceiver", "메시지 : ===1");
            }else {
                Log.d("FCMReceiver", "메시지 : ===2");
                SharedPreferences pref = getSharedPreferences("tkdsetting", MODE_PRIVATE);
                if (pref.getString("sound_onoff", "1").equals("1") && pref.getString("vibration_onoff", "1").equals("0")) {
                    //귀가담당 푸시 소리만 울림
                    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                    Log.d("FCMReceiver", "메시지 : ===21");
                } else if (pref.getString("sound_onoff", "1").equals("0") && pref.getString("vibration_onoff", "1").equals("1")) {
                    //귀가담당 푸시 진동만 울림
                    notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                    Log.d("FCMReceiver", "메시지 : ===22");
                } else if (pref.getString("sound_onoff", "1").equals("1") && pref.getString("vibration_onoff", "1").equals("1")) {
                    //귀가담당 푸시 진동과 소리 모두 울림
                    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                    Log.d("FCMReceiver", "메시지 : ===23");
                }
            }

            Log.d("FCMReceiver", "메시지 : " + title + " / " + extramsg + " / " + url);
            if (MainActivity.isActivity) {
                Log.d("FCMReceiver", "메시지 : ===24");
                notifManager.notify(count, notificationBuilder.build());
            } else {
                Log.d("FCMReceiver", "메시지 : ===25");
                startForeground(count, notification);
            }
            count++;
        } catch (Exception e) {
            Log.d("FCMReceiver", "에러메시지 : " + e.getMessage());
        }
    }
/**********************************************************************/
private void sendNotification3(String title, String extramsg, String url) {
    Log.d("FCMReceiver", "sendNotification3() 호출");
    try{
        String channelId = getResources().getString(R.string.app_package_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),channelId);

        final Intent intent = new Intent(this, AlimActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("url", url);
        intent.putExtra("msg", extramsg);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, count /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        builder.setSmallIcon(R.drawable.push_icon); // 아이콘 설정하기.
        builder.setContentTitle(title);
        builder.setContentText("새로운 알림이 있습니다.");

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setAutoCancel(true); // 알림 눌렀을때 지워짐
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O){
            String channelName = getResources().getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }

        Log.d("FCMReceiver","메시지 : " + title + " / " + extramsg + " / " + url);
        notificationManager.notify(count, builder.build());
        count++;
    }catch(Exception e){
        Log.d("FCMReceiver","에러메시지 : " + e.getMessage());
    }
}
/**********************************************************************/

    public boolean isServiceRunningCheck(){
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningServiceInfo rsi:manager.getRunningServices(Integer.MAX_VALUE)){
            if("ServiceName".equals(rsi.service.getClassName()))
                return true;
        }
        return false;
    }



    Handler handlerloading = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            String strMsg = msg.getData().getString("msg");

            callToast(strMsg);
        }
    };

    /*
    * 푸시관련 안내 토스트 띄우기
    * */
    public void callToast(String msg){

        if(!msg.equals("")){
            System.out.println("toast");
            LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.toast_view,null);

            ImageView image = layout.findViewById(R.id.imageview);
            image.setImageResource(R.drawable.tkdkoreaicon);

            TextView text = layout.findViewById(R.id.textview);
            text.setText(msg);

            Toast toast = new Toast(getApplicationContext());

            toast.setGravity(Gravity.CENTER,0,0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }
    }

}
