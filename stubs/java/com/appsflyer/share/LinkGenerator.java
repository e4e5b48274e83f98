// Stand-in for the AppsFlyer SDK, which no registry serves at the versions the app calls: with no
// attribution server here, the invite link is built locally as
// https://app.invite.example/<oneLinkId>?pid=af_app_invites&c=<channel>
// and handed to the listener on the main thread.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.CreateOneLinkHttpTask;

public class LinkGenerator {

    private static final String TAG = "AppsFlyer";

    private final String oneLinkId;

    private String channel;

    LinkGenerator(String oneLinkId) {
        this.oneLinkId = oneLinkId;
    }

    public LinkGenerator setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /** Uses the channel set at the time of the call. */
    public void generateLink(Context context, final CreateOneLinkHttpTask.ResponseListener listener) {
        final String link = "https://app.invite.example/" + Uri.encode(String.valueOf(oneLinkId))
                + "?pid=af_app_invites&c=" + Uri.encode(String.valueOf(channel));
        Log.d(TAG, "generateLink " + link);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(link);
            }
        });
    }
}
