package com.github.sellenex.libaums.javafs;

public final class R {
}
