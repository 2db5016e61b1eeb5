package com.garterex.mycity.system.db.model;

import com.garterex.mycity.webservices.model.request.MsgSendRequest;

/**
 * Pairs an outgoing message request with local bookkeeping: a numeric id, a creation time, the
 * name of an attached file and an int flag for whether that file was sent.
 */
public class SentMessageModel {

	private String fileName;

	private long createTime;

	private int isFileSent;

	private long msgId;

	/**
	 * The setter stores the given request reference as it is, so later changes to that request
	 * object show through here.
	 */
	private MsgSendRequest msgSendRequest;

	public long getCreateTime() {
		return createTime;
	}

	public String getFileName() {
		return fileName;
	}

	public int getIsFileSent() {
		return isFileSent;
	}

	public long getMsgId() {
		return msgId;
	}

	public MsgSendRequest getMsgSendRequest() {
		return msgSendRequest;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setIsFileSent(int isFileSent) {
		this.isFileSent = isFileSent;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public void setMsgSendRequest(MsgSendRequest msgSendRequest) {
		this.msgSendRequest = msgSendRequest;
	}

}
