/*
 * Holds the API base address in a public, reassignable static String.
 */
package com.rendavik.condition;

public class BaseUrl {

    public static String BASE_URL = "https://api.mall.example";

}
