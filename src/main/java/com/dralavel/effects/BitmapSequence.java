/*
 * Decodes a list of drawable resources into bitmaps, keeps them in order as animation frames, and
 * recycles them on release.
 */
package com.dralavel.effects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class BitmapSequence {
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    public BitmapSequence(Context ctx, int[] frameResId) {
        loadBitmaps(ctx, frameResId);
    }

    public int getFrameCount() {
        return this.bitmaps.size();
    }

    public Bitmap getBitmap(int index) {
        return this.bitmaps.get(index);
    }

    /**
     * Throws on a null or empty id array, recycles any earlier frames first, and then decodes each
     * id in order.
     */
    private void loadBitmaps(Context ctx, int[] frameResId) {
        if (frameResId == null || frameResId.length == 0) {
            throw new IllegalStateException("You must declare the resources");
        }
        release();
        Resources res = ctx.getResources();
        for (int resId : frameResId) {
            try {
                this.bitmaps.add(BitmapFactory.decodeResource(res, resId));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public void release() {
        Iterator<Bitmap> it = this.bitmaps.iterator();
        while (it.hasNext()) {
            it.next().recycle();
        }
        this.bitmaps.clear();
    }
}
