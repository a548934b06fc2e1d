/*
 * Holds a user's id, name and email as plain strings; each field stays null until its setter is
 * called, since no constructor fills them.
 */
package com.lanretec.tmadmin.verticle.dashboard;

/**
 * A B2B user of a contract, from b2bUserId, name and email.
 */
public class UserPOJO {

    private String userId;
    private String userName;
    private String emailId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
