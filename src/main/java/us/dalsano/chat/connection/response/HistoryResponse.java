/*
 * Turns a chat-history reply into a list of ChatMessage objects, choosing for each message between
 * file, call, banner and plain-text handling. The constructor stores a user id before running
 * parseData, because file messages use it to find the local copy of a file and to drop index lines
 * through StorageUtil. getFileMessage builds the FileMessage used by the file branch. The finished
 * list is published through setListChatMessage only after every entry has been read.
 */
package us.dalsano.chat.connection.response;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.chat.FileMessage;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.StorageUtil;
import us.dalsano.chat.util.preferece.UserPreferences;

public class HistoryResponse extends Response {

    private static final long serialVersionUID = -2399506406486578460L;
    private List<ChatMessage> listChatMessage;

    /**
     * Owner id for files on messages where is_own is false, and the id passed when the entry for a
     * missing file is removed.
     */
    private String mUserIdToSend;

    public HistoryResponse(Context context, ResponseData responseData, String userId) {
        super(context, responseData);
        this.mUserIdToSend = userId;
        // Called after mUserIdToSend is assigned, since the file branch of parseData reads it.
        parseData(responseData);
    }

    @Override
    protected void parseData(ResponseData data) {
        try {
            JSONObject json = data.getJSONObject();
            if (json != null) {
                if (json.has("code")) {
                    setCode(json.getInt("code"));
                }
                if (json.has("data")) {
                    List<ChatMessage> list = new ArrayList<ChatMessage>();
                    JSONArray messageArray = json.getJSONArray("data");
                    for (int i = 0; i < messageArray.length(); i++) {
                        JSONObject message = messageArray.getJSONObject(i);
                        ChatMessage chatMessage = null;
                        // These five keys are required. getString and getBoolean throw
                        // JSONException when one is missing, which aborts the whole parse, sets
                        // code 104 and leaves listChatMessage as it was.
                        String content = message.getString("content");
                        String timeStamp = message.getString("time_stamp");
                        boolean isOwn = message.getBoolean("is_own");
                        String type = message.getString("msg_type");
                        String messageId = message.getString("msg_id");
                        if (message.has("last_msg")) {
                            message.getString("last_msg");
                        }
                        // Optional keys default to an empty read time and false flags when absent.
                        String readTime = "";
                        if (message.has("read_time")) {
                            readTime = message.getString("read_time");
                        }
                        boolean isFileDelete = false;
                        if (message.has("deleted_file")) {
                            isFileDelete = message.getBoolean("deleted_file");
                        }

                        boolean isDeletedImage = false;
                        if (message.has("deleted_image")) {
                            isDeletedImage = message.getBoolean("deleted_image");
                        }

                        boolean isUnlock = false;
                        if (message.has("is_unlock")) {
                            isUnlock = message.getBoolean("is_unlock");
                        }

                        // Built for every message, though only the FILE branch uses it.
                        FileMessage fileMessage = getFileMessage(messageId, content);
                        if (type.equalsIgnoreCase("FILE")) {
                            if (fileMessage == null) {
                                return;
                            }
                            String messageType = "";
                            // File types "a", "p" and "v" map to AUDIO, PHOTO and VIDEO; any other
                            // type leaves messageType empty.
                            switch (fileMessage.getFileType()) {
                                case "a":
                                    messageType = "AUDIO";
                                    break;
                                case "p":
                                    messageType = "PHOTO";
                                    break;
                                case "v":
                                    messageType = "VIDEO";
                                    break;
                            }

                            // Own files are looked up under the current user's id from
                            // UserPreferences, others under mUserIdToSend.
                            String userId = mUserIdToSend;
                            if (isOwn) {
                                userId = UserPreferences.getInstance().getUserId();
                            }

                            String realFileId;
                            // Content with more than two "|"-separated parts carries its own file
                            // id in the first part, e.g. "abc|x|y" gives "abc". With two or fewer
                            // parts, such as "abc|x", the message id is used instead.
                            String[] fileIdArr = content.split("\\|");
                            if (fileIdArr.length > 2) {
                                realFileId = fileIdArr[0];
                            } else {
                                realFileId = messageId;
                            }
                            String filePathStr = StorageUtil.getFilePathByUserIdAndFileId(mContext, userId, realFileId);
                            // A recorded path is attached only if the file still exists. Otherwise
                            // the entry for realFileId is removed via StorageUtil under
                            // mUserIdToSend, even for own messages.
                            if (!TextUtils.isEmpty(filePathStr)) {
                                File fileCheck = new File(filePathStr);
                                if (fileCheck.exists()) {
                                    fileMessage.setFilePath(filePathStr);
                                } else {
                                    StorageUtil.removeLineInFile(mContext, mUserIdToSend, realFileId);
                                }
                            }

                            // File messages use realFileId, not msg_id, as their id, and an empty
                            // second argument.
                            chatMessage = new ChatMessage(realFileId, "", isOwn, timeStamp, messageType, fileMessage);
                            chatMessage.setIsFileDelete(isFileDelete);
                            chatMessage.setUnlock(isUnlock);
                            chatMessage.setDeletedImage(isDeletedImage);
                        } else if (type.equalsIgnoreCase("SVIDEO") || type.equalsIgnoreCase("SVOICE")) {
                            // call messages are not added to the history
                            chatMessage = null;
                        } else if (type.equalsIgnoreCase("BANNER_MESSAGE") || type.equalsIgnoreCase("BANNER_REGISTER")) {
                            chatMessage = new ChatMessage(messageId, "", isOwn, content, timeStamp, type);
                            // Banner content is split on "||": index 1 is the banner id and index
                            // 2 the URL, e.g. "t||7||u" gives id "7" and URL "u". With fewer parts
                            // the index error is caught and logged. With exactly two parts the id
                            // is set before the URL lookup fails.
                            if (content != null && content.contains("||")) {
                                String[] strArr = content.split("\\|\\|");
                                try {
                                    chatMessage.setBannerId(strArr[1]);
                                    chatMessage.setBannerUrl(strArr[2]);
                                    LogUtils.i("banner id: " + strArr[1]);
                                    LogUtils.i("banner url: " + strArr[2]);
                                } catch (Exception e) {
                                    LogUtils.i("error: " + e.getMessage());
                                }

                            }
                        } else {
                            // Only this branch decrypts; banner content is kept as received.
                            chatMessage = new ChatMessage(messageId, "", isOwn, content, timeStamp, type);
                            chatMessage.decryptMessageHistory();
                        }
                        if (chatMessage != null) {
                            // Read time is applied to every kept message; call messages are null
                            // here and are skipped.
                            chatMessage.setReadTime(readTime);
                            list.add(chatMessage);
                        }
                    }

                    setListChatMessage(list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            setCode(104);
        }
    }

    public List<ChatMessage> getListChatMessage() {
        return listChatMessage;
    }

    public void setListChatMessage(List<ChatMessage> listChatMessage) {
        this.listChatMessage = listChatMessage;
    }

    /**
     * Content without "|" becomes a FileMessage holding the whole content as its middle argument,
     * marked as started. Otherwise the FileMessage(String) constructor parses it. If that throws,
     * the same three-argument form is returned without the start flag, so a non-null message comes
     * back whenever content is non-null.
     */
    public FileMessage getFileMessage(String messageId, String content) {
        if (!content.contains("|")) {
            FileMessage fileMessage = new FileMessage("", content, "");
            fileMessage.setStart(true);
            return fileMessage;
        }
        try {
            return new FileMessage(content);
        } catch (Exception e) {
            e.printStackTrace();
            return new FileMessage("", content, "");
        }
    }
}
