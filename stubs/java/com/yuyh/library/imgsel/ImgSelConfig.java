/** Stand-in for the image picker library's settings: the loader and the title bar's text and colours. */
package com.yuyh.library.imgsel;

public class ImgSelConfig {
    final ImageLoader loader;
    String title = "";
    int titleColor = 0xFFFFFFFF;
    int titleBgColor = 0xFF000000;

    private ImgSelConfig(ImageLoader loader) {
        this.loader = loader;
    }

    /** Options for features this picker lacks (multi-select, crop, camera, themed status bar and buttons) are accepted and ignored. */
    public static class Builder {
        private final ImgSelConfig config;

        public Builder(ImageLoader loader) {
            config = new ImgSelConfig(loader);
        }

        public Builder multiSelect(boolean multiSelect) {
            return this;
        }

        public Builder btnTextColor(int color) {
            return this;
        }

        public Builder statusBarColor(int color) {
            return this;
        }

        public Builder backResId(int resId) {
            return this;
        }

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            config.titleColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            config.titleBgColor = color;
            return this;
        }

        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            return this;
        }

        public Builder maxNum(int maxNum) {
            return this;
        }

        public ImgSelConfig build() {
            return config;
        }
    }
}
