package kr.mudo114.mshkdnawalacokr;

import android.app.PendingIntent;

import java.util.ArrayList;

/* SMS 발송 대기열과 발송 결과 플래그 */
public class VariableHandler {
    public static ArrayList<String> phoneNumber_list = new ArrayList<String>();
    public static ArrayList<String> arrayResult_list = new ArrayList<String>();
    public static ArrayList<PendingIntent> sendPI_list = new ArrayList<PendingIntent>();
    public static ArrayList<PendingIntent> deliverPI_list = new ArrayList<PendingIntent>();
    public static ArrayList<String> smshisNum_list = new ArrayList<String>();
    public static ArrayList<String> smschil_list = new ArrayList<String>();

    public static volatile boolean sms_recieved = false;
    public static boolean AppLive = false;
}
