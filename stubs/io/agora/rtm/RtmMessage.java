/*
 * Stand-in for the Agora RTM text message; made by RtmClient.createMessage, each receiver gets a copy.
 */
package io.agora.rtm;

public class RtmMessage {
    private final String mText;

    RtmMessage(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
