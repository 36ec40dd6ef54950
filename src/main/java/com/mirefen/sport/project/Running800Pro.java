package com.mirefen.sport.project;

/**
 * 800米跑，沿用长跑处理。
 */
public class Running800Pro extends LongRunningPro{
}
