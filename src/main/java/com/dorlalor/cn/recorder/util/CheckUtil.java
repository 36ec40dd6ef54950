/*
 * Declares a utility class with no fields or methods.
 */
package com.dorlalor.cn.recorder.util;

public class CheckUtil {

}
