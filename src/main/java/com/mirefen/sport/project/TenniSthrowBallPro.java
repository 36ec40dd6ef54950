/*
 * Inherits all behaviour from SolidBallPro without overriding anything.
 */
package com.mirefen.sport.project;

public class TenniSthrowBallPro extends SolidBallPro {
}
