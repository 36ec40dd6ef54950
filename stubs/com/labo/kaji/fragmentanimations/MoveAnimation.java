// Stand-in for the Fragment Animations library (kaji): slides a fragment's view in or out by its
// own width or height.
package com.labo.kaji.fragmentanimations;

import android.view.animation.TranslateAnimation;

public class MoveAnimation extends TranslateAnimation {
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;

    private MoveAnimation(float fromX, float toX, float fromY, float toY) {
        super(RELATIVE_TO_SELF, fromX, RELATIVE_TO_SELF, toX, RELATIVE_TO_SELF, fromY, RELATIVE_TO_SELF, toY);
    }

    /**
     * @param direction UP, DOWN, LEFT or RIGHT: the way the view moves
     * @param enter     true: the view moves in from the opposite side; false: it moves out this way
     */
    public static MoveAnimation create(int direction, boolean enter, long duration) {
        // Distance in view sizes along the direction of movement: entering -1 -> 0, leaving 0 -> 1.
        float from = enter ? -1 : 0, to = enter ? 0 : 1;
        MoveAnimation a;
        switch (direction) {
            case UP: a = new MoveAnimation(0, 0, -from, -to); break;
            case DOWN: a = new MoveAnimation(0, 0, from, to); break;
            case LEFT: a = new MoveAnimation(-from, -to, 0, 0); break;
            default: a = new MoveAnimation(from, to, 0, 0); break;
        }
        a.setDuration(duration);
        return a;
    }
}
