package com.garterex.mycity.webservices.model.response;

/**
 * Upload result. failed and success are Strings kept as received, on top of the fields inherited
 * from Response.
 */
public class FileUploadResponse extends Response {
    private String failed;
    private String success;


    /**
     * @return the failed
     */
    public String getFailed() {
        return failed;
    }

    /**
     * @return the success
     */
    public String getSuccess() {
        return success;
    }

    /**
     * @param failed the failed to set
     */
    public void setFailed(String failed) {
        this.failed = failed;
    }

    /**
     * @param success the success to set
     */
    public void setSuccess(String success) {
        this.success = success;
    }


}
