/*
 * Single-frame bitmap sequence built from one fixed mipmap resource, which is decoded on
 * construction.
 */
package com.dralavel.effects;

import android.content.Context;

import vault.videolocker.galleryvault.R;

public class CircleSequence extends BitmapSequence {
    private static final int[] frameResIds = new int[]{R.mipmap.anim_circle_1};

    public CircleSequence(Context ctx) {
        super(ctx, frameResIds);
    }
}
