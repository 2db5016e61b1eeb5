/*
 * Carries one notification as a mutable bean. It holds the message text and heading, sender and
 * sponsor details with their icons, an attached file path, reply state, points, validity and two
 * timestamps. Each field has a plain getter and setter that store or return the value unchanged.
 * Nothing is validated, and an unset field keeps Java's default of zero or null.
 */
package com.garterex.mycity.system.db.model;

public class NotificationsModel {

	/**
	 * Creation and view times are stored as raw long values; this class applies no unit or clock
	 * to them.
	 */
	private long createTime;
	
	private String FilePath;

	private String Heading;

	/**
	 * Replied and viewed states are ints rather than booleans, so any value passes through;
	 * whoever sets them decides what each value means.
	 */
	private int isReplied;

	private int isViewed;

	private String Message;

	private String MessageType;

	private String MsgID;
	
	/**
	 * This count is stored as given alongside a single message and is not derived from any other
	 * field.
	 */
	private int notificationCount;
	
	/**
	 * Points and validity arrive as text and are never parsed in this class.
	 */
	private String Points;

	private String RefID;

	private String Reply;

	/**
	 * Kept apart from Reply; the two are set independently and nothing here keeps them in step.
	 */
	private String replyMessage;

	private String SenderID;
	
	private String SenderIcon;
	
	private String SenderName;

	private String SponserIcon;
	
	private String SponseredBy;
	
	private String Validity;
	
	/**
	 * Stays 0 until set, like createTime.
	 */
	private long viewedTime;

	public long getCreateTime() {
		return createTime;
	}
	public String getFilePath() {
		return FilePath;
	}
	public String getHeading() {
		return Heading;
	}
	public int getIsReplied() {
		return isReplied;
	}
	public int getIsViewed() {
		return isViewed;
	}
	public String getMessage() {
		return Message;
	}
	public String getMessageType() {
		return MessageType;
	}
	public String getMsgID() {
		return MsgID;
	}
	public int getNotificationCount() {
		return notificationCount;
	}
	public String getPoints() {
		return Points;
	}
	public String getRefID() {
		return RefID;
	}
	public String getReply() {
		return Reply;
	}
	public String getReplyMessage() {
		return replyMessage;
	}
	public String getSenderID() {
		return SenderID;
	}
	public String getSenderIcon() {
		return SenderIcon;
	}
	public String getSenderName() {
		return SenderName;
	}
	public String getSponserIcon() {
		return SponserIcon;
	}
	public String getSponseredBy() {
		return SponseredBy;
	}
	public String getValidity() {
		return Validity;
	}
	public long getViewedTime() {
		return viewedTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setFilePath(String filePath) {
		FilePath = filePath;
	}
	public void setHeading(String heading) {
		Heading = heading;
	}
	public void setIsReplied(int isReplied) {
		this.isReplied = isReplied;
	}
	public void setIsViewed(int isViewed) {
		this.isViewed = isViewed;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public void setMessageType(String messageType) {
		MessageType = messageType;
	}
	public void setMsgID(String msgID) {
		MsgID = msgID;
	}
	public void setNotificationCount(int notificationCount) {
		this.notificationCount = notificationCount;
	}
	public void setPoints(String points) {
		Points = points;
	}
	public void setRefID(String refID) {
		RefID = refID;
	}
	public void setReply(String reply) {
		Reply = reply;
	}
	public void setReplyMessage(String replyMessage) {
		this.replyMessage = replyMessage;
	}
	public void setSenderID(String senderID) {
		SenderID = senderID;
	}
	public void setSenderIcon(String senderIcon) {
		SenderIcon = senderIcon;
	}
	public void setSenderName(String senderName) {
		SenderName = senderName;
	}
	public void setSponserIcon(String sponserIcon) {
		SponserIcon = sponserIcon;
	}
	public void setSponseredBy(String sponseredBy) {
		SponseredBy = sponseredBy;
	}
	public void setValidity(String validity) {
		Validity = validity;
	}
	public void setViewedTime(long viewedTime) {
		this.viewedTime = viewedTime;
	}

}
