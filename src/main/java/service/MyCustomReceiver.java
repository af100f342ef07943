/*
 * Parses the push payload JSON from the Data extra and stores its "badge" string under
 * CacheManager.Type.ADDFRIENDS_NOTICE.
 */
package service;

import action.IntentAction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bean.Badage;

import org.json.JSONObject;

import utils.CacheManager;

/**
 * Handles push broadcasts: it caches the badge count, then notifies other components with action
 * IntentAction.THEREISNEWNEWS.
 */
public class MyCustomReceiver extends BroadcastReceiver {
    private static final String TAG = "MyCustomReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Badage badage = new Badage();
        // Missing extras, malformed JSON or an absent key throws here and is swallowed, so neither
        // the cache write nor the broadcast happens.
        try {
            String action = intent.getAction();
            String channel = intent.getExtras().getString("com.avos.avoscloud.Channel");
            JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
            // 保存信息到缓存中
            String action1 = json.getString("action");
            // Both keys must exist: for {"action":"a","badge":"3"} the cache gets "3", while a
            // payload without "action" throws on the line above first.
            String badageNum = json.getString("badge");
            CacheManager.getInstance().cacheData(CacheManager.Type.ADDFRIENDS_NOTICE, badageNum);
            Intent intents = new Intent();
            intents.setAction(IntentAction.THEREISNEWNEWS);
            context.sendBroadcast(intents);
        } catch (Exception e) {

        }
    }
}
