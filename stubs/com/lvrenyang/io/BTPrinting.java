// Stand-in for the lvrenyang printer SDK: a Bluetooth printer channel. No Bluetooth exists here:
// a printer with address A counts as reachable when the file A exists in the folder named by the
// system property serial.dev.dir. Printed bytes go to printer.out (see IO).
package com.lvrenyang.io;

import java.io.File;

public class BTPrinting extends IO {
    public boolean Open(String btAddress) {
        String dir = System.getProperty("serial.dev.dir");
        if (dir == null || btAddress == null || !new File(dir, btAddress).isFile()) return false;
        return open();
    }
}
