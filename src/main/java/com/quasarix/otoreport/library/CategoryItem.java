package com.quasarix.otoreport.library;

import android.view.View;

/**
 * A menu entry: its menu id, the pipe-delimited list of member levels that hide it ("" hides it
 * from none) and the view that shows it.
 */
public class CategoryItem {
    private final String code;
    private final String hiddenLevels;
    private final View view;

    public CategoryItem(String code, String hiddenLevels, View view) {
        this.code = code;
        this.hiddenLevels = hiddenLevels;
        this.view = view;
    }

    public String getCode() {
        return code;
    }

    public String getHiddenLevels() {
        return hiddenLevels;
    }

    public View getView() {
        return view;
    }
}
