/*
 * Builds the RTM client from the agora_app_id string resource and keeps one SendMessageOptions
 * object whose offline-messaging flag can be switched. init must run before getRtmClient or
 * enableOfflineMessage, because both fields stay null until then; MyApplication calls it once when
 * the app starts.
 */
package com.quavotia.randomchat.Agora.rtmtutorial;

import android.content.Context;

import com.quavotia.randomchat.R;

import io.agora.rtm.RtmClient;
import io.agora.rtm.SendMessageOptions;

/**
 * Holds the app's single RTM client (made by MyApplication) and its message options.
 */
public class ChatManager {
    private Context mContext;
    private RtmClient mRtmClient;
    private SendMessageOptions mSendMsgOptions;

    public ChatManager(Context context) {
        mContext = context;
    }

    public void init() {
        String appID = mContext.getString(R.string.agora_app_id);
        // The third argument, the client listener, is passed as null here.
        mRtmClient = RtmClient.createInstance(mContext, appID, null);
        mSendMsgOptions = new SendMessageOptions();
    }

    public RtmClient getRtmClient() {
        return mRtmClient;
    }

    public void enableOfflineMessage(boolean enabled) {
        mSendMsgOptions.enableOfflineMessaging = enabled;
    }
}
