/*
 * Gson fills this class from the categorized products JSON, recursing through subCategories until
 * the leaves, whose themes hold KeypadsModel entries; nothing here converts or validates the data.
 */
package com.bridator.lockscreen;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of the categorized products response. The same class serves both levels: a super
 * category lists its categories in subCategories, and a category lists its keypads in themes.
 * Lists stay null when their key is absent from the JSON.
 */
public class CategorizedKeypadsModel {

    @SerializedName("name")
    String name;

    @SerializedName("subCategories")
    List<CategorizedKeypadsModel> subCategories;

    @SerializedName("themes")
    List<KeypadsModel> themes;

    /**
     * Gson uses this no-argument constructor, so every field stays null until its key is read.
     */
    public CategorizedKeypadsModel() {
    }

    public String getName() {
        return name;
    }

    public List<CategorizedKeypadsModel> getSubCategories() {
        return subCategories;
    }

    public List<KeypadsModel> getThemes() {
        return themes;
    }
}
