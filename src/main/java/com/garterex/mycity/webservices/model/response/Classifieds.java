package com.garterex.mycity.webservices.model.response;

/**
 * One classified entry, held as a plain object. It is neither Parcelable nor Serializable, so it
 * cannot go into a Bundle or Intent extra as it is.
 */
public class Classifieds {
    private String classhead;
    private String classdesc;
    private String filepath;
    private String filetype;
    private String id;
    /**
     * The timestamp stays a String, and nothing here parses it.
     */
    private String rectimestamp;
    private String sendername;
    /**
     * status is a primitive int, so it reads 0 when never set, while the String fields read null.
     */
    private int status;
    private String userid;


    /**
     * @return the classhead
     */
    public String getClasshead() {
        return classhead;
    }

    /**
     * @return the classdesc
     */
    public String getClassdesc() {
        return classdesc;
    }

    /**
     * @return the filepath
     */
    public String getFilepath() {
        return filepath;
    }

    /**
     * @return the filetype
     */
    public String getFiletype() {
        return filetype;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the rectimestamp
     */
    public String getRectimestamp() {
        return rectimestamp;
    }

    /**
     * @return the sendername
     */
    public String getSendername() {
        return sendername;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the userid
     */
    public String getUserid() {
        return userid;
    }

    /**
     * @param classhead the classhead to set
     */
    public void setClasshead(String classhead) {
        this.classhead = classhead;
    }

    /**
     * @param classdesc the classdesc to set
     */
    public void setClassdesc(String classdesc) {
        this.classdesc = classdesc;
    }

    /**
     * @param filepath the filepath to set
     */
    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    /**
     * @param filetype the filetype to set
     */
    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param rectimestamp the rectimestamp to set
     */
    public void setRectimestamp(String rectimestamp) {
        this.rectimestamp = rectimestamp;
    }

    /**
     * @param sendername the sendername to set
     */
    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @param userid the userid to set
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }


}
