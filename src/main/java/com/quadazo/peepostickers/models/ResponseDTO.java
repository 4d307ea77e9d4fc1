package com.quadazo.peepostickers.models;

import java.util.List;

/**
 * A pack of a pack list, parsed by Gson. It travels to the details screen as Gson JSON.
 */
public class ResponseDTO {

    private String identifier;
    private String name;
    private String publisher;
    private String trayImageUri;
    private List<StickersDTO> stickers;
    private boolean animated;

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTrayImageUri() {
        return trayImageUri;
    }

    public List<StickersDTO> getStickers() {
        return stickers;
    }

    public boolean isAnimated() {
        return animated;
    }
}
