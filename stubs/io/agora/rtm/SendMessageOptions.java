/*
 * Stand-in for the Agora RTM peer message options (offline messages are not kept by the stand-in).
 */
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
}
