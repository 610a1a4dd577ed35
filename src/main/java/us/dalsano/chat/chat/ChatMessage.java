/*
 * Holds one chat item, such as a text, file, gift, call event, typing indicator, date header or
 * banner, along with its send, read, translation and display flags. The timestamp constructors
 * pass the server time through Utility.convertGMTtoLocale and derive a millisecond value from the
 * result. That value drives the upload timeout check and compareTo, which puts typing indicators
 * last and, among other messages, orders by time with headers first on ties. equals treats two
 * messages with the same time stamp and content as the same message, and hashCode keys on the time
 * stamp alone to match. Content goes through ChatUtils both when building the outgoing payload and
 * when decoding loaded history.
 */
package us.dalsano.chat.chat;

import android.text.TextUtils;

import us.dalsano.chat.util.Utility;

public class ChatMessage implements Comparable<ChatMessage> {

	/**
	 * Gender values default to 0 and are only stored and returned here.
	 */
	protected int mMyGender = 0;
	protected int mFriendGender = 0;
	
	/**
	 * Kept apart from translatedText, and each has its own accessors, so setting one leaves the
	 * other unchanged.
	 */
	private String messageTranslated;
	private boolean isShowingTranslated;
	protected String translatedText;
	
	/**
	 * Starts as an empty string rather than null, and stays empty under every constructor that
	 * takes no id.
	 */
	protected String messageId = "";

	protected String userId;


	protected boolean isOwn;

	protected String content;

	protected String msgType;

	protected FileMessage fileMessage;


	/**
	 * Holds the converted time string; timeInMilisecond is derived from it, both by the
	 * constructors and by setTimeStamp.
	 */
	protected String timeStamp;

	protected String readTime = "";

	// show time
	protected boolean isHeader = false;

	// show message hidden to favourite
	protected boolean isAddHiddenToFavourite = false;

	/**
	 * Sort key for compareTo and base of the upload timeout. It stays 0 for banners and for the
	 * no-argument constructor.
	 */
	protected long timeInMilisecond = 0;

	// send enough point
	protected boolean isEnoughPointToSend = true;
	/**
	 * 1000 * 60 * 20 = 1,200,000 ms, which is 20 minutes. The product fits in an int before it
	 * widens to long.
	 */
	public static final long TIMEOUT = (1000 * 60 * 20);

	public static final String TYPING = "TYPING";
	public static final String CMD = "CMD";
	public static final String TEMPLATE = "TEMPLATE";
	public static final String TEMPLATE_SPLIT = "/";
	public static final String CALLREQUEST = "CALLREQ";
	public static final String CALLREQUEST_VOICE = "voip_voice";
	public static final String CALLREQUEST_VIDEO = "voip_video";
	public static final String STARTVOICE = "SVOICE";
	public static final String STARTVIDEO = "SVIDEO";
	public static final String ENDVOICE = "EVOICE";
	public static final String ENDVIDEO = "EVIDEO";
	public static final String PHOTO = "PHOTO";
	public static final String VIDEO = "VIDEO";
	public static final String FILE = "FILE";
	public static final String STICKER = "STK";
	public static final String PP = "PP";
	public static final String AUDIO = "AUDIO";
	public static final String WINK = "WINK";
	public static final String GIFT = "GIFT";
	public static final String LOCATION = "LCT";
	public static final String BANNER_MESSAGE = "BANNER_MESSAGE";
	public static final String BANNER_REGISTER = "BANNER_REGISTER";
	public static final String INCALL_EMOJI_TEXT = "CALL_CHAT_TEXT";
	public static final String INCALL_STICKER = "CALL_CHAT_STICKER";
	public static final String INCALL_GIFT = "CALL_CHAT_GIFT";
	public static final String INCALL_TYPING = "CALL_CHAT_TYPING ";

	/**
	 * Codes for call events, from 0 (none) up to 8.
	 */
	public static final int VoIPActionNone = 0;
	public static final int VoIPActionVoiceStart = 1;
	public static final int VoIPActionVoiceEnd = 2;
	public static final int VoIPActionVoiceEndNoAnswer = 3;
	public static final int VoIPActionVoiceEndBusy = 4;
	public static final int VoIPActionVideoStart = 5;
	public static final int VoIPActionVideoEnd = 6;
	public static final int VoIPActionVideoEndNoAnswer = 7;
	public static final int VoIPActionVideoEndBusy = 8;



	/**
	 * Codes for why a call ended; -1 means none.
	 */
	public static final int VoIPEndNone = -1;
	public static final int VoIPEndVoiceNotEnough = 1;
	public static final int VoIPEndVoicePressEnd = 2;
	public static final int VoIPEndVoiceOtherAction = 3;
	public static final int VoIPEndVideoNotEnough = 4;
	public static final int VoIPEndVideoPressEnd = 5;
	public static final int VoIPEndVideoOtherAction = 6;

	protected boolean isDeletedImage;

	protected int statusSend = 2;
	protected String application_name;
	protected boolean isUnlock;

	protected boolean isFileDelete = false;

	// banner_message
	private String bannerId;
	private String bannerTitle;
	private String bannerImageId;
	private String bannerUrl;
	private boolean isBanner;

	/**
	 * Sets again the defaults already given in the field initializers. Every other constructor
	 * chains here, directly or through the five-argument constructor.
	 */
	public ChatMessage() {
		isDeletedImage = false;
		isFileDelete = false;
		isUnlock = false;
		isHeader = false;
		timeInMilisecond = 0;
		isEnoughPointToSend = true;
		statusSend = 2;
		readTime = "";
		isAddHiddenToFavourite = false;
		messageId = "";
		mMyGender = 0;
		mFriendGender = 0;
	}

	/**
	 * The time string is converted first and the millisecond value is computed from the converted
	 * string, so the two fields always describe the same instant.
	 */
	public ChatMessage(String userId, boolean isOwn, String content, String timeStamp, String msgType) {
		this();
		this.userId = userId;
		this.isOwn = isOwn;
		this.content = content;
		this.timeStamp = Utility.convertGMTtoLocale(timeStamp);
		timeInMilisecond = Utility.convertTimeToMilisecond(this.timeStamp);
		this.msgType = msgType;
	}

	public ChatMessage(String id, String userId, boolean isOwn, String content, String timeStamp, String msgType) {
		this(userId, isOwn, content, timeStamp, msgType);
		messageId = id;
	}

	/**
	 * Content is null for file messages, so equals falls back to identity for them.
	 */
	public ChatMessage(String userId, boolean isOwn, String timeStamp, String msgType, FileMessage file) {
		this(userId, isOwn, null, timeStamp, msgType);
		fileMessage = file;
	}

	/**
	 * Chains to the five-argument constructor rather than the id constructor, so messageId is
	 * assigned here afterwards.
	 */
	public ChatMessage(String id, String userId, boolean isOwn, String timeStamp, String msgType, FileMessage file) {
		this(userId, isOwn, null, timeStamp, msgType);
		fileMessage = file;
		messageId = id;
	}

	public ChatMessage(String id, String userId, boolean isOwn, String content, String timeStamp, String msgType, FileMessage file) {
		this(id, userId, isOwn, content, timeStamp, msgType);
		fileMessage = file;
	}

	/**
	 * @return message type
	 */
	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public long getTimeInMilisecond() {
		return timeInMilisecond;
	}
	
	public void setTranslatedText(String text) {
		translatedText = text;
	}
	
	public String getTranslatedText() {
		return translatedText;
	}

	/**
	 * Has no effect unless the message is already a header. Call setHeader(true) first, or the new
	 * time is silently dropped.
	 */
	public void setTimeInMilisecond(long timeInMilisecond) {
		if (!isHeader) {
			return;
		}
		this.timeInMilisecond = timeInMilisecond;
	}

	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public void setAddHiddenFavourite(boolean isAddHiddenToFavourite) {
		this.isAddHiddenToFavourite = isAddHiddenToFavourite;
	}

	public boolean isAddHiddenFavourite() {
		return isAddHiddenToFavourite;
	}

	/**
	 * @return user id
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return true if this message was sent by me
	 */
	public boolean isOwn() {
		return isOwn;
	}

	public void setOwn(boolean isOwn) {
		this.isOwn = isOwn;
	}

	/**
	 * @return content of message
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getReadTime() {
		return readTime;
	}

	/**
	 * Unlike the constructors, this stores the string without GMT conversion, so the caller must
	 * pass a time in the form convertTimeToMilisecond expects.
	 */
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
		this.timeInMilisecond = Utility.convertTimeToMilisecond(timeStamp);
	}

	public void setReadTime(String readTime) {
		// A null or empty read time is stored as "" and never converted, which keeps getReadTime
		// non-null.
		if (!TextUtils.isEmpty(readTime)) {
			this.readTime = Utility.convertReadTimeGMTtoLocale(readTime);
		} else {
			this.readTime = "";
		}
	}

	// convert message before send to server
	public String getMessageToSend() {
		// Returns the converted text and leaves content unchanged.
		return ChatUtils.encryptMessageToSend(content);
	}

	// convert message history before show to screen
	public void decryptMessageHistory() {
		// Overwrites content in place, so each loaded history message should pass through here
		// only once.
		content = ChatUtils.decryptMessageReceived(content);
	}

	public String getMessageReceived() {
		return content;
	}

	public FileMessage getFileMessage() {
		return fileMessage;
	}

	public void setFileMessage(FileMessage fileMessage) {
		this.fileMessage = fileMessage;
	}

	/**
	 * @return message ID
	 */
	public String getMessageId() {
		return messageId;
	}

	/**
	 * @param messageId
	 *          the messageId to set
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public static ChatMessage makeGiftMessage(String friendId, boolean own, String giftId, String timeStamp) {
		// Content is the gift id followed by "| | "; giftId "g1" gives "g1| | ".
		return new ChatMessage(friendId, own, giftId + "| | ", timeStamp, ChatMessage.GIFT);
	}

	public void setEnoughPointToSend(boolean isEnoughPointToSend) {
		this.isEnoughPointToSend = isEnoughPointToSend;
	}

	public boolean isEnoughPointToSend() {
		return isEnoughPointToSend;
	}

	public boolean isUploadSuccess() {
		// True once the file has a server id or its uploadState is 2. A message with no
		// fileMessage always gives false.
		if (fileMessage != null && (fileMessage.getFileId() != null || fileMessage.uploadState == 2)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFileMessage() {
		// Only PHOTO, VIDEO and AUDIO count here, so FILE, STICKER and GIFT messages return false.
		return PHOTO.equals(msgType) || VIDEO.equals(msgType) || AUDIO.equals(msgType);
	}

	// check time upload > 20'
	public boolean isTimeOutForFileMessage() {
		// Measured from timeInMilisecond, so a message whose time was never set (0) is always
		// timed out. A message exactly 1,200,000 ms old also counts as timed out, because the test
		// uses >=.
		if ((System.currentTimeMillis() - timeInMilisecond) >= TIMEOUT) {
			return true;
		}
		return false;
	}

	public boolean isTypingMessage() {
		// Covers both the chat typing indicator and the in-call one.
		return ChatMessage.TYPING.equals(msgType) || INCALL_TYPING.equals(msgType);
	}

	public void setStatusSend(int statusSend) {
		this.statusSend = statusSend;
	}

	public int getStatusSend() {
		return statusSend;
	}

	public boolean isFileDelete() {
		return isFileDelete;
	}

	public void setIsFileDelete(boolean isFileDelete) {
		this.isFileDelete = isFileDelete;
	}


	public boolean isDeletedImage() {
		return isDeletedImage;
	}

	public void setDeletedImage(boolean isDeletedImage) {
		this.isDeletedImage = isDeletedImage;
	}

	public boolean isUnlock() {
		return isUnlock;
	}

	public void setUnlock(boolean isUnlock) {
		this.isUnlock = isUnlock;
	}

	public String getApplication_name() {
		return application_name;
	}

	public void setApplication_name(String appName) {
		this.application_name = appName;
	}

	public boolean isBanner() {
		return isBanner;
	}

	public void setBanner(boolean isBanner) {
		this.isBanner = isBanner;
	}

	public String getBannerId() {
		return bannerId;
	}

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}

	public String getBannerTitle() {
		return bannerTitle;
	}

	public void setBannerTitle(String bannerTitle) {
		this.bannerTitle = bannerTitle;
	}

	public String getBannerImageId() {
		return bannerImageId;
	}

	public void setBannerImageId(String bannerImageId) {
		this.bannerImageId = bannerImageId;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getMessageTranslated() {
		return messageTranslated;
	}

	public void setMessageTranslated(String messageTranslated) {
		this.messageTranslated = messageTranslated;
	}

	public boolean getShowingTranslated() {
		return isShowingTranslated;
	}

	public void setShowingTranslated(boolean isShowingTranslated) {
		this.isShowingTranslated = isShowingTranslated;
	}

	/**
	 * Sets no time stamp, so timeInMilisecond stays 0 and a banner sorts before every timed,
	 * non-typing message. With null content and time stamp, equals compares banners by identity.
	 */
	public ChatMessage(boolean isBanner, String bannerId, String bannerTitle, String bannerImageId, String bannerUrl) {
		this();
		this.isBanner = isBanner;
		this.bannerId = bannerId;
		this.bannerTitle = bannerTitle;
		this.bannerImageId = bannerImageId;
		this.bannerUrl = bannerUrl;
	}
	
	public int getMyGender() {
		return mMyGender;
	}
	
	public void setMyGender(int myGender) {
		this.mMyGender = myGender;
	}
	
	public int getFriendGender() {
		return mFriendGender;
	}
	
	public void setFriendGender(int friendGender) {
		this.mFriendGender = friendGender;
	}

	@Override
	public String toString() {
		return "ChatMessage [messageId=" + messageId + ", userId=" + userId + ", isOwn=" + isOwn + ", content=" + content + ", msgType=" + msgType + ", fileMessage=" + fileMessage + ", timeStamp="
				+ timeStamp + ", readTime=" + readTime + ", isHeader=" + isHeader + ", isAddHiddenToFavourite=" + isAddHiddenToFavourite + ", timeInMilisecond=" + timeInMilisecond
				+ ", isEnoughPointToSend=" + isEnoughPointToSend + ", statusSend=" + statusSend + application_name
				+ "]";
	}

	@Override
	public int compareTo(ChatMessage another) {
		// Typing indicators always sort after all other messages and are equal in order to each
		// other, which keeps them at the end of a sorted list.
		if (isTypingMessage() && !another.isTypingMessage()) {
			return 1;
		} else if (isTypingMessage() && another.isTypingMessage()) {
			return 0;
		} else if (!isTypingMessage() && another.isTypingMessage()) {
			return -1;
		} else {
			// Example: a header and a normal message both at 1000 ms compare as -1 for the header,
			// so a date header lands above the messages sharing its time. Two headers, or two
			// non-headers, at the same time return 0.
			int value = Long.compare(timeInMilisecond, another.getTimeInMilisecond());
			if (value == 0) {
				if (isHeader && !another.isHeader) {
					return -1;
				} else if (!isHeader && another.isHeader) {
					return 1;
				}
			}
			return value;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Without both a time stamp and content there is nothing to match on, so only the same
		// instance is equal.
		if (timeStamp == null || content == null) {
			return super.equals(obj);
		}
		if (obj instanceof ChatMessage) {
			ChatMessage another = (ChatMessage) obj;
			// A header equals only another header with the same time stamp; a header and a normal
			// message are never equal, even at the same time.
			if (isHeader || another.isHeader()) {
				return isHeader && another.isHeader() && timeStamp.equals(another.getTimeStamp());
			}
			// Two non-header messages with the same time stamp and content count as one, whatever
			// their ids or senders.
			return timeStamp.equals(another.getTimeStamp()) && content.equals(another.getContent());
		} else {
			return super.equals(obj);
		}
	}

	@Override
	public int hashCode() {
		// Equal messages always share a time stamp, so it alone keeps hashCode consistent with equals.
		if (timeStamp == null) {
			// Uses the identity hash, matching equals, which also falls back to identity when the
			// time stamp is null.
			return super.hashCode();
		}
		return timeStamp.hashCode();
	}

}
