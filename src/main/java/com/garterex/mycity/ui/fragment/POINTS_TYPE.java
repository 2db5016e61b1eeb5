/*
 * Two point directions, give or take, used within this package.
 */
package com.garterex.mycity.ui.fragment;

enum POINTS_TYPE {
    GIVE, TAKE
}
