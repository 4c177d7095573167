// Stand-in for com.firebase:firebase-jobdispatcher's Trigger.
package com.firebase.jobdispatcher;

/**
 * Gives an empty trigger: executionWindow drops both bounds, which the library keeps.
 */
public final class Trigger
{
    private Trigger()
    {
    }

    public static Trigger executionWindow(int windowStart, int windowEnd)
    {
        return new Trigger();
    }
}
