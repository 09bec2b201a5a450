/*
 * User record that flattens into a map for the database. Identity rests on firebaseID alone: two
 * users with the same value are equal whatever their other fields. provider holds one of the codes
 * below and defaults to EMAIL.
 */
package com.cyberen.airua.ModelingClasses;

import java.util.HashMap;

public class AiruaUser implements DatabaseData
{
    public String fullname = "";
    public String airuaID = "";
    public String firebaseID = "";
    public String email = "";

    /**
     * Provider codes are stored as ints, and no constant uses the value 1.
     */
    public static final int FACEBOOK = 0;
    public static final int EMAIL = 2;
    public static final int GOOGLE = 3;
    public static final int UNKNOWN = 4;

    public int provider = EMAIL;
    public String providerID = "";

    public AiruaUser()
    {
    }

    public AiruaUser(String fullname, String airuaID, String firebaseID, String email, int provider, String providerID)
    {
        this.fullname = fullname;
        this.airuaID = airuaID;
        this.firebaseID = firebaseID;
        this.email = email;
        this.provider = provider;
        this.providerID = providerID;
    }

    /**
     * Compares only firebaseID. A null obj or an object of another type gives false.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof AiruaUser)
        {
            AiruaUser otherUser = (AiruaUser) obj;
            return firebaseID.equals(otherUser.firebaseID);
        }
        return false;
    }

    /**
     * Null or empty strings are left out, so the map holds only fields that carry a value.
     * provider is written whenever it is zero or more, so FACEBOOK (0) is kept and only a negative
     * code drops the key.
     */
    @Override
    public HashMap<String, Object> convertToMap()
    {
        HashMap<String, Object> userMap = new HashMap<>();

        if (fullname != null && !fullname.isEmpty())
            userMap.put("fullname", fullname);

        if (airuaID != null && !airuaID.isEmpty())
            userMap.put("airuaID", airuaID);

        if (firebaseID != null && !firebaseID.isEmpty())
            userMap.put("firebaseID", firebaseID);

        if (email != null && !email.isEmpty())
            userMap.put("email", email);

        if (provider >= 0)
            userMap.put("provider", provider);

        if (providerID != null && !providerID.isEmpty())
            userMap.put("providerID", providerID);

        return userMap;
    }
}
