package com.drarezo.im.api.type;

/**
 * Where a query reads its data: the local store or the IM server.
 */
public enum DataFetchType {
    LOCAL,
    REMOTE
}
