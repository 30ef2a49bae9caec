package com.drarefen.epos.listeners;

import com.drarefen.epos.manager.InitManager;
import com.drarefen.epos.models.EPError;

/**
 * The course of a login and the loading of its data (InitManager).
 */
public interface InitListener {
    void onInitSuccess();

    void onInitError(InitManager.InitError error, EPError epError);

    /**
     * Reports each step of the init that is reached, as an InitManager.AppInitMask value.
     */
    void onProgress(InitManager.AppInitMask mask);

    void onReadyToLaunch();
}
