package com.branoro.web;

/** Business templates that a page invokes. */
interface IMikaBiz {
    void invokeTemplate(String json);
}
