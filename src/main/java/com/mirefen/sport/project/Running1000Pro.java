package com.mirefen.sport.project;

/**
 * 1000米测试
 */

public class Running1000Pro extends LongRunningPro {
}
