/*
 * Runnable whose run method does nothing, usable wherever a task is required but no work is
 * wanted.
 */
package com.minotra.padshow.activity;

public class NoOpRunnable implements Runnable
{
    @Override
    public void run()
    {
        // no-op
    }
}
