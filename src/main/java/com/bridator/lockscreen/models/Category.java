/*
 * In-memory category tree for CategorizedThemes: each node has a name, child categories and
 * themes.
 */
package com.bridator.lockscreen.models;

import java.util.ArrayList;

/**
 * A keypad category as shown by CategorizedThemes. Super categories hold categories in children;
 * categories hold their keypads in themes. Kept in memory only, not stored.
 */
public class Category {

    private String name;
    /**
     * Both lists start empty, unlike the null lists of CategorizedKeypadsModel, so callers can
     * iterate without null checks unless a setter passes null.
     */
    private ArrayList<Category> children = new ArrayList<>();
    private ArrayList<Theme> themes = new ArrayList<>();

    public Category() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Category> getChildren() {
        // Returns the live list; adding to it changes this category.
        return children;
    }

    public void setChildren(ArrayList<Category> children) {
        this.children = children;
    }

    public ArrayList<Theme> getThemes() {
        return themes;
    }

    public void setThemes(ArrayList<Theme> themes) {
        this.themes = themes;
    }
}
