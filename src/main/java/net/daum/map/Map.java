package net.daum.map;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/* 위치 화면: 받은 위치를 글로 보여준다 (지도 SDK 대신) */
public class Map extends Activity {

    static String lat = "", lng = "";

    /* returnPos 푸시의 내용 "lat@lng" */
    public static void setMapLatLngResult(String msg) {
        String[] latLng = msg.trim().split("@");
        lat = latLng[0].trim();
        lng = latLng[1].trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(lat + ", " + lng);
        setContentView(text);
    }
}
