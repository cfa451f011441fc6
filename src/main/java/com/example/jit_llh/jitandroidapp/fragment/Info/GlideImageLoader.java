package com.example.jit_llh.jitandroidapp.fragment.Info;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.jit_llh.jitandroidapp.R;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads each banner image URL into the banner's ImageView with Glide.
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load((String) path).placeholder(R.drawable.placeholderbanner).into(imageView);
    }
}
