package com.branoro.cookie;

/** JSON body of a user-centre request: the data it carries. */
public class RequestEntity {
    private final DataModel data;

    public RequestEntity(DataModel data) {
        this.data = data;
    }
}
