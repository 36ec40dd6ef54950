package com.mirefen.sport.rfid;

/**
 * Behaves exactly like MireFenRfid.
 */
public class JianKangKuaiCheDemoRfid extends MireFenRfid {}
