package com.selvavik.hotel.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 小米推送
 */
public class MessageReceiver extends PushMessageReceiver {

    public MessageReceiver() {
        Class<Hack> c = Hack.class;
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        if (miPushMessage != null) {
            Debug.log("push", "receive msg : " + (miPushMessage.getContent() != null ? miPushMessage.getContent() : "null"));
            StringBuffer sb = new StringBuffer();
            sb.append("innmall://inmall?");
            if(miPushMessage != null && miPushMessage.getExtra() != null){
                int i = 0 ;
                for(Map.Entry<String, String> entry:miPushMessage.getExtra().entrySet()){
                    if(entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())){
                        if(i != 0){
                            sb.append("&");
                        }
                        // Only the value is URL-encoded, with the platform default charset; keys
                        // are written as they are, and a value "a b" becomes "a+b".
                        sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()));
                        i++;
                    }
                }
            }else{
                Debug.log("push","miPushMessage.getExtra() == null");
            }

            String data = sb.toString();
            Debug.log("push","build message:"+data);
            Intent intent = null;
            if(!TextUtils.isEmpty(data)){
                try {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data));
                    // Needed because the activity is started from a receiver context, not from an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(miPushMessage.isNotified()){
                        context.startActivity(intent);
                    }else{
                        Debug.log("push", "message, title:"+miPushMessage.getTitle()+", content:"+miPushMessage.getContent());
                        NotificationManager notificationManager = (NotificationManager)InnmallApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                        PendingIntent mainActivity = null;
                        if(intent != null){
                            // FLAG_ONE_SHOT lets the notification's intent fire only once.
                            mainActivity = PendingIntent.getActivity(InnmallApp.getInstance(),0,intent,PendingIntent.FLAG_ONE_SHOT);
                        }
                        Notification notification = null;
                        String text = miPushMessage.getDescription();
                        String titile = miPushMessage.getTitle();
                        // An empty title falls back to the app name, and an empty description to
                        // the message content.
                        if(TextUtils.isEmpty(titile)){
                            titile = InnmallApp.getInstance().getString(R.string.app_name);
                        }
                        if(TextUtils.isEmpty(text)){
                            text = miPushMessage.getContent();
                        }
                        // Notification.Builder.build() exists from API 16, so older devices fill
                        // the legacy fields and call setLatestEventInfo instead.
                        if(Build.VERSION.SDK_INT < 16){
                            notification = new Notification();
                            notification.icon = R.drawable.logo;
                            notification.when = System.currentTimeMillis();
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                            notification.tickerText = text;
                            notification.setLatestEventInfo(InnmallApp.getInstance(),titile,text,mainActivity);
                        }else{
                            // High priority with all defaults, and a BigTextStyle so long text can
                            // expand.
                            Notification.Builder builder = new Notification.Builder(context).setWhen(System.currentTimeMillis())
                                    .setSmallIcon(R.drawable.logo).setTicker(text)
                                    .setContentTitle(titile)
                                    .setContentIntent(mainActivity)
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setStyle(new Notification.BigTextStyle().bigText(text))
                                    .setAutoCancel(true);
                            notification = builder.build();
                        }
                        // The current time in milliseconds, cut to its low 32 bits, serves as the
                        // id so each notification gets its own slot rather than replacing the
                        // previous one.
                        notificationManager.notify((int) System.currentTimeMillis() , notification);
                    }
                }catch (Exception e){
                    // Any failure, such as no activity handling the link, is logged and swallowed
                    // so the click report below still runs.
                    Debug.log("push", "show message failed: " + e);
                }
            }
            MiPushClient.reportMessageClicked(context, miPushMessage.getMessageId());
        }

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // Only logs the command result, or an empty string when it is null.
        Debug.log("push", miPushCommandMessage != null ? miPushCommandMessage.toString() : "");
    }
}
