package com.branoro.web;

/** User-action analytics of the pages. */
interface IMop {
    void h5ExtraAction(String data);
}
