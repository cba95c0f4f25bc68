/*
 * Marker object with no fields or state, so only its class carries meaning.
 */
package com.rendavik.eventbus;

public class WxLoginSuccess {
    public WxLoginSuccess(){

    }
}
