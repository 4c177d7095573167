package it.selsalix.informacittadino.badge;

import com.readystatesoftware.viewbadger.BadgeView;

/**
 * Shows a list's count on a badge, hiding the badge when the count is 0.
 */
public class BadgeUpdaterListener
{
    private final BadgeView badge;

    public BadgeUpdaterListener(BadgeView badge)
    {
        this.badge = badge;
    }

    public void update(int count)
    {
        if (count > 0)
        {
            badge.setText(String.valueOf(count));
            badge.show();
        }
        else
            badge.hide();
    }
}
