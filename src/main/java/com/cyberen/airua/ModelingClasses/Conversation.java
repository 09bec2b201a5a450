/*
 * Summary of a conversation between a sender and a receiver, with a preview of the last message
 * and a new-message flag; it converts to a database map. The two helpers compare stored IDs with
 * the signed-in user's firebaseID from AuthManager, so a current user must exist when they are
 * called. Two conversations are equal when their IDs match.
 */
package com.cyberen.airua.ModelingClasses;

import com.cyberen.airua.Managers.AuthManager;

import java.util.HashMap;

public class Conversation implements DatabaseData
{
    public String ID = "";
    public String senderID = "";
    public String senderNickname = "";
    public String receiverID = "";
    public String lastMessageContent = "";
    public long lastMessageTime = 0;
    public String lastMessageSenderID = "";

    /**
     * Only part of the unread decision; shouldShowNewMessage also checks who sent the last
     * message.
     */
    public boolean hasNewMessage = false;

    public Conversation()
    {
    }

    public Conversation(String ID, String senderID, String senderNickname, String receiverID, String lastMessageContent, long lastMessageTime, String lastMessageSenderID, boolean hasNewMessage)
    {
        this.ID = ID;
        this.senderID = senderID;
        this.senderNickname = senderNickname;
        this.receiverID = receiverID;
        this.lastMessageContent = lastMessageContent;
        this.lastMessageTime = lastMessageTime;
        this.lastMessageSenderID = lastMessageSenderID;
        this.hasNewMessage = hasNewMessage;
    }
    
    /**
     * True when the signed-in user is the conversation's sender, regardless of who sent the last
     * message.
     */
    public boolean isCurrentUserSender()
    {
        AiruaUser currentUser = AuthManager.getInstance().getCurrentAiruaUser();
        return currentUser.firebaseID.equals(senderID);
    }

    /**
     * The flag alone is not enough: a user's own last message never shows as new to them. For
     * example, hasNewMessage true with lastMessageSenderID equal to the current user's firebaseID
     * gives false.
     */
    public boolean shouldShowNewMessage()
    {
        AiruaUser currentUser = AuthManager.getInstance().getCurrentAiruaUser();
        return hasNewMessage && !currentUser.firebaseID.equals(lastMessageSenderID);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof Conversation)
        {
            Conversation otherConversation = (Conversation) obj;
            return otherConversation.ID.equals(this.ID);
        }
        return false;
    }

    /**
     * Unlike the other fields, hasNewMessage is always written, so false is stored explicitly.
     * lastMessageTime is skipped only when it is exactly 0.
     */
    @Override
    public HashMap<String, Object> convertToMap()
    {
        HashMap<String, Object> conversationMap = new HashMap<>();

        if (ID != null && !ID.isEmpty())
            conversationMap.put("ID", ID);

        if (senderID != null && !senderID.isEmpty())
            conversationMap.put("senderID", senderID);

        if (senderNickname != null && !senderNickname.isEmpty())
            conversationMap.put("senderNickname", senderNickname);

        if (receiverID != null && !receiverID.isEmpty())
            conversationMap.put("receiverID", receiverID);

        if (lastMessageContent != null && !lastMessageContent.isEmpty())
            conversationMap.put("lastMessageContent", lastMessageContent);

        if (lastMessageTime != 0)
            conversationMap.put("lastMessageTime", lastMessageTime);

        if (lastMessageSenderID != null && !lastMessageSenderID.isEmpty())
            conversationMap.put("lastMessageSenderID", lastMessageSenderID);

        conversationMap.put("hasNewMessage", hasNewMessage);

        return conversationMap;
    }
}
