/*
 * Holds one chat message in a single shape for every source: rows parsed from the server and rows
 * the app builds itself while a send is in flight. type tells whose message it is, type2 says what
 * kind it is, and extraobj adds voice or call details. isLoading tracks the send state of local
 * rows. The full constructor builds local rows, and setters exist only for the fields that change
 * after creation: id, dates, read and block state, avatar and send state.
 */
package com.zalmero.app.http.api.chat;

// One chat message (server list, send reply, push broadcast "obj", or a local row while sending)
public class MessageBean {

    private String id;
    private String myuid;
    private String uid;
    private String name;
    private String content;
    private String avatar;
    private String pdate;
    private String pdate_txt;
    private String is_black;
    /**
     * is_read is an int, while is_black and is_auto are strings, so compare each one with a value
     * of the matching type.
     */
    private int is_read;
    private String localTime;
    // 0 = sent by me
    private int type;
    // kind: 0 text, 1 image, 7 voice, 8 video, 9 voice call, 109 call refused, 110 read receipt
    private int type2;
    private String is_auto;
    private ExtraobjBean extraobj;
    // small and big image urls of a local image row
    private String url;
    private String url_big;
    // "1" sending, "" sent, "2" failed
    private String isLoading;

    /**
     * Leaves every field at its default: null for strings and objects, 0 for ints.
     */
    public MessageBean() {
    }

    /**
     * Sets every field except is_read, localTime and is_auto, which keep 0, null and null. is_read
     * and localTime can be set afterwards, but is_auto has no setter.
     */
    public MessageBean(String id, String myuid, String uid, String name, String content, String avatar, String pdate,
                       String pdate_txt, String is_black, int type, int type2, ExtraobjBean extraobj, String url,
                       String url_big, String isLoading) {
        this.id = id;
        this.myuid = myuid;
        this.uid = uid;
        this.name = name;
        this.content = content;
        this.avatar = avatar;
        this.pdate = pdate;
        this.pdate_txt = pdate_txt;
        this.is_black = is_black;
        this.type = type;
        this.type2 = type2;
        this.extraobj = extraobj;
        this.url = url;
        this.url_big = url_big;
        this.isLoading = isLoading;
    }

    public String getId() {
        return id;
    }

    /**
     * id is the only identity field with a setter; myuid and uid stay fixed once the object is
     * built.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getMyuid() {
        return myuid;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPdate() {
        return pdate;
    }

    public void setPdate(String pdate) {
        this.pdate = pdate;
    }

    public String getPdate_txt() {
        return pdate_txt;
    }

    public void setPdate_txt(String pdate_txt) {
        this.pdate_txt = pdate_txt;
    }

    public String getIs_black() {
        return is_black;
    }

    public void setIs_black(String is_black) {
        this.is_black = is_black;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public int getType() {
        return type;
    }

    public int getType2() {
        return type2;
    }

    public String getIs_auto() {
        return is_auto;
    }

    public ExtraobjBean getExtraobj() {
        return extraobj;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_big() {
        return url_big;
    }

    public String getIsLoading() {
        return isLoading;
    }

    public void setIsLoading(String isLoading) {
        this.isLoading = isLoading;
    }

    // Extra data: voice (locationUrl, url, content, length) and call events (status, channelId)
    public static class ExtraobjBean {

        private String locationUrl;
        private String url;
        private String content;
        /**
         * The length is held as a string, so a voice duration has to be parsed before any
         * arithmetic.
         */
        private String length;
        private String status;
        private String channelId;

        public String getLocationUrl() {
            return locationUrl;
        }

        public void setLocationUrl(String locationUrl) {
            this.locationUrl = locationUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        /**
         * status and channelId have getters only, so they keep whatever value they were built
         * with.
         */
        public String getStatus() {
            return status;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
