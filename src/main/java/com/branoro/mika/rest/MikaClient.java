package com.branoro.mika.rest;

/**
 * REST client of the app host that ServiceBean builds; no request of it is used in this program.
 */
public interface MikaClient {
}
