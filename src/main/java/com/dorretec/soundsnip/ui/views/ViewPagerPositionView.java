package com.dorretec.soundsnip.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorretec.soundsnip.R;

import java.util.ArrayList;

public class ViewPagerPositionView extends LinearLayout {

    ArrayList<ImageView> markers;
    private int pageCount, currentPage;


    public ViewPagerPositionView(Context context) {
        super(context);

        inflate(getContext(), R.layout.view_pager_position_marker, this);
    }

    public ViewPagerPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.view_pager_position_marker, this);
    }

    /**
     * Inflates Imageviews to represent all markers.
     */
    private void createMarkers() {
        // Removes every child, including the layout inflated by the constructor, and then adds one
        // marker per page.
        removeAllViews();

        markers = new ArrayList<ImageView>();
        for (int i = 0; i < pageCount; i++) {
            // Inflated without a root so addView attaches it exactly once.
            ImageView img = (ImageView) inflate(getContext(), R.layout.image_view_position_marker, null);
            markers.add(img);
            addView(img);
        }
    }

    /**
     * Updates all markers so that the active marker is displayed correctly.
     */
    private void updateMarkers() {
        // markers is null until setViewPagerPageCount has run, so setCurrentPage must come after
        // it.
        for (int i = 0; i < markers.size(); i++) {
            // A currentPage outside 0 to pageCount - 1 leaves every marker unfilled.
            markers.get(i).setImageResource(i == currentPage ? R.drawable.position_marker_filled_white : R.drawable.position_marker_unfilled_white);
        }
    }


    /**
     * Return the pageCount of the ViewPager.
     *
     * @return int The pageCount of the ViewPager.
     */
    public int getViewPagerPageCount() {
        return pageCount;
    }

    /**
     * Mark the Page on the given position as active.
     *
     * @param position Set the marked Page (int).
     */
    public void setCurrentPage(int position) {
        this.currentPage = position;
        updateMarkers();
    }

    /**
     * Sets the number of viewpager pages so that each page can be marked.
     *
     * @param noOfPages The number of viewpager pages (int).
     */
    public void setViewPagerPageCount(int noOfPages) {
        this.pageCount = noOfPages;
        createMarkers();
        updateMarkers();
    }
}
