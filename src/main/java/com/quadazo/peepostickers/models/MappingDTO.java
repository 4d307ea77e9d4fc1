/*
 * Converts JSON-backed DTOs into sticker domain objects. mappingResponseDTO builds a StickerPack
 * from a ResponseDTO and sends its stickers through mappingStickerToList, while mappingSticker
 * converts a single StickersDTO.
 */
package com.quadazo.peepostickers.models;

import android.content.Context;
import android.net.Uri;

import com.quadazo.peepostickers.sticker.Sticker;
import com.quadazo.peepostickers.sticker.StickerPack;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MappingDTO {
    /**
     * The tray URI string is passed both parsed and raw, and the fixed true and the DTO's animated
     * flag go to the constructor unchanged.
     */
    public static StickerPack mappingResponseDTO(Context context, ResponseDTO dto) {
        StickerPack stickerPack = new StickerPack(
                dto.getIdentifier(),
                dto.getName(),
                dto.getPublisher(),
                Uri.parse(dto.getTrayImageUri()),
                dto.getTrayImageUri(),
                mappingStickerToList(dto.getStickers()),
                context,
                true,
                dto.isAnimated()
        );
        return stickerPack;
    }


    /**
     * Size is passed both as the raw string and parsed to long, and Long.parseLong throws
     * NumberFormatException if it is not a decimal integer.
     */
    public static Sticker mappingSticker(StickersDTO myStickersDTO) {
        return new Sticker(myStickersDTO.getEmojis(),
                myStickersDTO.getImageFileName(),
                myStickersDTO.getSize(),
                Long.parseLong(myStickersDTO.getSize()),
                myStickersDTO.getUri(),
                Uri.parse(myStickersDTO.getUri()));
    }

    /**
     * Accepts a wildcard list, and a null list gives an empty list rather than null.
     */
    public static List<Sticker> mappingStickerToList(List<?> stickers) {
        List<Sticker> list = new ArrayList<>();
        Gson gson = new Gson();

        if (stickers == null) return list;

        for (Object obj : stickers) {
            // Los elementos pueden llegar como StickersDTO o como objetos genéricos de Gson
            StickersDTO s = (obj instanceof StickersDTO) ? (StickersDTO) obj :
                    gson.fromJson(gson.toJson(obj), StickersDTO.class);

            // By here any element that was not a StickersDTO has been re-serialized to JSON and
            // parsed back, and a null URI stays null instead of being parsed.
            String uriStr = s.getUri();
            Uri fileUri = (uriStr != null) ? Uri.parse(uriStr) : null;

            // Unlike mappingSticker, the numeric size is fixed at 0.
            list.add(new Sticker(
                    s.getEmojis(),
                    s.getImageFileName(),
                    s.getSize(),
                    0L,
                    uriStr,
                    fileUri
            ));
        }
        return list;
    }
}
