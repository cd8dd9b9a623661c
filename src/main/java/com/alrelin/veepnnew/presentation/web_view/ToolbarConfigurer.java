/*
 * Styles the Toolbar that createLayout adds to the activity layout. It hands the toolbar to the
 * activity and sets its title from the activity's title text. It takes the title color, back icon
 * and background from theme attributes read through the container view's context, and makes the
 * back button call the activity's onBackPressed.
 */
package com.alrelin.veepnnew.presentation.web_view;

import android.content.Context;
import android.view.View;

import com.alrelin.veepnnew.presentation.global.custom_view.Toolbar;
import com.ralvidor.connect.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.a.a.n;
import org.a.a.x;

final class ToolbarConfigurer extends Lambda implements Function1 {
    final x container;
    final WebViewActivity activity;

    ToolbarConfigurer(x container, WebViewActivity activity) {
        super(1);
        this.container = container;
        this.activity = activity;
    }

    public final void invoke(Toolbar receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        // Stored first so the activity keeps this toolbar. getTitleText on the next line throws if
        // titleText has not been read from the intent yet.
        WebViewActivity.setToolbar(activity, receiver);
        receiver.setTitle(WebViewActivity.getTitleText(activity));
        Context context = ((View) container).getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        receiver.setTitleColorRes(n.a(context, R.attr.settingsTextDark).resourceId);
        Context iconContext = ((View) container).getContext();
        Intrinsics.checkExpressionValueIsNotNull(iconContext, "context");
        receiver.setBackIconRes(n.a(iconContext, R.attr.settingsArrowBackIcon).resourceId);
        Context backgroundContext = ((View) container).getContext();
        Intrinsics.checkExpressionValueIsNotNull(backgroundContext, "context");
        receiver.setBackgroundRes(n.a(backgroundContext, R.attr.settingsToolbarBackground).resourceId);
        receiver.setBackVisible(true);
        receiver.getBackButton().setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ToolbarConfigurer.this.activity.onBackPressed();
            }
        });
    }

    @Override
    public Object invoke(Object p1) {
        // Generic Function1 entry point: the cast makes any non-Toolbar argument fail with
        // ClassCastException, and Unit is returned.
        invoke((Toolbar) p1);
        return Unit.INSTANCE;
    }
}
