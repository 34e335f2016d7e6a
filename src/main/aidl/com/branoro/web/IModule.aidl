package com.branoro.web;

import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.cb.IAfterGetWidgets;

/** The module store of the main process: the user's modules and their packages. */
interface IModule {
    ModuleInfo queryForIdentifier(String identifier);
    void getWidgets(IAfterGetWidgets callback, boolean refresh);
    boolean isExits(in ModuleInfo moduleInfo);
    void update(in ModuleInfo moduleInfo);
    void refreshModule(in ModuleInfo moduleInfo);
}
