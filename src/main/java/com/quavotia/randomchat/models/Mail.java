/*
 * Gson model of a single mail message: each field maps to a snake_case JSON key through
 * @SerializedName, and @Expose marks it for inclusion when the Gson instance is built to honour
 * that annotation.
 */
package com.quavotia.randomchat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Mail {
    @SerializedName("mail_id")
    @Expose
    private String mail_id;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("user_profile_id")
    @Expose
    private String user_profile_id;
    @SerializedName("sent_from_id")
    @Expose
    private String sent_from_id;

    /**
     * Parameter order differs from field order: the profile id comes before the text, so callers
     * must pass the arguments in this sequence.
     */
    public Mail(String mail_id, String user_profile_id, String text, String sent_from_id) {
        this.mail_id = mail_id;
        this.user_profile_id = user_profile_id;
        this.text = text;
        this.sent_from_id = sent_from_id;
    }

    /**
     * Getter and setter names keep the underscores of the JSON keys.
     */
    public String getMail_id() {
        return mail_id;
    }

    public void setMail_id(String mail_id) {
        this.mail_id = mail_id;
    }

    public String getUser_profile_id() {
        return user_profile_id;
    }

    public void setUser_profile_id(String user_profile_id) {
        this.user_profile_id = user_profile_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSent_from_id() {
        return sent_from_id;
    }

    public void setSent_from_id(String sent_from_id) {
        this.sent_from_id = sent_from_id;
    }

}
