/*
 * Mutable holder describing one file to download: the download state, the file name, the URL path,
 * the size, a key, a subdirectory and the multimedia element it came from. Setters store values
 * without checks, and nothing ties the fields together, so callers must keep them consistent.
 */
package com.lanlarix.sentieriparlanti.common.utils.download;

public class MultimediaToDownloadFile {

    /**
     * These four fields, like filename, downloadUrlPath and key, have package access, so classes
     * in this package can read or write them without the accessors.
     */
    boolean downloading = false;
    String filename = null;
    String downloadUrlPath = null;
    /**
     * A double, so sizes keep any fractional part; zero until set.
     */
    double size = 0;
    /**
     * Typed as Object, so callers must cast what the getter returns.
     */
    private Object multimediaElement;
    String key = null;
    private String subdir;

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getDownloadUrlPath() {
        return downloadUrlPath;
    }

    public void setDownloadUrlPath(String downloadUrlPath) {
        this.downloadUrlPath = downloadUrlPath;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSubdir() {
        return subdir;
    }

    public void setSubdir(String subdir) {
        this.subdir = subdir;
    }

    public Object getMultimediaElement() {
        return multimediaElement;
    }

    public void setMultimediaElement(Object multimediaElement) {
        this.multimediaElement = multimediaElement;
    }
}
