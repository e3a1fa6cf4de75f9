/*
 * Gson-mapped description of one keypad as read from JSON. Each @SerializedName ties a field to
 * its JSON key, so a Java field can be renamed safely but changing an annotation breaks parsing of
 * that key. Gson builds the object through the public no-argument constructor and then fills the
 * fields; the getters and setters only expose them. A key absent from the JSON leaves its object
 * field null and its boolean false, so callers must expect null strings, a null
 * supportedResolutions array and a null items list.
 */
package com.bridator.lockscreen;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

public class KeypadsModel {

    @SerializedName("id")
    String id;

    @SerializedName("name")
    String name;

    @SerializedName("thumbnail")
    String thumbnail;

    @SerializedName("logo")
    String logo;

    @SerializedName("background")
    String background;

    @SerializedName("preview")
    String preview;

    @SerializedName("textColor")
    String textColor;

    @SerializedName("selectorColor")
    String selectorColor;

    @SerializedName("client")
    String client;

    /**
     * This flag and copySymbolLabel are separate keys, and each one may be present without the
     * other.
     */
    @SerializedName("withCopySymbol")
    boolean withCopySymbol;

    @SerializedName("copySymbolLabel")
    String copySymbolLabel;

    /**
     * Held as a plain array, unlike items, which is why toString formats it with Arrays.toString
     * to print its contents instead of an identity hash.
     */
    @SerializedName("supportedResolutions")
    String[] supportedResolutions;

    @SerializedName("items")
    ArrayList<String> items;

    /**
     * The JSON key is isFree while the accessors are isFree() and setFree(boolean); a false value
     * and a missing key both read as false.
     */
    @SerializedName("isFree")
    boolean isFree;

    public KeypadsModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getSelectorColor() {
        return selectorColor;
    }

    public void setSelectorColor(String selectorColor) {
        this.selectorColor = selectorColor;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public boolean isWithCopySymbol() {
        return withCopySymbol;
    }

    public void setWithCopySymbol(boolean withCopySymbol) {
        this.withCopySymbol = withCopySymbol;
    }

    public String getCopySymbolLabel() {
        return copySymbolLabel;
    }

    public void setCopySymbolLabel(String copySymbolLabel) {
        this.copySymbolLabel = copySymbolLabel;
    }

    public String[] getSupportedResolutions() {
        return supportedResolutions;
    }

    public void setSupportedResolutions(String[] supportedResolutions) {
        this.supportedResolutions = supportedResolutions;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * The parameter is named free, so the assignment needs no this. prefix to reach the field.
     */
    public void setFree(boolean free) {
        isFree = free;
    }

    @Override
    public String toString() {
        return "KeypadsModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", logo='" + logo + '\'' +
                ", background='" + background + '\'' +
                ", preview='" + preview + '\'' +
                ", textColor='" + textColor + '\'' +
                ", selectorColor='" + selectorColor + '\'' +
                ", client='" + client + '\'' +
                ", withCopySymbol=" + withCopySymbol +
                ", copySymbolLabel='" + copySymbolLabel + '\'' +
                ", supportedResolutions=" + Arrays.toString(supportedResolutions) +
                ", items=" + items +
                ", isFree=" + isFree +
                '}';
    }
}
