/*
 * Serializable game record with a read-only id, name, icon and subscription code, plus a checked
 * flag that is the only field that can be set afterwards.
 */
package com.aldano.gamevideo.server.entry;

import java.io.Serializable;

/**
 * 游戏实体类
 */
public class Game implements Serializable {

    private static final long serialVersionUID = 1L;
    private int gid;
    private String name;
    private String icon;
    private int subscribe;//是否已订阅 0否 1是

    private boolean checked;

    public int getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * True only when subscribe is exactly 1.
     */
    public boolean isSubscribe() {
        return subscribe == 1;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
