/*
 * Holds every field as a String with a plain getter and setter and no checks, so a record carries
 * whatever text it was given, null included. Fields its kind does not use stay null. The one
 * non-String field, listComments, holds records of this same class, so a ticket carries its
 * comments as records too, and serialization follows that nesting. No serialVersionUID is
 * declared, so Java derives one from the class's members.
 */
package com.lanretec.tmadmin.verticle.viewtickets.tabs;

import java.io.Serializable;
import java.util.List;

/**
 * One record of three kinds, filled by PopulateJSON: a ticket, a comment of a ticket (comment,
 * nameOfComment, commentDate, state) or a user a ticket can be assigned to (userId,
 * assignedTickets, priority, impact). Serializable because screens pass it, and lists of it, as
 * intent extras.
 */
public class ViewTicketsPOJO implements Serializable {
    private String ticketId;
    private String indicator;
    private String orgId;
    private String b2bOrgId;
    private String b2bOrgName;
    private String b2bUserId;
    private String b2bUserName;
    private String contractId;
    private String contractName;
    private String branchId;
    private String branchName;
    private String slaId;
    /**
     * priorityId, priorityName and priority are three separate fields; setting one never fills or
     * changes the others.
     */
    private String priorityId;
    private String priorityName;
    private String ticketNumber;
    private String ticketSummary;
    private String raisedBy;
    private String ticketDescription;
    /**
     * The date is kept as text and never parsed here, so its format is whatever the filler passes
     * in.
     */
    private String date;
    /**
     * Stored as a String like every other value; nothing here counts or updates it.
     */
    private String timeTicker;
    private String assignedTo;
    private String resolutionTime;
    /**
     * stateId, status and state are separate fields, each set on its own.
     */
    private String stateId;
    private String department;
    private String ticketType;
    /**
     * Assignable-user records also use priority and impact; AssignAdapter shows both directly on
     * each row.
     */
    private String priority;
    private String impact;
    private String status;
    /**
     * Comment records use state together with comment, nameOfComment and commentDate.
     */
    private String state;
    /**
     * The agent and admin read statuses are independent strings; changing one leaves the other as
     * it was.
     */
    private String agentReadStatus;
    private String adminReadStatus;
    private String comment;
    private String nameOfComment;
    private String commentDate;
    /**
     * userComments and internalComments are single strings, apart from listComments; setting them
     * adds nothing to the list.
     */
    private String userComments;
    private String internalComments;
    /**
     * The ticket's comments; an ArrayList, so it serializes with the ticket.
     */
    private List<ViewTicketsPOJO> listComments;
    /**
     * On a user record, this id is shown as the row's name and passed to
     * AssignActivity.assignDialog when the row is tapped.
     */
    private String userId;
    /**
     * Kept as text and displayed as it stands; no arithmetic is done on it here.
     */
    private String assignedTickets;

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getIndicator() {
        return indicator;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getB2bOrgId() {
        return b2bOrgId;
    }

    public void setB2bOrgId(String b2bOrgId) {
        this.b2bOrgId = b2bOrgId;
    }

    public String getB2bOrgName() {
        return b2bOrgName;
    }

    public void setB2bOrgName(String b2bOrgName) {
        this.b2bOrgName = b2bOrgName;
    }

    public String getB2bUserId() {
        return b2bUserId;
    }

    public void setB2bUserId(String b2bUserId) {
        this.b2bUserId = b2bUserId;
    }

    public String getB2bUserName() {
        return b2bUserName;
    }

    public void setB2bUserName(String b2bUserName) {
        this.b2bUserName = b2bUserName;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getSlaId() {
        return slaId;
    }

    public void setSlaId(String slaId) {
        this.slaId = slaId;
    }

    public String getPriorityId() {
        return priorityId;
    }

    public void setPriorityId(String priorityId) {
        this.priorityId = priorityId;
    }

    public String getPriorityName() {
        return priorityName;
    }

    public void setPriorityName(String priorityName) {
        this.priorityName = priorityName;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public String getTicketSummary() {
        return ticketSummary;
    }

    public void setTicketSummary(String ticketSummary) {
        this.ticketSummary = ticketSummary;
    }

    public String getRaisedBy() {
        return raisedBy;
    }

    public void setRaisedBy(String raisedBy) {
        this.raisedBy = raisedBy;
    }

    public String getTicketDescription() {
        return ticketDescription;
    }

    public void setTicketDescription(String ticketDescription) {
        this.ticketDescription = ticketDescription;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimeTicker() {
        return timeTicker;
    }

    public void setTimeTicker(String timeTicker) {
        this.timeTicker = timeTicker;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getResolutionTime() {
        return resolutionTime;
    }

    public void setResolutionTime(String resolutionTime) {
        this.resolutionTime = resolutionTime;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getImpact() {
        return impact;
    }

    public void setImpact(String impact) {
        this.impact = impact;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAgentReadStatus() {
        return agentReadStatus;
    }

    public void setAgentReadStatus(String agentReadStatus) {
        this.agentReadStatus = agentReadStatus;
    }

    public String getAdminReadStatus() {
        return adminReadStatus;
    }

    public void setAdminReadStatus(String adminReadStatus) {
        this.adminReadStatus = adminReadStatus;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getNameOfComment() {
        return nameOfComment;
    }

    public void setNameOfComment(String nameOfComment) {
        this.nameOfComment = nameOfComment;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public String getUserComments() {
        return userComments;
    }

    public void setUserComments(String userComments) {
        this.userComments = userComments;
    }

    public String getInternalComments() {
        return internalComments;
    }

    public void setInternalComments(String internalComments) {
        this.internalComments = internalComments;
    }

    /**
     * Returns the stored list itself, so adding to it changes this record's comments; it is null
     * until setListComments is called.
     */
    public List<ViewTicketsPOJO> getListComments() {
        return listComments;
    }

    /**
     * Stores the caller's list as it is. For the record to serialize, the list and every record in
     * it must be serializable, as an ArrayList of these records is.
     */
    public void setListComments(List<ViewTicketsPOJO> listComments) {
        this.listComments = listComments;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Any string is accepted, including null or a duplicate of another record's id.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAssignedTickets() {
        return assignedTickets;
    }

    public void setAssignedTickets(String assignedTickets) {
        this.assignedTickets = assignedTickets;
    }
}
