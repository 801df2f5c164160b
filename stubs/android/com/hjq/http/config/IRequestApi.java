// Stand-in for EasyHttp's IRequestApi (com.hjq.http), which no registry serves.
package com.hjq.http.config;

public interface IRequestApi {

    /** The path appended to the server address. */
    String getApi();
}
