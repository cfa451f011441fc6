/** Stand-in for the bottom tab bar library: a row of icon+title tabs, each showing its own android.app.Fragment. */
package com.startsmake.mainnavigatetabbar.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainNavigateTabBar extends LinearLayout {
    private static final String KEY_SELECTED = "MainNavigateTabBar.selected";

    public interface OnTabSelectedListener {
        void onTabSelected(ViewHolder holder);
    }

    public static class TabParam {
        final int iconRes;
        final int selectedIconRes;
        final int titleStringRes;

        public TabParam(int iconRes, int selectedIconRes, int titleStringRes) {
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;
            this.titleStringRes = titleStringRes;
        }
    }

    public static class ViewHolder {
        /** The tab's title text. */
        public Object tag;
        Class<?> fragmentClass;
        TabParam param;
        ImageView icon;
        TextView title;
        /** Set once shown, so a transaction still pending is not looked up by tag in vain. */
        Fragment fragment;
    }

    private final List<ViewHolder> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int frameLayoutId;
    private int textColor;
    private int selectedTextColor;
    private int selected = -1;
    /** Index chosen when the bar is attached, if nothing was chosen before. */
    private int initial;

    public MainNavigateTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setFrameLayoutId(int frameLayoutId) {
        this.frameLayoutId = frameLayoutId;
    }

    public void setTabTextColor(int color) {
        textColor = color;
    }

    public void setSelectedTabTextColor(int color) {
        selectedTextColor = color;
    }

    public void setTabSelectListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void addTab(Class<?> fragmentClass, TabParam param) {
        ViewHolder holder = new ViewHolder();
        holder.fragmentClass = fragmentClass;
        holder.param = param;
        holder.tag = getContext().getString(param.titleStringRes);
        holder.icon = new ImageView(getContext());
        holder.icon.setImageResource(param.iconRes);
        holder.title = new TextView(getContext());
        holder.title.setText(holder.tag.toString());
        holder.title.setTextColor(textColor);
        holder.title.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 8, 0, 8);
        tab.addView(holder.icon);
        tab.addView(holder.title);
        int index = tabs.size();
        tab.setOnClickListener(v -> setCurrentSelectedTab(index));
        tabs.add(holder);
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setCurrentSelectedTab(int index) {
        FragmentManager manager = activity().getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            ViewHolder holder = tabs.get(i);
            boolean chosen = i == index;
            holder.icon.setImageResource(chosen ? holder.param.selectedIconRes : holder.param.iconRes);
            holder.title.setTextColor(chosen ? selectedTextColor : textColor);
            String fragmentTag = holder.fragmentClass.getName();
            if (holder.fragment == null) holder.fragment = manager.findFragmentByTag(fragmentTag);
            if (!chosen) {
                if (holder.fragment != null) transaction.hide(holder.fragment);
            } else if (holder.fragment == null) {
                holder.fragment = Fragment.instantiate(getContext(), fragmentTag);
                transaction.add(frameLayoutId, holder.fragment, fragmentTag);
            } else {
                transaction.show(holder.fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        selected = index;
        if (listener != null) listener.onTabSelected(tabs.get(index));
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SELECTED, selected);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) initial = Math.max(savedInstanceState.getInt(KEY_SELECTED, 0), 0);
    }

    /** The first choice waits for attachment, when the tabs and the listener are in place. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (selected < 0 && !tabs.isEmpty()) setCurrentSelectedTab(initial);
    }

    private Activity activity() {
        Context context = getContext();
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }
}
