package com.dorlalor.cn.recorder;

public final class R {
    public static final class layout {
        public static final int search_device_list_item = 0x7f0b00c0;
    }
    public static final class id {
        public static final int search_id = 0x7f090224;
        public static final int search_name = 0x7f090226;
    }

}
