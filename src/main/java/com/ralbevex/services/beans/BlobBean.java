/*
 * An uploaded blob value: its file name and either the bytes, the id of a stored blob to keep or
 * the id of the temporary object the upload went to.
 */
package com.ralbevex.services.beans;

public class BlobBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    private String filename;
    private String blobId;
    private String tempObjectId;
    private byte[] bytes;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getBlobId() {
        return blobId;
    }

    public void setBlobId(String blobId) {
        this.blobId = blobId;
    }

    public String getTempObjectId() {
        return tempObjectId;
    }

    public void setTempObjectId(String tempObjectId) {
        this.tempObjectId = tempObjectId;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
