package com.mirefen.sport.project;

/**
 * 400米疏散物资救援人：与往返跑同样由起终点和回身检测点计时。
 */
public class Running400RescuePro extends RunningGoBack10MPro {
}
