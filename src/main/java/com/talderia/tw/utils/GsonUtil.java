/*
 * Parses a JSON string into an instance of the given class with a new Gson, returning null instead
 * of throwing when parsing fails.
 */
package com.talderia.tw.utils;

import com.google.gson.Gson;

public class GsonUtil
{
    

    /**
     * json字符串转对象
     * @param strJson
     * @param cls
     */
    public static <T> T Json2Obj(String strJson, Class<T> cls)
    {
        T obj=null;
        try
        {
            Gson gson=new Gson();
            // Gson also returns null for null or empty input.
            obj=gson.fromJson(strJson, cls);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return obj;
    }

}
