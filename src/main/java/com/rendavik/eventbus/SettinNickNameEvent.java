/*
 * Carries one nickname string, which the constructor sets and setNickNmae can replace later.
 */
package com.rendavik.eventbus;

public class SettinNickNameEvent {
    private String nickNmae;

    public SettinNickNameEvent(String nickName){
        this.nickNmae = nickName;
    }

    public String getNickNmae() {
        return nickNmae;
    }

    public void setNickNmae(String nickNmae) {
        this.nickNmae = nickNmae;
    }
}
