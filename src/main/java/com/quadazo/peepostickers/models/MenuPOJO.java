/*
 * Holds one menu entry: English and Spanish labels plus the JSON file it refers to, set in the
 * constructor and only read through getters, and Serializable so it can be passed in a Bundle or
 * Intent extra.
 */
package com.quadazo.peepostickers.models;

import java.io.Serializable;

public class MenuPOJO implements Serializable {

    private String itemNameEN;
    private String itemNameES;
    private String itemJsonFile;

    public MenuPOJO(String itemNameEN, String itemNameES, String itemJsonFile) {
        this.itemNameEN = itemNameEN;
        this.itemNameES = itemNameES;
        this.itemJsonFile = itemJsonFile;
    }

    public String getItemNameEN() {
        return itemNameEN;
    }

    public String getItemNameES() {
        return itemNameES;
    }

    public String getItemJsonFile() {
        return itemJsonFile;
    }
}
