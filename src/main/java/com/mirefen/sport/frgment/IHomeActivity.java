/*
 * Lets a fragment be bound to a HomeActivity and return it later.
 */
package com.mirefen.sport.frgment;

import com.mirefen.sport.activity.HomeActivity;

public interface IHomeActivity {
    void bindHomeActivity(HomeActivity homeActivity);

    HomeActivity getHomeActivity();
}
