package com.syvovan.network.volley.multipartrequest;

/**
 * One file of a multipart request: the file name sent, its bytes and its MIME type.
 */
public class DataPart {
    private final String fileName;
    private final byte[] content;
    private final String type;

    public DataPart(String fileName, byte[] content, String type) {
        this.fileName = fileName;
        this.content = content;
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
