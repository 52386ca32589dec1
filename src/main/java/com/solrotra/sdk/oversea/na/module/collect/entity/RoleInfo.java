/*
 * Holds the player's game role as plain mutable fields; the SDK core exposes the current one
 * through InternalAPI.getCurrentRoleInfo. Only the id, name, level and server fields have getters
 * here; balance, vip, party name and the two times can only be set.
 */
package com.solrotra.sdk.oversea.na.module.collect.entity;

/**
 * The game role that the SDK reports.
 */
public class RoleInfo {
    /**
     * Every string field stays null until its setter is called, and no setter checks its value.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String balance;
    private String vip;
    private String partyName;
    /**
     * Both times stay 0 until set; this class does not fix their unit.
     */
    private long timeCreate;
    private long timeLevelUp;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setTimeCreate(long timeCreate) {
        this.timeCreate = timeCreate;
    }

    public void setTimeLevelUp(long timeLevelUp) {
        this.timeLevelUp = timeLevelUp;
    }
}
