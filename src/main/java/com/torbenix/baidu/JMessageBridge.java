/*
 * Connects a Unity game to the JMessageClient instant-messaging SDK and reports every result back
 * to Unity as a delimited string through UnityPlayer.UnitySendMessage. initJMessage must run
 * first: it saves the target GameObject and callback method names in static fields that every
 * reporting method reads, and it reads the app key. jLogin saves the credentials that jRegister,
 * the login-failure path and addGroupMembers reuse. getConversationList fills the list that
 * getIndexMessages searches. The enter and exit conversation methods set state that onEvent reads
 * to label incoming messages. Records use "[end]" and "[,]" as separators.
 */
package com.torbenix.baidu;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JMessageBridge{
	
	/**
	 * Created when the class loads, so getInstance hands out this same object.
	 */
	private static JMessageBridge jMessageBridge = new JMessageBridge();

	public static JMessageBridge getInstance(){
		if (jMessageBridge == null) {
			jMessageBridge = new JMessageBridge();
		}
		return jMessageBridge;
	}
	
    /**
     * Static, so the names saved by initJMessage are shared by every instance; they stay null
     * until initJMessage runs.
     */
    private static String _gameObjectName;
    /**
     * Unity method that receives debug text through UnityLog(String).
     */
    private static String _func;
    /**
     * Read from the manifest metadata in initJMessage and sent to Unity after a successful login.
     */
    private static String _appKey;

    /**
     * This field and the five after it hold the Unity method names for upload progress, send
     * results, download progress, download results, incoming messages and login status.
     */
    private static String _uploadVoice;
    private static String _sendResult;
    private static String _downloadVoice;
    private static String _downloadResult;
    private static String _messageInfo;
    private static String _loginStatus;

    /**
     * Replaced on each getConversationList call and searched by getIndexMessages, so
     * getConversationList has to run before getIndexMessages.
     */
    private List<Conversation> conversationList;

    /**
     * Created on the first Play call and reused after that.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Set by jLogin and read by the jRegister callback, the jLogin failure path and
     * addGroupMembers. They stay null until jLogin runs.
     */
    String jUserName;
    String jPassword;

    /**
     * 初始化，保存 Unity 回调名并读取 JPUSH_APPKEY
     * @throws PackageManager.NameNotFoundException
     */
    public void initJMessage(String gameObjectName, String func, String uploadVoice, String sendResult, String downloadVoice, String downloadResult, String messageInfo, String loginStatus) throws PackageManager.NameNotFoundException {
        // The names are stored before the SDK is initialized, so any later callback can reach the
        // right Unity object.
        _gameObjectName = gameObjectName;
        _func = func;
        _uploadVoice = uploadVoice;
        _sendResult = sendResult;
        _downloadVoice = downloadVoice;
        _downloadResult = downloadResult;
        _messageInfo = messageInfo;
        _loginStatus = loginStatus;

        // Initializes the SDK with the current Unity activity, which the other JMessageClient
        // calls here depend on.
        JMessageClient.init(UnityPlayer.currentActivity);
        UnityLog(gameObjectName, func, "initJmessage:" + gameObjectName + "---" + func);

        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        // GET_META_DATA is needed here. Without it appInfo.metaData is not filled in and the key
        // cannot be read.
        ApplicationInfo appInfo = packageManager.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
        // If the manifest has no JPUSH_APPKEY entry, getString returns null and a successful login
        // reports "0[end]null".
        _appKey = appInfo.metaData.getString("JPUSH_APPKEY");
    }

	/**
	 * Starts as true and is changed only by setDebug. Only UnityLog checks it, so result callbacks
	 * are sent either way.
	 */
	private boolean isDebug = true;
    /**
     * 调试日志，仅在 isDebug 时发送给 Unity
     */
    void UnityLog(String gameObjectName, String func, String str) {
        if (isDebug) {
            UnityPlayer.UnitySendMessage(gameObjectName, func, str);
        }
    }

    /**
     * 返回语音上传进度
     */
    void uploadVoice(String result) {
        // This method and the reporters below pass their string unchanged to the Unity method name
        // saved by initJMessage.
        UnityPlayer.UnitySendMessage(_gameObjectName, _uploadVoice, result);
    }

    /**
     * 发送结果
     */
    void sendResult(String result) {
        UnityPlayer.UnitySendMessage(_gameObjectName, _sendResult, result);
    }

    /**
     * Unlike the other reporters, the Unity method name here is fixed and does not come from
     * initJMessage.
     */
    void AddGroupMemberResult(String result) {
        UnityPlayer.UnitySendMessage(_gameObjectName, "AddGroupMemberResult", result);
    }

    /**
     * 返回消息语音下载进度
     */
    void downloadVoice(String result) {
        UnityPlayer.UnitySendMessage(_gameObjectName, _downloadVoice, result);
    }

    /**
     * 获取语音结果
     */
    void downloadResult(String result) {
        UnityPlayer.UnitySendMessage(_gameObjectName, _downloadResult, result);
    }

    /**
     * 获取消息
     */
    void messageInfo(String result) {
        UnityPlayer.UnitySendMessage(_gameObjectName, _messageInfo, result);
    }

    /**
     * Receives "0[end]<appKey>" after a successful login and "1" after logout.
     */
    void loginStatus(String result) {
        UnityPlayer.UnitySendMessage(_gameObjectName, _loginStatus, result);
    }
    /**
     * Sends to the object and debug method saved by initJMessage.
     */
    void UnityLog(String str) {
        UnityLog(_gameObjectName, _func, str);
    }

    /**
     * 注册，成功后自动登录
     */
    public void jRegister(String gameObjectName, String func, String username, String password) {
        // The request is asynchronous. gotResult reports the outcome later, after the log line
        // below has already run.
        JMessageClient.register(username, password, new BasicCallback() {
            @Override
            public void gotResult(final int responseCode, final String responseMessage) {
                if (responseCode == 0) {
                    UnityLog(_gameObjectName, _func, "Register:" + "注册成功！");
                    // Logs in with jUserName and jPassword, the credentials saved by the last
                    // jLogin, not with this call's username and password. Together with the 801003
                    // branch in jLogin this forms a login, register, login chain.
                    jLogin(_gameObjectName, _func, jUserName, jPassword);
                } else {
                    // On failure only the debug log is sent. The login status method in Unity gets
                    // nothing.
                    UnityLog(_gameObjectName, _func, "Register:" + responseCode + "--" + responseMessage + "注册失败！");
                }
            }
        });
        UnityLog(gameObjectName, func, "Register uesername:" + username);
    }

    /**
     * 登录，用户不存在 (801003) 时自动注册
     */
    public void jLogin(String gameObjectName, String func, String username, String password) {
        // Saved before the asynchronous call so that the callback, and jRegister through it, can
        // reuse them.
        jUserName = username;
        jPassword = password;

        JMessageClient.login(username, password, new BasicCallback() {
            @Override
            public void gotResult(final int responseCode, final String responseMessage) {
                if (responseCode == 0) {
                	// With app key "k1", Unity receives "0[end]k1".
                	loginStatus(0 + "[end]" + _appKey);
                } else {
                    // Only response 801003 starts registration, and the failure log below still
                    // runs in that case. Any other nonzero code is only logged.
                    if (responseCode == 801003)
                        jRegister(_gameObjectName, _func, jUserName, jPassword);
                    UnityLog(_gameObjectName, _func, "Register:" + responseCode + "--" + responseMessage + "登录失败！");
                }
            }
        });
        UnityLog(gameObjectName, func, "Login uesername:" + username);
    }

    /**
     * 登出
     */
    public void jLogout(String gameObjectName, String func) {
        // Logout is followed at once by status "1"; it does not wait for any result.
        JMessageClient.logout();
        loginStatus("1");
    }

    public void addGroupMembers(long groupid, final String appkey)
    {
        // The list holds only the user saved by jLogin, which is null if jLogin has not run.
        List<String> users = new ArrayList<String>();
        users.add(jUserName);
        JMessageClient.addGroupMembers(groupid, appkey, users, new BasicCallback() {
            @Override
            public void gotResult(final int responseCode, final String responseMessage) {
                // Every outcome, success or failure, is reported as "code[end]message".
                AddGroupMemberResult(responseCode + "[end]" + responseMessage);
            }
        });
    }

    /**
     * 发消息
     */
    public void sendMessageToUser(String gameObjectName, String func, String username, final String appkey, final String text) {
        Message message = JMessageClient.createSingleTextMessage(username, appkey, text);
        // The callback is attached before sendMessage so the completion result is caught.
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                // Response code 0 with message "ok" reaches Unity as "0[end]ok".
                sendResult(responseCode + "[end]" + responseMessage);
            }
        });
        JMessageClient.sendMessage(message);
        // Logged as soon as the message is queued, before delivery is confirmed.
        UnityLog(gameObjectName, func, "SendMessageTo:" + username + "--" + text);
    }

    /**
     * 发送语音
     */
    public void sendVoiceToUser(String gameObjectName, String func, String username, final String appkey, String voiceFilePath, int duration) {
        // Stays true unless building or sending the message throws.
        boolean succeeded = true;
        try {
            File voiceFile = new File(voiceFilePath);
            // A missing file sends a bare "1" through the same sendResult channel. Unlike real
            // completion results it has no "[end]".
            if (!voiceFile.exists()) {
                UnityLog("加载语音文件不存在");
                sendResult("1");
                return;
            }

            // Any exception from creating or sending the message is caught below and only turns
            // succeeded to false.
            Message message = JMessageClient.createSingleVoiceMessage(username, appkey, voiceFile, duration);

            message.setOnSendCompleteCallback(new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    sendResult(responseCode + "[end]" + responseMessage);
                }
            });

            // The upload listener is attached before sendMessage. Progress is truncated to a whole
            // percent, for example 0.999 gives "99".
            message.setOnContentUploadProgressCallback(new ProgressUpdateCallback() {
                @Override
                public void onProgressUpdate(double progress) {
                    uploadVoice(String.valueOf((int) (progress * 100)));
                }
            });

            JMessageClient.sendMessage(message);
        } catch (Exception e) {
            succeeded = false;
            // The stack trace goes only to the device log. Unity learns of the failure only
            // through the "false" debug line.
            e.printStackTrace();
        }
        // This log is skipped when the file is missing, and succeeded is false only if an exception
        // was thrown.
        UnityLog(gameObjectName, func, "SendVoiceTo:" + username + "--" + succeeded);
    }

    public void sendMessageToGroup(String gameObjectName, String func, long groupID, String text) {
        // Group text completion results carry the suffix "---公会消息", which sets them apart from
        // single-chat results on the shared sendResult channel.
        Message message = JMessageClient.createGroupTextMessage(groupID, text);
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                sendResult(responseCode + "[end]" + responseMessage + "---公会消息");
            }
        });
        JMessageClient.sendMessage(message);
        UnityLog(gameObjectName, func, "SendMessageToGroup:" + groupID + "--" + text);
    }

    /**
     * Unlike sendVoiceToUser, no upload progress callback is attached here, so uploadVoice is
     * never called for group voice.
     */
    public void sendVoiceToGroup(String gameObjectName, String func, long groupID, String voiceFilePath, int duration) {
        boolean succeeded = true;
        try {
            File voiceFile = new File(voiceFilePath);
            if (!voiceFile.exists()) {
                UnityLog("加载语音文件不存在");
                sendResult("1");
                return;
            }

            Message message = JMessageClient.createGroupVoiceMessage(groupID, voiceFile, duration);

            message.setOnSendCompleteCallback(new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    sendResult(responseCode + "[end]" + responseMessage + "---公会语音");
                }
            });

            JMessageClient.sendMessage(message);
        } catch (Exception e) {
            // The exception is swallowed without a stack trace. Only the debug log shows "false".
            succeeded = false;
        }
        UnityLog(gameObjectName, func, "SendVoiceToGroup:" + groupID + "--" + succeeded);
    }

    public List<String> getConversationList(String gameObjectName, String func) {
        // Fetched fresh from the SDK on every call. It replaces the list that getIndexMessages
        // later searches.
        conversationList = JMessageClient.getConversationList();

        List<String> list = new ArrayList<String>();

        for (Conversation conversation : conversationList) {
            // The exact runtime class is compared with equals, not instanceof, so a target of any
            // other class, subclasses included, adds no entry.
            if (conversation.getTargetInfo().getClass().equals(UserInfo.class)) {
                list.add(((UserInfo) conversation.getTargetInfo()).getUserName());
            } else if (conversation.getTargetInfo().getClass().equals(GroupInfo.class)) {
                // Group IDs become decimal strings, for example 1024 becomes "1024", the same form
                // getIndexMessages matches against.
                list.add(((GroupInfo) conversation.getTargetInfo()).getGroupID() + "");
            }
        }

        return list;
    }

    /**
     * The index is a username or a decimal group ID taken from getConversationList. A null index
     * or no match gives an empty list. Only text bodies are returned, without sender or time.
     */
    public List<String> getIndexMessages(String index) {
        List<String> messageList = new ArrayList<String>();
        for (Conversation conversation : conversationList) {
            if (conversation.getTargetInfo().getClass().equals(UserInfo.class)) {
                if (index != null && index.equals(((UserInfo) conversation.getTargetInfo()).getUserName())) {
                    List<Message> jMessageList = conversation.getAllMessage();

                    for (Message message : jMessageList) {
                        MessageContent content = message.getContent();
                        if (content.getContentType() == ContentType.text) {
                            messageList.add(((TextContent) content).getText());
                        }
                    }

                    // Stops at the first matching conversation, so any later duplicate is ignored.
                    break;
                }

            } else if (conversation.getTargetInfo().getClass().equals(GroupInfo.class)) {
                if (index != null && index.equals(((GroupInfo) conversation.getTargetInfo()).getGroupID() + "")) {

                    List<Message> jMessageList = conversation.getAllMessage();

                    for (Message message : jMessageList) {
                        MessageContent content = message.getContent();
                        if (content.getContentType() == ContentType.text) {
                            messageList.add(((TextContent) content).getText());
                        }
                    }

                    break;
                }
            }
        }

        return messageList;
    }

    /**
     * Returns null, after logging, when no single conversation exists. It returns an empty string
     * when no message passes the filters in analysisResult.
     */
    public String getSingleConversation(String username) {
        Conversation conversation = JMessageClient.getSingleConversation(username);

        if (conversation == null) {
            UnityLog(_gameObjectName, _func, "会话为空");
            return null;
        }

        List<Message> jMessageList = conversation.getAllMessage();

        return analysisResult(jMessageList);
    }

    public String getSingleConversationLimit(String username, String appkey, int limit) {
        // Unlike getSingleConversation, this lookup also uses the app key, so it can find a user
        // under a different app key.
        Conversation conversation = JMessageClient.getSingleConversation(username, appkey);

        if (conversation == null) {
            UnityLog(_gameObjectName, _func, "会话为空");

            return null;
        }

        // Starts at offset 0, the newest message, and returns at most limit messages.
        List<Message> jMessageList = conversation.getMessagesFromNewest(0, limit);

        return analysisResult(jMessageList);
    }

    public String getGroupConversation(long groupID) {
        Conversation conversation = JMessageClient.getGroupConversation(groupID);

        if (conversation == null) {
            UnityLog(_gameObjectName, _func, "会话为空");
            return null;
        }

        List<Message> jMessageList = conversation.getAllMessage();

        return analysisResult(jMessageList);
    }

    public String getGroupConversationLimit(long groupID, int limit) {
        // Returns null after logging when the group conversation is missing. Otherwise it passes
        // at most limit messages, newest first, to analysisResult.
        Conversation conversation = JMessageClient.getGroupConversation(groupID);

        if (conversation == null) {
            UnityLog(_gameObjectName, _func, "会话为空");
            return null;
        }

        List<Message> jMessageList = conversation.getMessagesFromNewest(0, limit);

        return analysisResult(jMessageList);
    }

    /**
     * 将消息列表拼成 "[end]" 分隔、"[,]" 分字段的字符串，语音消息同时开始下载
     */
    String analysisResult(List<Message> jMessageList) {
        // Example: text "hi" from u1 at time 1000, then a voice message from u2 with path /v.amr
        // at 2000 lasting 3, gives "0u1[,]hi[,]1000[end]1u2[,]/v.amr[,]2000[,]3".
        StringBuilder sb = new StringBuilder();

        // Becomes true after the first record is written, so the separator goes only between
        // records.
        boolean isAdd = false;

        for (Message message : jMessageList) {
            // Messages that failed to send or receive are dropped completely.
            if (message.getStatus() == MessageStatus.send_fail || message.getStatus() == MessageStatus.receive_fail) continue;
            // Image, custom and other messages produce no record and no separator either.
            if (message.getContentType() != ContentType.text && message.getContentType() != ContentType.voice) continue;

            // After the first text or voice record, every later one is preceded by "[end]".
            if (isAdd) {
                sb.append("[end]");
            }

            // The type digit is followed directly by the username with no separator between them.
            String fromUser = message.getFromUser().getUserName();

            MessageContent content = message.getContent();
            if (content.getContentType() == ContentType.text) {
                String s = ((TextContent) content).getText();
                sb.append('0').append(fromUser).append("[,]").append(s).append("[,]").append(message.getCreateTime() + "");

                isAdd = true;
            } else if (content.getContentType() == ContentType.voice) {
                VoiceContent vContent = (VoiceContent) message.getContent();

                // The path written here is the one known when the string is built. The download
                // begins only afterwards, and its resulting path arrives separately through
                // downloadResult.
                sb.append('1').append(fromUser).append("[,]").append(vContent.getLocalPath()).append("[,]")
                        .append(message.getCreateTime() + "").append("[,]").append(vContent.getDuration() + "");

                isAdd = true;

                // A download starts for every voice record, each time this method runs. Each
                // completion is reported as "code[end]path[end]message".
                vContent.downloadVoiceFile(message, new DownloadCompletionCallback() {
                    @Override
                    public void onComplete(int responseCode, String responseMessage, File file) {
                        downloadResult(responseCode + "[end]" + file.getPath() + "[end]" + responseMessage);
                    }
                });

                // Progress is reported as a whole percent, truncated, so 0.5 becomes "50".
                message.setOnContentDownloadProgressCallback(new ProgressUpdateCallback() {
                    @Override
                    public void onProgressUpdate(double progress) {
                        downloadVoice(String.valueOf((int) (progress * 100)));
                    }
                });
            }
        }

        return sb.toString();
    }

    /**
     * These four fields record the entered conversation. onEvent reads them to choose the first
     * digit of each incoming message, and only one of inSingle and inGroup is true at a time.
     */
    boolean inSingle = false;
    boolean inGroup = false;
    String conversationUsername = "";
    long conversationGroup = 0;

    public void enterSingleConversation(String username) {
        // Clears the group state so that only this single chat counts as current.
        JMessageClient.enterSingleConversation(username);

        conversationGroup = 0;
        inGroup = false;
        conversationUsername = username;
        inSingle = true;

        UnityLog(_gameObjectName, _func, "enterSingleConversation:" + username);
    }

    public void exitConversation() {
        // Resets both kinds of state, so afterwards every incoming message is labelled as not from
        // the current conversation.
        JMessageClient.exitConversation();

        conversationUsername = "";
        inSingle = false;

        conversationGroup = 0;
        inGroup = false;

        UnityLog(_gameObjectName, _func, "exitConversation");
    }

    /**
     * Entering a group chat leaves any entered single chat.
     */
    public void enterGroupConversation(long groupID) {
        // Unlike enterSingleConversation, this sends no debug log.
        JMessageClient.enterGroupConversation(groupID);
        conversationUsername = "";
        inSingle = false;
        conversationGroup = groupID;
        inGroup = true;
    }

    public void registerEventReceiver() {
        // Registers this object so the SDK can deliver MessageEvent objects to onEvent.
        JMessageClient.registerEventReceiver(this);
        UnityLog(_gameObjectName, _func, "registerEventReceiver");
    }

    public void unRegisterEventReceiver() {
        // After this call onEvent stops receiving events, and Unity gets no more incoming
        // messages.
        JMessageClient.unRegisterEventReceiver(this);
        UnityLog(_gameObjectName, _func, "unRegisterEventReceiver");
    }

    /**
     * 收到消息：首位 0/1 为单聊（当前/非当前会话），2/3 为群聊（当前/非当前会话），次位 0 为文本、1 为语音
     */
    public void onEvent(MessageEvent event) {
        // Only text and voice messages reach Unity. The image, notification and custom branches
        // read values and discard them.
        Message msg = event.getMessage();

        ConversationType conversationType = msg.getTargetType();
        String fromUser = msg.getFromUser().getUserName();

        StringBuilder sb = new StringBuilder();

        switch (msg.getContentType()) {
            case text: {
                TextContent textContent = (TextContent) msg.getContent();

                if (conversationType == ConversationType.single) {
                    // Example: after enterSingleConversation("u1"), text "hi" from u1 at time 1000
                    // gives "00u1[end]hi[end]1000". The same text from u2 gives
                    // "10u2[end]hi[end]1000".
                    if (inSingle && conversationUsername != null && conversationUsername.equals(fromUser)) {
                        sb.append('0').append('0').append(fromUser).append("[end]").append(textContent.getText())
                                .append("[end]").append(msg.getCreateTime() + "");
                    } else {
                        sb.append('1').append('0').append(fromUser).append("[end]").append(textContent.getText())
                                .append("[end]").append(msg.getCreateTime() + "");
                    }
                } else if (conversationType == ConversationType.group) {
                    // The target is cast to GroupInfo, and a message counts as current only if its
                    // group ID equals the entered group.
                    GroupInfo groupInfo = (GroupInfo) msg.getTargetInfo();
                    if (inGroup && conversationGroup == groupInfo.getGroupID()) {
                        sb.append('2').append('0').append(fromUser).append("[end]").append(textContent.getText())
                                .append("[end]").append(msg.getCreateTime() + "");
                    } else {
                        sb.append('3').append('0').append(fromUser).append("[end]").append(textContent.getText())
                                .append("[end]").append(msg.getCreateTime() + "");
                    }
                }
                // If the conversation type is neither single nor group, sb is still empty and
                // Unity receives an empty string.
                messageInfo(sb.toString());

                break;
            }
            case image: {
                ImageContent imageContent = (ImageContent) msg.getContent();
                imageContent.getLocalPath();
                imageContent.getLocalThumbnailPath();
                break;
            }
            case voice: {
                VoiceContent voiceContent = (VoiceContent) msg.getContent();
                voiceContent.getLocalPath();
                voiceContent.getDuration();

                // Sends the local path and sender to the debug log before the record is built.
                UnityLog(voiceContent.getLocalPath() + "--" + fromUser);

                // Voice records add a fourth "[end]" field with the duration, for example
                // "01u1[end]/v.amr[end]1000[end]3".
                if (conversationType == ConversationType.single) {
                    if (inSingle && conversationUsername != null && conversationUsername.equals(fromUser)) {
                        sb.append('0').append('1').append(fromUser).append("[end]").append(voiceContent.getLocalPath())
                                .append("[end]").append(msg.getCreateTime() + "").append("[end]").append(voiceContent.getDuration() + "");

                        // All four voice branches start the download and register progress
                        // reporting in the same way. Only the two leading digits differ.
                        voiceContent.downloadVoiceFile(msg, new DownloadCompletionCallback() {
                            @Override
                            public void onComplete(int responseCode, String responseMessage, File file) {
                                downloadResult(responseCode + "[end]" + file.getPath() + "[end]" + responseMessage);
                            }
                        });

                        msg.setOnContentDownloadProgressCallback(new ProgressUpdateCallback() {
                            @Override
                            public void onProgressUpdate(double progress) {
                                downloadVoice(String.valueOf((int) (progress * 100)));
                            }
                        });
                    } else {
                        sb.append('1').append('1').append(fromUser).append("[end]").append(voiceContent.getLocalPath())
                                .append("[end]").append(msg.getCreateTime() + "").append("[end]").append(voiceContent.getDuration() + "");

                        voiceContent.downloadVoiceFile(msg, new DownloadCompletionCallback() {
                            @Override
                            public void onComplete(int responseCode, String responseMessage, File file) {
                                downloadResult(responseCode + "[end]" + file.getPath() + "[end]" + responseMessage);
                            }
                        });

                        msg.setOnContentDownloadProgressCallback(new ProgressUpdateCallback() {
                            @Override
                            public void onProgressUpdate(double progress) {
                                downloadVoice(String.valueOf((int) (progress * 100)));
                            }
                        });
                    }
                } else if (conversationType == ConversationType.group) {
                    GroupInfo groupInfo = (GroupInfo) msg.getTargetInfo();
                    // Example: while inside group 7, a voice message to group 7 from u2 starts
                    // with "21u2". A message to any other group starts with "31".
                    if (inGroup && conversationGroup == groupInfo.getGroupID()) {
                        sb.append('2').append('1').append(fromUser).append("[end]").append(voiceContent.getLocalPath())
                                .append("[end]").append(msg.getCreateTime() + "").append("[end]").append(voiceContent.getDuration() + "");

                        voiceContent.downloadVoiceFile(msg, new DownloadCompletionCallback() {
                            @Override
                            public void onComplete(int responseCode, String responseMessage, File file) {
                                downloadResult(responseCode + "[end]" + file.getPath() + "[end]" + responseMessage);
                            }
                        });

                        msg.setOnContentDownloadProgressCallback(new ProgressUpdateCallback() {
                            @Override
                            public void onProgressUpdate(double progress) {
                                downloadVoice(String.valueOf((int) (progress * 100)));
                            }
                        });
                    } else {
                        sb.append('3').append('1').append(fromUser).append("[end]").append(voiceContent.getLocalPath())
                                .append("[end]").append(msg.getCreateTime() + "").append("[end]").append(voiceContent.getDuration() + "");

                        voiceContent.downloadVoiceFile(msg, new DownloadCompletionCallback() {
                            @Override
                            public void onComplete(int responseCode, String responseMessage, File file) {
                                downloadResult(responseCode + "[end]" + file.getPath() + "[end]" + responseMessage);
                            }
                        });

                        msg.setOnContentDownloadProgressCallback(new ProgressUpdateCallback() {
                            @Override
                            public void onProgressUpdate(double progress) {
                                downloadVoice(String.valueOf((int) (progress * 100)));
                            }
                        });
                    }
                }
                // As in the text case, a conversation type other than single or group sends an
                // empty string.
                messageInfo(sb.toString());

                break;
            }
            case eventNotification: {
                EventNotificationContent eventNotificationContent = (EventNotificationContent) msg.getContent();
                // The three group-member notification types each just break, so no output is
                // produced for them.
                switch (eventNotificationContent.getEventNotificationType()) {
                    case group_member_added: {

                        break;
                    }
                    case group_member_removed: {
                        break;
                    }
                    case group_member_exit: {
                        break;
                    }
                }
                break;
            }
            case custom: {
                // Three custom keys are read and their values discarded. Nothing is sent to Unity.
                CustomContent customContent = (CustomContent) msg.getContent();
                customContent.getNumberValue("custom_num");
                customContent.getBooleanValue("custom_boolean");
                customContent.getStringValue("custom_string");
                break;
            }
        }
    }

    /**
     * Maps Unity's mode to the SDK value: 1 gives 2, 2 gives 3, 3 gives 4, 4 gives 0, and any
     * other value, 0 included, gives 1.
     */
    public void setNotificationMode(int mode)
    {
        switch (mode)
        {
            case 1:
                JMessageClient.setNotificationMode(2);
                break;
            case 2:
                JMessageClient.setNotificationMode(3);
                break;
            case 3:
                JMessageClient.setNotificationMode(4);
                break;
            case 4:
                JMessageClient.setNotificationMode(0);
                break;
            default:
                JMessageClient.setNotificationMode(1);
        }
    }

    /**
     * 设置Debug
     */
    public void setDebug(boolean isDebug) {
        // Affects only UnityLog. Result and status messages are sent regardless.
        this.isDebug = isDebug;
        
    }

	/**
	 * Errors from parsing, preparing or starting are printed and swallowed, and Unity gets no
	 * failure message.
	 */
	public void Play(String path) {
		try {
			Uri uri = Uri.parse(path);

			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			} else {
				// reset returns a reused player to the idle state, which setDataSource requires
				// before a new path can be loaded.
				mediaPlayer.reset();
			}

			UnityLog(path);

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(UnityPlayer.currentActivity.getApplicationContext(), uri);
			// prepare is synchronous, so this call blocks until the source is ready to play.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否正在播放，是返回 1，否返回 0
	 */
	public int IsPlaying() {
		// Returns an int instead of a boolean, and 0 also covers the case where Play has never
		// created a player.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			return 1;
		return 0;
	}
	
	/**
	 * stop is called only while playing. Play resets the player before reusing it, so playback can
	 * start again after a stop.
	 */
	public void StopPlay() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
	}
}
