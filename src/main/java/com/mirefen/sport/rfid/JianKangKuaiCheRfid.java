package com.mirefen.sport.rfid;

/**
 * Behaves exactly like MireFenRfid.
 */
public class JianKangKuaiCheRfid extends MireFenRfid {}
