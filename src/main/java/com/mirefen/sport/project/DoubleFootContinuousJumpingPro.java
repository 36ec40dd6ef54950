/*
 * Uses BalanceBeamPro's behaviour unchanged for this jumping test.
 */
package com.mirefen.sport.project;

public class DoubleFootContinuousJumpingPro extends BalanceBeamPro {
}
