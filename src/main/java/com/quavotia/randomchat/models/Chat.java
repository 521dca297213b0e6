/*
 * Carries one chat message between a sender and a receiver: its text, a type string, an image
 * path, a date-time string and a seen flag. All seven fields are set together by the full
 * constructor and are read through getters only.
 */
package com.quavotia.randomchat.models;

/**
 * One personal chat message as kept in the database under "PersonalChats".
 */
public class Chat {
    private String sender;
    private String receiver;
    private String message;
    private String type;
    private String imgPath;
    private String datetime;
    private boolean msgseen;

    /**
     * Leaves every field null and msgseen false, and this class has no setters to fill such an
     * instance later.
     */
    public Chat() {
    }

    public Chat(String sender, String receiver, String message, String type, String imgPath, String datetime, boolean msgseen) {
        this.sender = sender;
        this.receiver = receiver;
        this.message = message;
        this.type = type;
        this.imgPath = imgPath;
        this.datetime = datetime;
        this.msgseen = msgseen;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getDatetime() {
        return datetime;
    }

    public boolean isMsgseen() {
        return msgseen;
    }
}
