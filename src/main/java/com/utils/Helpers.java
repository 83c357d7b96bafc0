package com.utils;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.annotation.AttrRes;

import com.google.android.material.color.MaterialColors;

import okhttp3.HttpUrl;

public final class Helpers {
    private Helpers() {}

    /**
     * The text shown for an error: its message, or the class name when it has none.
     */
    public static String getThrowableMsg(Throwable throwable) {
        String msg = throwable.getLocalizedMessage();
        return msg == null ? throwable.getClass().getSimpleName() : msg;
    }

    /**
     * Selection menu of read-only text: copy stays, cut and paste are removed.
     */
    public static ActionMode.Callback createActionModeForReadOnly() {
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                menu.removeItem(android.R.id.cut);
                menu.removeItem(android.R.id.paste);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {}
        };
    }

    /**
     * Paints the view with the theme colour that the attribute names.
     */
    public static void setViewColor(View view, @AttrRes int attr) {
        view.setBackgroundColor(MaterialColors.getColor(view, attr));
    }

    public static void setHeight(View view, int dp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) (dp * view.getResources().getDisplayMetrics().density + 0.5f);
        view.setLayoutParams(params);
    }

    /**
     * True for the URLs that both URLUtil.isValidUrl and a Retrofit base URL accept: http or https
     * with a host.
     */
    public static boolean checkURL(String url) {
        return URLUtil.isValidUrl(url) && HttpUrl.parse(url) != null;
    }
}
