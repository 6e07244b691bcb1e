package org.dratalix.push;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

import org.dratalix.DrataLixApp;
import org.dratalix.activities.HomeActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a news push on the News section at the pushed page; other pushes open as Parse does.
 */
public class NewsPushReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        String url = "";
        String data = intent.getStringExtra(KEY_PUSH_DATA);
        try {
            url = data == null ? "" : new JSONObject(data).optString("url", "");
        } catch (JSONException e) {
            // Unreadable data: not a news push
        }
        if (url.equals("")) {
            super.onPushOpen(context, intent);
            return;
        }
        DrataLixApp.isNewsNotification = true;
        Intent newsIntent = new Intent(context, HomeActivity.class);
        newsIntent.putExtra("menuSectionIndexKey", 1);
        newsIntent.putExtra("PUSH_NEWS_SELECTED_URL", url);
        newsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(newsIntent);
    }
}
