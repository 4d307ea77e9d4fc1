package com.quadazo.peepostickers.models;

import java.util.List;

/**
 * A sticker of a sticker list, parsed by Gson. Favourites are stored in the same shape, with
 * animated set.
 */
public class DiscoverDTO {

    private String uri;
    private String imageFileName;
    private String size;
    private List<String> emojis;
    private Boolean animated;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setEmojis(List<String> emojis) {
        this.emojis = emojis;
    }

    /**
     * Null when the JSON has no animated value.
     */
    public Boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}
