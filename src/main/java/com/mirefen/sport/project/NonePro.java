/*
 * Placeholder project whose command step sends nothing.
 */
package com.mirefen.sport.project;

/**
 * 未开发的项目：ProjectFactory 找不到项目类时返回它，不发送也不处理任何命令。
 */
public class NonePro extends Prostate {

    @Override
    public void sendCommend() {
    }
}
