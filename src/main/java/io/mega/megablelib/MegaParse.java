package io.mega.megablelib;

import io.mega.megableparse.ParsedPrBean;
import io.mega.megableparse.ParsedSpoPrBean;

/**
 * 数据解析接口
 */
public class MegaParse {
    /** 加载关联库 */
    static {
        // This runs once, when the class is initialised. If the library cannot be loaded the class
        // fails to initialise and neither native method can be called.
        System.loadLibrary("megaparse");
    }

    /**
     * 解析daily中的读数据返回
     * @param data  读数据完整数组
     * @param activeCount   分次读取大小
     * @return 单日所有数据解析
     */
    public static native ParsedPrBean parseHrRange(byte[] data, int flashWriteTag, int startTime, int activeCount);

    /** 解析血氧心率数据 */
    public static native ParsedSpoPrBean parseSpoHr(byte[] data, int flashWriteTag);
}
