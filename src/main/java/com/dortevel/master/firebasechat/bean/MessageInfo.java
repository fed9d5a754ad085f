/*
 * Holds three integers named exit, added and type, set once by the constructor and exposed only
 * through getters.
 */
package com.dortevel.master.firebasechat.bean;

public class MessageInfo {

    private int exit;
    private int added;
    private int type;

    public MessageInfo(int exit, int added, int type) {
        this.exit = exit;
        this.added = added;
        this.type = type;
    }

    public int getExit() {
        return exit;
    }

    public int getType() {
        return type;
    }

    public int getAdded() {
        return added;
    }
}
