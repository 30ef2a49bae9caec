/*
 * Builds a change for GaltalorServiceAxa through chainable setters. The name starts as "axa"
 * rather than null, while status and the nested UpdaterServiceAxaContact data stay null until
 * their setters run.
 */
package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

public class UpdaterServiceAxa extends UpdaterWithJavaReflection<GaltalorServiceAxa> {

    private String name = "axa";
    private String status = null;
    private UpdaterServiceAxaContact data = null;

    public UpdaterServiceAxa() {
        super(GaltalorServiceAxa.class);
    }

    public UpdaterServiceAxa setName(String name) {
        this.name = name; return this;
    }

    public UpdaterServiceAxa setStatus(String status) {
        this.status = status; return this;
    }

    public UpdaterServiceAxa setData(UpdaterServiceAxaContact data) {
        this.data = data; return this;
    }

}
