/*
 * Takes ClimbingRopePro's behaviour unchanged and adds no members of its own.
 */
package com.mirefen.sport.project;

public class LoadUpTheFloorPro extends ClimbingRopePro {
}
