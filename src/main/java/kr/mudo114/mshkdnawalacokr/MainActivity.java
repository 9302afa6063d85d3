package kr.mudo114.mshkdnawalacokr;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

/* 메인화면: 넘겨받은 url (없으면 service_url) 을 WebView 로 연다 */
public class MainActivity extends Activity {

    public static boolean isActivity = false;
    public static String mapResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url != null ? url : getString(R.string.service_url));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivity = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivity = false;
    }

    /* 위치 요청 푸시의 내용: LocationService 가 위치와 함께 보낸다 */
    public static void setMapResult(String msg) {
        mapResult = msg;
    }
}
