/*
 * Callback that FootBallDribblingPro calls on ACK with the point's targetId and powerLevel.
 */
package com.mirefen.sport.project;

public interface IPowerAndConnectListener {

    void onConnect(int targetId,int power);

}
