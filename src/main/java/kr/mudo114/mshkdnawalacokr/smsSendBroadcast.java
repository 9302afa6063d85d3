package kr.mudo114.mshkdnawalacokr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/* SMS 발송 결과(SENT_SMS_ACTION) 수신: 실패하면 DATA_LIST_1 에 남기고, 서비스의 대기를 끝냄 */
public class smsSendBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (getResultCode() != Activity.RESULT_OK) {
            SQLiteDatabase db = new DBManager(context, "ErrorDataTable.db", null, 1).getWritableDatabase();
            db.execSQL("insert into DATA_LIST_1 values(null, ?, ?, ?);", new Object[]{
                    intent.getStringExtra("sendChildName"), intent.getStringExtra("sendPhoneNumber"), intent.getStringExtra("sendSmshisNum")});
            db.close();
            Log.d("smsSendBroadcast", "SMS 발송 실패 : " + getResultCode());
        }
        VariableHandler.sms_recieved = true;
    }
}
