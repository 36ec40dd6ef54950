// Stand-in for the RxPermissions library: the grant state of one permission.
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
