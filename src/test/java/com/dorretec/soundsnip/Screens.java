/*
 * Collects, for tests, the visible texts of a view tree and saves a rendered picture of an
 * activity's window. texts walks the tree depth first. show runs texts on the window's decor view
 * and prints the result, then draws the same view into a bitmap and writes it as a PNG under
 * target/screens, relative to the working directory.
 */
package com.dorretec.soundsnip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the texts a screen shows, and a PNG of its window.
 */
public final class Screens {

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with its whole subtree, so texts inside a
        // GONE or INVISIBLE container never appear; empty texts are skipped too.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // Children are appended in child order after their parent's own text, giving a
                    // depth-first pre-order list.
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /**
     * Prints the texts on the activity's window and writes the window to target/screens/NAME.png.
     */
    public static List<String> show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(root);
        System.out.println(name + " shows: " + texts);
        // Uses the decor view's laid-out size; a window that has not been measured has width or
        // height 0, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + " window written to " + png.getAbsolutePath());
        return texts;
    }
}
