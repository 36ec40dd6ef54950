package com.mirefen.sport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** Base of the area H tests (device links): device files in the stand-in's /dev folder. */
public abstract class HardwareSupport extends AppTest {
    /** Appends bytes to what device name sends to the program. */
    protected void feed(String name, byte[] bytes) throws IOException {
        try (FileOutputStream o = new FileOutputStream(new File(dev, name), true)) {
            o.write(bytes);
        }
    }

    /** Bytes the program wrote to device name. */
    protected byte[] sent(String name) throws IOException {
        return Files.readAllBytes(new File(dev, "out." + name).toPath());
    }
}
