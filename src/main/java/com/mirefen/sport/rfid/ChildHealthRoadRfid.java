package com.mirefen.sport.rfid;

/**
 * Same behaviour as MireFenRfid under a separate class name.
 */
public class ChildHealthRoadRfid extends MireFenRfid {}
