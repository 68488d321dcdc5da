/*
 * The HTTP request verbs as enum constants.
 */
package com.aldano.gamevideo.server.net;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE;
}
