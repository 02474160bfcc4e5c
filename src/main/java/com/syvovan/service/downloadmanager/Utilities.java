package com.syvovan.service.downloadmanager;

public class Utilities {
    /**
     * The last path segment of url, without query or fragment, e.g.
     * "https://host/content/file/contract.pdf?v=2" gives "contract.pdf".
     */
    public static String getFileName(String url) {
        String path = url.split("[?#]", 2)[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
