/*
 * Holds a province's code and name, both fixed at construction; Address.getProvinceId returns the
 * same kind of code.
 */
package com.soltelio.impressionidugoni.Data;

import java.io.Serializable;

/**
 * An Italian province: its code (the car plate code, e.g. "MI") and its Italian name.
 */
public class Province implements Serializable {

    private final String id;
    private final String name;

    public Province(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
