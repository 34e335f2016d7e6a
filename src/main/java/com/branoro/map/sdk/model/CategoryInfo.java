/*
 * A named group of modules; only the module list has a getter.
 */
package com.branoro.map.sdk.model;

import java.util.List;

/**
 * A category of modules.
 */
public class CategoryInfo {

    private String name;
    private List<ModuleInfo> modules;

    public List<ModuleInfo> getModules() {
        return modules;
    }
}
