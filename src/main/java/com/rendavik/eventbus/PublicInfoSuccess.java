/*
 * Carries no data, so receivers react to the event's type alone.
 */
package com.rendavik.eventbus;

/**
 * 发表文章成功
 */

public class PublicInfoSuccess {
    public PublicInfoSuccess() {
    }
}
