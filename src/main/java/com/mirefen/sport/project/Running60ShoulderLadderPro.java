package com.mirefen.sport.project;

/**
 * 60米迎面接力跑。
 */
public class Running60ShoulderLadderPro extends Running50Pro {
}
