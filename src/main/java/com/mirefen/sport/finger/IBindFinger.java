package com.mirefen.sport.finger;

/**
 * A screen that can take a student number from the fingerprint reader: start/stop asking the
 * module to identify fingers.
 */
public interface IBindFinger {
    void startFingerPush();

    void stopFingerPush();
}
