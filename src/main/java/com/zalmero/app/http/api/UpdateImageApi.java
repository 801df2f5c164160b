/*
 * Uploads one chat image file to "updateImage" and reads back its links: url and url_big for
 * display, and path, which becomes the content of the image message.
 */
package com.zalmero.app.http.api;

import com.hjq.http.config.IRequestApi;

import java.io.File;

// Uploads a chat image (multipart part "fileData")
public class UpdateImageApi implements IRequestApi {

    private File fileData;

    @Override
    public String getApi() {
        return "updateImage";
    }

    public UpdateImageApi setFileData(File fileData) {
        this.fileData = fileData;
        return this;
    }

    public static class DataBean {

        /**
         * These match MessageBean's url_big and url, the big and small links a local image row
         * keeps.
         */
        private String url_big;
        private String url;
        // server-side path, the content of the image message
        private String path;

        public String getUrl_big() {
            return url_big;
        }

        public String getUrl() {
            return url;
        }

        public String getPath() {
            return path;
        }
    }
}
