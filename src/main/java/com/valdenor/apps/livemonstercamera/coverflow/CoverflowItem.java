/*
 * Plain holder for one coverflow entry's title, description, image URL and link, filled through
 * setters after construction. Title has no getter; CoverflowAdapter reads the description and
 * image URL.
 */
package com.valdenor.apps.livemonstercamera.coverflow;

public class CoverflowItem {
    private String title;
    private String description;
    private String imageUrl;
    private String link;

    public String getDescription() {
        return description;
    }

    public void setTitle(String param) {
        this.title = param;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setDescription(String param) {
        this.description = param;
    }

    public String getLink() {
        return link;
    }

    public void setImageUrl(String param) {
        this.imageUrl = param;
    }

    public void setLink(String param) {
        this.link = param;
    }
}
