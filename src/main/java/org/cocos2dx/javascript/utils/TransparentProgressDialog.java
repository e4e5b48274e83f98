/*
 * Builds a dialog with no title bar, a see-through background and one image centred in its window,
 * which the user cannot cancel. Each call to show starts a rotation on that image, so the spinning
 * begins whenever the dialog appears.
 */
package org.cocos2dx.javascript.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Loader: the given drawable spinning in the middle of a transparent dialog.
 */
public class TransparentProgressDialog extends Dialog {

    private ImageView imageView;

    public TransparentProgressDialog(Context context, int drawableResId) {
        super(context);
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        getWindow().setAttributes(params);
        setTitle(null);
        // The back key and outside touches do not dismiss it; only a dismiss call from code closes
        // the loader.
        setCancelable(false);
        setOnCancelListener(null);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(context);
        imageView.setImageResource(drawableResId);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    @Override
    public void show() {
        super.show();
        // Pivots of 0.5 relative to the image turn it about its own centre; linear, 1000 ms and
        // infinite repeats give one full turn per second at a steady speed.
        RotateAnimation rotation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setDuration(1000);
        // A new animation is made on every show and replaces the one set on the image before.
        imageView.setAnimation(rotation);
        rotation.start();
    }
}
