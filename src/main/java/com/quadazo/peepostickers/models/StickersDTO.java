package com.quadazo.peepostickers.models;

import java.util.List;

/**
 * A sticker inside a pack of a pack list, parsed by Gson.
 */
public class StickersDTO {

    private List<String> emojis;
    private String imageFileName;
    private String size;
    private String uri;

    public List<String> getEmojis() {
        return emojis;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public String getSize() {
        return size;
    }

    public String getUri() {
        return uri;
    }
}
