package net.daum.map;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

import kr.mudo114.mshkdnawalacokr.MainActivity;
import kr.mudo114.mshkdnawalacokr.R;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/* 위치 요청 푸시: 이 폰의 마지막 위치를 position.php 로 보내고 끝난다 */
public class LocationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        final ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
        postData.add(new BasicNameValuePair("lng", String.valueOf(location.getLongitude())));
        postData.add(new BasicNameValuePair("msg", MainActivity.mapResult));
        final String url = getResources().getString(R.string.service_url) + "/position.php";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(url);
                    post.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));
                    EntityUtils.toString(client.execute(post).getEntity());
                } catch (Exception e) {
                    Log.d("LocationService", "" + e.getMessage());
                }
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }
}
