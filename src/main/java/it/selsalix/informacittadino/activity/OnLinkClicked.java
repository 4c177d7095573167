/*
 * A callback with no arguments, for a click on a link.
 */
package it.selsalix.informacittadino.activity;

public interface OnLinkClicked
{
    void onLinkClicked();
}
