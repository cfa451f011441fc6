/** Stand-in for the image picker library's screen: lists the pictures folder and returns the tapped file's path. */
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ImgSelActivity extends Activity {
    private static final List<String> EXTENSIONS = Arrays.asList("png", "jpg", "jpeg", "gif", "webp", "bmp");
    /** Handed over here rather than in the intent, since the loader can't be parcelled. */
    private static ImgSelConfig config;

    public static void startActivity(Activity activity, ImgSelConfig config, int requestCode) {
        ImgSelActivity.config = config;
        activity.startActivityForResult(new Intent(activity, ImgSelActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        List<File> images = new ArrayList<>();
        // Only the files directly in the public Pictures folder are listed, and one tap returns a
        // single path at once. The library instead gathers images from the device's media store
        // and lets the user confirm a selection.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (isImage(file)) images.add(file);
            }
        }
        TextView title = new TextView(this);
        title.setText(config.title);
        title.setTextColor(config.titleColor);
        title.setBackgroundColor(config.titleBgColor);
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);
        ListView list = new ListView(this);
        list.setAdapter(new ImageAdapter(images));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> result = new ArrayList<>();
            result.add(images.get(position).getAbsolutePath());
            setResult(RESULT_OK, new Intent().putExtra("result", result));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private static boolean isImage(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (name.endsWith("." + extension)) return file.isFile();
        }
        return false;
    }

    private class ImageAdapter extends BaseAdapter {
        private final List<File> images;

        ImageAdapter(List<File> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(ImgSelActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(16, 8, 16, 8);
                ImageView thumbnail = new ImageView(ImgSelActivity.this);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(thumbnail, new LinearLayout.LayoutParams(120, 120));
                TextView name = new TextView(ImgSelActivity.this);
                name.setPadding(24, 0, 0, 0);
                row.addView(name);
            }
            File file = images.get(position);
            config.loader.displayImage(ImgSelActivity.this, file.getAbsolutePath(), (ImageView) row.getChildAt(0));
            ((TextView) row.getChildAt(1)).setText(file.getName());
            return row;
        }
    }
}
