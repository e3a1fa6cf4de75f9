/*
 * Stores a theme's display settings as a Sugar ORM record and finds the rows that belong to it:
 * title, image URLs, colours, type, item list and copy-symbol options. Photo and Pattern rows
 * point back to a theme through a theme column that holds this record's id, so getPhotos and
 * getPattern query by that id. Themes themselves are looked up by product id through the product
 * column. The constructors fill different subsets of fields in different argument orders; any
 * field not passed stays null, false or 0.
 */
package com.bridator.lockscreen.models;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Theme extends SugarRecord {

    /**
     * Static but not final, so these type codes can be reassigned; FREE_THEME equals the int
     * default, so a constructor that takes no type leaves type at FREE_THEME.
     */
    public static int FREE_THEME = 0;
    public static int PURCHASED_THEME = 1;

    private String title;
    private String description;
    private String logoUrl;
    private String specificLogo;
    private String backgroundUrl;
    private String previewUrl;
    private String textColor;
    private String product;
    private String surroundColor;
    private int type;
    /**
     * Stored by reference by the constructors and setItems, so later changes to the passed list
     * show up here.
     */
    private ArrayList<String> items;
    /**
     * withCopySymbol and copySymbolLabel are set only by the two longest constructors and by their
     * setters.
     */
    private boolean withCopySymbol;
    private String copySymbolLabel;

    public Theme() {
    }

    public Theme(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    /**
     * Takes logoUrl before backgroundUrl; these are all Strings, so swapping them compiles and
     * silently exchanges the two URLs.
     */
    public Theme(String title, String description, String logoUrl, String backgroundUrl, String previewUrl, String product, int type, String specificLogo) {
        this.title = title;
        this.description = description;
        this.logoUrl = logoUrl;
        this.backgroundUrl = backgroundUrl;
        this.previewUrl = previewUrl;
        this.product = product;
        this.type = type;
        this.specificLogo = specificLogo;
    }

    public Theme(String title, String description, String logoUrl, String backgroundUrl, String previewUrl, String product, int type, String textColor, String specificLogo) {
        this.title = title;
        this.description = description;
        this.logoUrl = logoUrl;
        this.backgroundUrl = backgroundUrl;
        this.previewUrl = previewUrl;
        this.product = product;
        this.type = type;
        this.textColor = textColor;
        this.specificLogo = specificLogo;
    }

    public Theme(String title, String description, String logoUrl, String backgroundUrl, String previewUrl, String product, int type, String textColor, String specificLogo, String surroundColor) {
        this.title = title;
        this.description = description;
        this.logoUrl = logoUrl;
        this.backgroundUrl = backgroundUrl;
        this.previewUrl = previewUrl;
        this.product = product;
        this.type = type;
        this.textColor = textColor;
        this.specificLogo = specificLogo;
        this.surroundColor = surroundColor;
    }

    /**
     * Takes product first and backgroundUrl before logoUrl, the reverse of the constructors that
     * begin with title and description; title, description and type stay unset.
     */
    public Theme(String product, String backgroundUrl, String logoUrl, String previewUrl, String textColor, String specificLogo) {
        this.product = product;
        this.backgroundUrl = backgroundUrl;
        this.logoUrl = logoUrl;
        this.previewUrl = previewUrl;
        this.textColor = textColor;
        this.specificLogo = specificLogo;
    }

    public Theme(String product, String backgroundUrl, String logoUrl, String previewUrl, String textColor, String specificLogo, String surroundColor) {
        this.product = product;
        this.backgroundUrl = backgroundUrl;
        this.logoUrl = logoUrl;
        this.previewUrl = previewUrl;
        this.textColor = textColor;
        this.specificLogo = specificLogo;
        this.surroundColor = surroundColor;
    }

    /**
     * Also puts backgroundUrl before logoUrl and moves product near the end; description and type
     * stay unset, so type reads as FREE_THEME.
     */
    public Theme(String title, String backgroundUrl, String logoUrl, String previewUrl, String textColor, String specificLogo, String surroundColor, ArrayList<String> items, String product, boolean withCopySymbol, String copySymbolLabel) {
        this.title = title;
        this.backgroundUrl = backgroundUrl;
        this.logoUrl = logoUrl;
        this.previewUrl = previewUrl;
        this.textColor = textColor;
        this.specificLogo = specificLogo;
        this.surroundColor = surroundColor;
        this.items = items;
        this.product = product;
        this.withCopySymbol = withCopySymbol;
        this.copySymbolLabel = copySymbolLabel;
    }

    /**
     * Sets all thirteen fields.
     */
    public Theme(String title, String description, String logoUrl, String backgroundUrl, String previewUrl, String product, int type, String textColor, String specificLogo, String surroundColor, ArrayList<String> items, boolean withCopySymbol, String copySymbolLabel) {
        this.title = title;
        this.description = description;
        this.logoUrl = logoUrl;
        this.backgroundUrl = backgroundUrl;
        this.previewUrl = previewUrl;
        this.product = product;
        this.type = type;
        this.textColor = textColor;
        this.specificLogo = specificLogo;
        this.surroundColor = surroundColor;
        this.items = items;
        this.withCopySymbol = withCopySymbol;
        this.copySymbolLabel = copySymbolLabel;
    }

    /**
     * Runs a new query on each call; before the theme is saved, getId() is null and the query
     * argument becomes the text null.
     */
    public List<Photo> getPhotos() {
        return Photo.find(Photo.class, "theme = ?", String.valueOf(getId()));
    }

    /**
     * Returns only the first Pattern that find gives for this theme's id, or null when there is
     * none.
     */
    public Pattern getPattern() {
        List<Pattern> patterns = Pattern.find(Pattern.class, "theme = ?", String.valueOf(getId()));
        if (patterns.size() > 0) {
            return patterns.get(0);
        }
        return null;
    }

    /**
     * Matches the product column behind getProductId and returns the first hit, or null.
     */
    public static Theme getThemeByProduct(String productId) {
        List<Theme> themes = find(Theme.class, "product = ?", productId);
        if (themes.size() > 0) {
            return themes.get(0);
        }
        return null;
    }

    /**
     * getBackground and setBackground read and write backgroundUrl.
     */
    public String getBackground() {
        return backgroundUrl;
    }

    public void setBackground(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    /**
     * Backed by the product field, which getThemeByProduct queries.
     */
    public String getProductId() {
        return product;
    }

    public void setProductId(String product) {
        this.product = product;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setSpecificLogo(String specificLogo) {
        this.specificLogo = specificLogo;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getSpecificLogo() {

        return specificLogo;
    }

    public String getSurroundColor() {
        return surroundColor;
    }

    public void setSurroundColor(String surroundColor) {
        this.surroundColor = surroundColor;
    }

    public void shuffle() {
        Collections.shuffle(getPhotos(), new Random(System.nanoTime()));
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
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

    /**
     * Lists every field except the Sugar id; items prints through ArrayList.toString.
     */
    @Override
    public String toString() {
        return "Theme{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", specificLogo='" + specificLogo + '\'' +
                ", backgroundUrl='" + backgroundUrl + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", textColor='" + textColor + '\'' +
                ", product='" + product + '\'' +
                ", surroundColor='" + surroundColor + '\'' +
                ", type=" + type +
                ", items=" + items +
                ", withCopySymbol=" + withCopySymbol +
                ", copySymbolLabel='" + copySymbolLabel + '\'' +
                '}';
    }
}
