/*
 * One in-app notification record mapped by Gson from snake_case JSON keys. Gson ignores keys that
 * have no matching field. Numeric flags are plain ints except is_unread, so only that flag can
 * tell a missing value apart from zero.
 */
package com.braravia.inti.model;

import com.google.gson.annotations.SerializedName;

public class Notification {

    @SerializedName("thumbnail_image_url")
    private String thumbnailImageUrl;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("notification_type_id")
    private int notificationTypeId;

    /**
     * This flag is an Integer rather than an int, so it is null when the key is absent or null in
     * the JSON.
     */
    @SerializedName("is_unread")
    private Integer is_unread;

    @SerializedName("thumbnail_image_small_url")
    private String thumbnailImageSmallUrl;

    /**
     * As a primitive, is_hidden defaults to 0 when the key is missing.
     */
    @SerializedName("is_hidden")
    private int isHidden;

    @SerializedName("description")
    private String description;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * A missing id also reads as 0, so zero cannot be told apart from an absent id.
     */
    @SerializedName("id")
    private int id;

    /**
     * The external link is kept exactly as received, and nothing here checks that it is a valid
     * URL.
     */
    @SerializedName("external_web_url")
    private String externalWebUrl;

    @SerializedName("title")
    private String title;

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setThumbnailImageSmallUrl(String thumbnailImageSmallUrl) {
        this.thumbnailImageSmallUrl = thumbnailImageSmallUrl;
    }

    public String getThumbnailImageSmallUrl() {
        return thumbnailImageSmallUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setNotificationTypeId(int notificationTypeId) {
        this.notificationTypeId = notificationTypeId;
    }

    public int getNotificationTypeId() {
        return notificationTypeId;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setExternalWebUrl(String externalWebUrl) {
        this.externalWebUrl = externalWebUrl;
    }

    public String getExternalWebUrl() {
        return externalWebUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Callers should check for null before unboxing, because comparing the result to an int throws
     * a NullPointerException when the flag was absent.
     */
    public Integer getIs_unread() {
        return is_unread;
    }

    public void setIs_unread(Integer is_unread) {
        this.is_unread = is_unread;
    }
}
