/*
 * Delegates to the platform ORM for long ids, with a string form for callers that need text keys.
 */
package kd.qmc.pqt.new8d.utils;

import kd.bos.orm.ORM;

/**
 * 主键生成：平台 ORM 的长整型 ID
 */
public class IdGenerator {

    public static long genLongId() {
        return ORM.genLongId();
    }

    public static String genStringId() {
        return String.valueOf(genLongId());
    }
}
