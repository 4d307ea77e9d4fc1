package com.quadazo.peepostickers.sticker;

import android.util.Log;

import java.util.ArrayList;

/**
 * StickerBook_Control – Fachada estática sobre StickerRegistry.
 *
 * Todas las operaciones se delegan al Registry:
 *   addPack()            → StickerRegistry.get().put(sp)
 *   getAllStickerPacks() → StickerRegistry.get().getAll()
 *   getStickerPackById() → StickerRegistry.get().getById(id)
 */
public class StickerBook_Control {

    private static final String TAG = "StickerBook_Control";

    // ══════════════════════════════════════════════════════════════════════
    // MÉTODOS DE DELEGACIÓN (todos vuelan al Registry)
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Añade un StickerPack al Registry. Devuelve false si el pack es nulo.
     */
    public static boolean addPack(StickerPack sp) {
        // Rejecting null here also keeps the log line below from dereferencing a null pack.
        if (sp == null) {
            Log.w(TAG, "addPack() ignorado: pack nulo");
            return false;
        }
        StickerRegistry.get().put(sp);
        Log.d(TAG, "addPack(): " + sp.identifier);
        return true;
    }

    /**
     * Devuelve una copia mutable de todos los packs del Registry.
     */
    public static ArrayList<StickerPack> getAllStickerPacks() {
        // The list is a copy, so callers may add or remove items without touching the registry.
        // The packs themselves are shared.
        return new ArrayList<>(StickerRegistry.get().getAll());
    }

    /**
     * Busca un pack por ID en el Registry.
     */
    public static StickerPack getStickerPackById(String identifier) {
        return StickerRegistry.get().getById(identifier);
    }

    /**
     * No hace nada: el Registry gestiona su propio estado.
     */
    public static void clear() {
        // Packs added through addPack stay in the registry after this call.
        Log.d(TAG, "clear() llamado — no-op (el Registry gestiona su propio estado)");
    }
}
