/*
 * Holds one player's profile as plain mutable fields, written through setters and read back
 * through getters. Nothing is checked or copied, and until a setter runs every field is null
 * except gameId, which starts at zero.
 */
package com.garletix.sytt.utils;

public class UserInfo {

    private String displayName;
    /*
      游戏编号
     */
    private int gameId;

    private String playerId;

    /**
     * 用户等级
     */
    private Integer playerLevel;

    private String playerSSign;

    private String sid;

    private String tag;

    private String ts;

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    /**
     * playerLevel is a boxed Integer, so this returns null until setPlayerLevel runs, and unboxing
     * the result into an int would then throw.
     */
    public Integer getPlayerLevel() {
        return playerLevel;
    }

    public String getPlayerSSign() {
        return playerSSign;
    }

    public String getTag() {
        return tag;
    }

    public String getTs() {
        return ts;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPlayerLevel(Integer playerLevel) {
        this.playerLevel = playerLevel;
    }

    public void setPlayerSSign(String playerSSign) {
        this.playerSSign = playerSSign;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
