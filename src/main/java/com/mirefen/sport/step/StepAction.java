/*
 * Defines a step device's lifecycle: initialise it with an Android context, write raw bytes to it,
 * then close it.
 */
package com.mirefen.sport.step;

import android.content.Context;

public interface StepAction {
    void init(Context con);
    void write(byte[] send);
    void close();
}
