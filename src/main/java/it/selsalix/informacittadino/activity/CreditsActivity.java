/*
 * A fixed screen: ToolbarActivity inflates this layout and sets this title.
 */
package it.selsalix.informacittadino.activity;

import it.selsalix.informacittadino.R;

public class CreditsActivity extends ToolbarActivity
{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_credits;
    }

    @Override
    protected int getTitleId() {
        return R.string.credits_title;
    }
}
