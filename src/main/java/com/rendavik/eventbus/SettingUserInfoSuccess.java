/*
 * Has no fields, so posting it only tells listeners that the change happened.
 */
package com.rendavik.eventbus;

/**
 * 用户信息修改成功
 */

public class SettingUserInfoSuccess {
    public SettingUserInfoSuccess() {
    }
}
