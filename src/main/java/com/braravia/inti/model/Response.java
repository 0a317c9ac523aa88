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

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ErrorDetails getErrorDetails() {
        return errorDetails;
    }

    public void setErrorDetails(ErrorDetails errorDetails) {
        this.errorDetails = errorDetails;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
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

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public static class Data {

        @SerializedName("unread")
        private int unread;

        public int getUnread() {
            return unread;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }
    }
}
