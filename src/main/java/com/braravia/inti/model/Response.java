package com.braravia.inti.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply shape for errors and for the unread count. Each part is optional: a key that
 * is absent stays null (data and error_details included), and unread reads as 0.
 */
public class Response {

    @SerializedName("error")
    private String error;

    @SerializedName("message")
    private String message;

    @SerializedName("error_details")
    private ErrorDetails errorDetails;

    @SerializedName("data")
    private Data data;

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public ErrorDetails getErrorDetails() {
        return errorDetails;
    }

    public Data getData() {
        return data;
    }

    /**
     * A titled error, shown as the title and message of an alert.
     */
    public static class ErrorDetails {

        @SerializedName("title")
        private String title;

        @SerializedName("message")
        private String message;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class Data {

        @SerializedName("unread")
        private int unread;

        public int getUnread() {
            return unread;
        }
    }
}
