package com.branoro.web.cb;

/** Told once the module list has been fetched. */
interface IAfterGetWidgets {
    void doAfter();
}
