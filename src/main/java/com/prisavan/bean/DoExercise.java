/*
 * Holds one exercise entry: an id, a module and descriptions text, all read through getters only.
 */
package com.prisavan.bean;

public class DoExercise {
    private String descriptions;
    private String id;
    private String module;

    public String getDescriptions() {
        return descriptions;
    }

    public String getId() {
        return id;
    }

    public String getModule() {
        return module;
    }
}
