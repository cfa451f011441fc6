/** Stand-in for the image-carousel library: shows the images one at a time, moving on every 3 s, with an "n/total" indicator. */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private static final long INTERVAL_MS = 3000;

    private final ImageView imageView;
    private final TextView indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            position++;
            showCurrent();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };
    /** Read each time an image is shown, so a list the caller refills in place is picked up. */
    private List<?> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerClickListener clickListener;
    private int bannerStyle;
    private int indicatorGravity;
    private int position;
    private boolean started;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(v -> {
            if (clickListener == null || images.isEmpty()) return;
            clickListener.OnBannerClick(Math.min(position, images.size() - 1) + 1);
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setBackgroundColor(0x66000000);
        indicator.setPadding(12, 4, 12, 4);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    /**
     * The style is stored but never read in this stub, which always shows the n/total text. The
     * library uses the style to choose which indicator it draws.
     */
    public void setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
    }

    /**
     * Also stored and never read: the indicator always sits at the bottom end here, whereas the
     * library places it by this gravity.
     */
    public void setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }

    public Banner start() {
        started = true;
        position = 0;
        showCurrent();
        handler.removeCallbacks(next);
        if (isAttachedToWindow()) handler.postDelayed(next, INTERVAL_MS);
        return this;
    }

    private void showCurrent() {
        if (images.isEmpty()) {
            indicator.setText("");
            return;
        }
        if (position >= images.size()) position = 0;
        imageLoader.displayImage(getContext(), images.get(position), imageView);
        indicator.setText((position + 1) + "/" + images.size());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            handler.removeCallbacks(next);
            handler.postDelayed(next, INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
