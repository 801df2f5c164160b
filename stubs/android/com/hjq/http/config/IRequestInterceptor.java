// Stand-in for EasyHttp's IRequestInterceptor (com.hjq.http), which no registry serves.
package com.hjq.http.config;

import java.util.Map;

public interface IRequestInterceptor {

    /** Adds or changes the form fields of a request before it is sent. */
    void interceptArguments(IRequestApi api, Map<String, Object> params);
}
