package com.quavotia.randomchat.Agora.rtmtutorial;

import android.content.Context;

import com.quavotia.randomchat.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

/**
 * Holds the app's single RTM client (made by MyApplication) and hands its events on to the
 * screens that registered a listener.
 */
public class ChatManager {
    private Context mContext;
    private RtmClient mRtmClient;
    private SendMessageOptions mSendMsgOptions;
    private List<RtmClientListener> mListenerList = new CopyOnWriteArrayList<>();

    public ChatManager(Context context) {
        mContext = context;
    }

    public void init() {
        String appID = mContext.getString(R.string.agora_app_id);
        mRtmClient = RtmClient.createInstance(mContext, appID, new RtmClientListener() {
            @Override
            public void onConnectionStateChanged(int state, int reason) {
                for (RtmClientListener listener : mListenerList) {
                    listener.onConnectionStateChanged(state, reason);
                }
            }

            @Override
            public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
                for (RtmClientListener listener : mListenerList) {
                    listener.onMessageReceived(rtmMessage, peerId);
                }
            }

            @Override
            public void onTokenExpired() {
                for (RtmClientListener listener : mListenerList) {
                    listener.onTokenExpired();
                }
            }

            @Override
            public void onPeersOnlineStatusChanged(Map<String, Integer> status) {
                for (RtmClientListener listener : mListenerList) {
                    listener.onPeersOnlineStatusChanged(status);
                }
            }
        });
        mSendMsgOptions = new SendMessageOptions();
    }

    public RtmClient getRtmClient() {
        return mRtmClient;
    }

    public void registerListener(RtmClientListener listener) {
        mListenerList.add(listener);
    }

    public void unregisterListener(RtmClientListener listener) {
        mListenerList.remove(listener);
    }

    public void enableOfflineMessage(boolean enabled) {
        mSendMsgOptions.enableOfflineMessaging = enabled;
    }

    public SendMessageOptions getSendMessageOptions() {
        return mSendMsgOptions;
    }
}
