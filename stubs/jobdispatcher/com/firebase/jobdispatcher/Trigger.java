// Stand-in for com.firebase:firebase-jobdispatcher's Trigger: an execution window in seconds.
package com.firebase.jobdispatcher;

public final class Trigger
{
    private final int windowStart;
    private final int windowEnd;

    private Trigger(int windowStart, int windowEnd)
    {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd)
    {
        if (windowStart < 0 || windowEnd < windowStart)
            throw new IllegalArgumentException("Bad execution window");
        return new Trigger(windowStart, windowEnd);
    }

    public int getWindowStart()
    {
        return windowStart;
    }

    public int getWindowEnd()
    {
        return windowEnd;
    }
}
