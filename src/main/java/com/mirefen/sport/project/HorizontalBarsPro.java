/*
 * Takes OneMinuteSitUpPro's behaviour unchanged and adds no members of its own.
 */
package com.mirefen.sport.project;

public class HorizontalBarsPro extends OneMinuteSitUpPro //引体向上
{
}
