/*
 * One chat message with its text, sender and timestamp, convertible to a database map.
 */
package com.cyberen.airua.ModelingClasses;

import java.util.HashMap;

public class Message implements DatabaseData
{
    public String content = "";
    public String senderID = "";
    public long time = 0;

    public Message()
    {
    }

    public Message(String content, String senderID, long time)
    {
        this.content = content;
        this.senderID = senderID;
        this.time = time;
    }

    /**
     * Only non-empty strings and a positive time are written, so a default Message yields an empty
     * map. content and senderID must be non-null here.
     */
    @Override
    public HashMap<String, Object> convertToMap()
    {
        HashMap<String, Object> messageMap = new HashMap<>();

        if (!content.isEmpty())
            messageMap.put("content", content);

        if (!senderID.isEmpty())
            messageMap.put("senderID", senderID);

        if (time > 0)
            messageMap.put("time", time);

        return messageMap;
    }
}
