package com.quasarix.otoreport.library;

/**
 * The logged-in member as stored in the session table (row 1). A new HomeData, or one made when
 * there is no stored row, holds empty strings only, so every getter can be compared safely.
 */
public class HomeData {
    private final String sessionId, pin, userData, accessCodes, memberCode, memberType, status, date, name, balance;

    public HomeData() {
        this("", "", "", "", "", "", "", "", "", "");
    }

    public HomeData(String sessionId, String pin, String userData, String accessCodes, String memberCode,
                    String memberType, String status, String date, String name, String balance) {
        this.sessionId = sessionId;
        this.pin = pin;
        this.userData = userData;
        this.accessCodes = accessCodes;
        this.memberCode = memberCode;
        this.memberType = memberType;
        this.status = status;
        this.date = date;
        this.name = name;
        this.balance = balance;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPin() {
        return pin;
    }

    public String getUserData() {
        return userData;
    }

    /**
     * Pipe-delimited menu ids that this member may not use, e.g. "294350|11598".
     */
    public String getAccessCodes() {
        return accessCodes;
    }

    public String getMemberCode() {
        return memberCode;
    }

    /**
     * The member's level (R, BV, A, ...), matched against the hidden-level lists of the menus.
     */
    public String getMemberType() {
        return memberType;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getBalance() {
        return balance;
    }
}
