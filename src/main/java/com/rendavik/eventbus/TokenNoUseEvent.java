/*
 * Marker object with no fields, so code receiving it can only branch on its type.
 */
package com.rendavik.eventbus;

public class TokenNoUseEvent {
    public TokenNoUseEvent() {
    }
}
