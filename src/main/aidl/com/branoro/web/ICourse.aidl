package com.branoro.web;

/** Course downloads of the pages. */
interface ICourse {
    void destroy();
}
