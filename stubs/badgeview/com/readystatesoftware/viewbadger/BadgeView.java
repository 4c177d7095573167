// Stand-in for com.readystatesoftware.viewbadger.BadgeView (not served by the registry): a small TextView drawn over its target.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView
{
    public BadgeView(Context context, View target)
    {
        super(context);
        setBackgroundColor(Color.RED);
        setTextColor(Color.WHITE);
        setVisibility(View.GONE);

        // The target's place in its parent goes to a FrameLayout holding the target and, on top, the badge.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setBadgeMargin(int horizontal, int vertical)
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(0, vertical, horizontal, 0);
        setLayoutParams(params);
    }

    public void show()
    {
        setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        setVisibility(View.GONE);
    }
}
