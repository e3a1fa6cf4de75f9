/*
 * Makes a header-and-footer grid that, when inflated from XML, gets a 5 dp blank strip at top and
 * bottom and lets several items be checked at once.
 */
package com.bridator.lockscreen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bridator.lockscreen.utils.Metrics;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class TGridView extends GridViewWithHeaderAndFooter {
    /**
     * Instances built in code get neither the spacers nor the multiple choice mode; only the
     * attribute constructor adds them.
     */
    public TGridView(Context context) {
        super(context);
    }

    public TGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = new View(getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Metrics.dpToPx(getContext(), 5)));
        // Null data and false mark the spacer as not selectable, so taps on it are not treated as
        // an item.
        addFooterView(view, null, false);

        view = new View(getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Metrics.dpToPx(getContext(), 5)));
        addHeaderView(view, null, false);

        setChoiceMode(GridViewWithHeaderAndFooter.CHOICE_MODE_MULTIPLE);
    }
}
