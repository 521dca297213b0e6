/*
 * Creates the process-wide ChatManager when the app starts and exposes it through a static
 * instance, so screens such as MessageActivity reach the same RTM client.
 */
package com.quavotia.randomchat;

import android.app.Application;

import com.quavotia.randomchat.Agora.rtmtutorial.ChatManager;

/**
 * Holds the app-wide RTM chat manager.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private ChatManager mChatManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mChatManager = new ChatManager(this);
        mChatManager.init();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public ChatManager getChatManager() {
        return mChatManager;
    }
}
