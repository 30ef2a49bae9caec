package com.lorvivik.connexoon.fragments;

/**
 * Base of the scenario screens: a scenario (action group) carries the app's metadata, which the screen writes when
 * it saves the scenario and reads back when it opens one.
 */
public abstract class ConnexoonScenarioFragment extends ConnexoonFragment {

    /**
     * @return the metadata to store with the scenario (JSON text)
     */
    protected abstract String getMetaData();

    /**
     * Reads the metadata of an existing scenario into the screen.
     */
    protected abstract void parseMetaData(String metaData);
}
