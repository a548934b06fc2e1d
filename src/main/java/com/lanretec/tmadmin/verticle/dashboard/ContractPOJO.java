package com.lanretec.tmadmin.verticle.dashboard;

/**
 * Holds either a contract (id and name) or a priority entry of a contract's SLA list (priority
 * id and name with its SLA id).
 */
public class ContractPOJO {

    private String contractId;
    private String contractName;
    private String priorityId;
    private String priorityName;
    private String slaId;

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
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

    public void setSlaId(String slaId) {
        this.slaId = slaId;
    }
}
