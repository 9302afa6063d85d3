package kr.mudo114.mshkdnawalacokr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/* 알림화면: 푸시 메시지를 보여주고, 확인을 누르면 메인화면에서 url 을 연다 */
public class AlimActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("msg"));
        layout.addView(text);

        Button button = new Button(this);
        button.setText("확인");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlimActivity.this, MainActivity.class);
                intent.putExtra("url", getIntent().getStringExtra("url"));
                startActivity(intent);
                finish();
            }
        });
        layout.addView(button);
        setContentView(layout);
    }
}
