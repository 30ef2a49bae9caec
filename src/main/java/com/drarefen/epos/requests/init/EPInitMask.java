package com.drarefen.epos.requests.init;

/**
 * One step of the init: a data set loaded after login (InitManager.AppInitMask). Its toString() names it.
 */
public interface EPInitMask {
    /** The bit of this step in an init mask. */
    long getId();
}
