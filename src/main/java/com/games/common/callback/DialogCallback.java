/*
 * Lets a dialog ask whether it may show, report being shown and dismissed, and get menu views and
 * button layout.
 */
package com.games.common.callback;

import android.view.View;

import java.util.List;

public interface DialogCallback {

    boolean isDialogEnabled();

    void onDialogShown();

    void onDialogDismissed();

    List<View> getMenuViews();

    boolean useCustomButtonLayout();

    boolean isCompactButtonLayout();

}
