/*
 * Contract for models that flatten themselves into a key-value map for storage.
 */
package com.cyberen.airua.ModelingClasses;

import java.util.HashMap;

public interface DatabaseData
{
    HashMap<String, Object> convertToMap();
}
