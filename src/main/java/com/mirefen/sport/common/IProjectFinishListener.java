/*
 * Callback contract that receives a project index when a project finishes or auto-next starts.
 */
package com.mirefen.sport.common;

public interface IProjectFinishListener {
    void projectFinish(int index);

    void onAutoNextStart(int index);
}
