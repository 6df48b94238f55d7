/*
 * One page of the intro ViewPager, showing a text and a background image chosen by page number.
 * The number is stored in the fragment's arguments by newInstance, read back in onCreateView, and
 * mapped by bindPage to a string and a drawable that Glide loads into the image view. Pages 0, 1
 * and 2 have content; any other number leaves the views as the layout inflated them.
 */
package com.dorretec.soundsnip.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorretec.soundsnip.R;
import com.bumptech.glide.Glide;

/**
 * Fragment for individual pages in the Intro/Tutorial ViewPager.
 */
public class IntroPageFragment extends Fragment {
    private TextView usageText;
    private ImageView backgroundImage;

    /**
     * Keeping the page number in the arguments rather than a field lets it survive when the system
     * recreates the fragment with its no-argument constructor.
     */
    public static IntroPageFragment newInstance(int pageNumber) {
        IntroPageFragment fragment = new IntroPageFragment();
        Bundle args = new Bundle();
        args.putInt("PAGE_KEY", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindPage(int pageNumber) {
        // For example, page 1 sets the guitar text and loads the guitar image; page 3 falls
        // through to default and binds nothing.
        switch (pageNumber) {
            case 0:
                usageText.setText(getString(R.string.intro_laugh));
                loadImage(R.drawable.intro_image_laugh);
                break;
            case 1:
                usageText.setText(getString(R.string.intro_guitar));
                loadImage(R.drawable.intro_image_guitar);
                break;
            case 2:
                usageText.setText(getString(R.string.intro_meeting));
                loadImage(R.drawable.intro_image_meeting);
                break;
            default:
                break;
        }
    }

    /**
     * Must run after onCreateView has assigned backgroundImage, since the image is loaded straight
     * into it.
     */
    private void loadImage(int resourceId) {
        // The image is center-cropped to fill the view.
        Glide.with(getActivity())
                .load(resourceId)
                .centerCrop()
                .into(backgroundImage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout and get views from it
        View rootView = inflater.inflate(R.layout.fragment_intro_page, container, false);
        usageText = (TextView) rootView.findViewById(R.id.textview_usage);
        backgroundImage = (ImageView) rootView.findViewById(R.id.imageview_background);

        // Binding happens before the view is returned, so every new view of the page is filled
        // again.
        bindPage(getArguments().getInt("PAGE_KEY"));

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No-op; no state is saved for this fragment.
    }
}
