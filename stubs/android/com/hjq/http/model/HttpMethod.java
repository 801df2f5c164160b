// Stand-in for EasyHttp's HttpMethod (com.hjq.http), which no registry serves.
package com.hjq.http.model;

public enum HttpMethod {
    GET, POST
}
