package com.lanretec.tmadmin.verticle.dashboard;

/**
 * A B2B organisation, from b2bOrgId and b2bOrgName of the organisation list.
 */
public class OrganisationPOJO {

    private String orgId;
    private String orgName;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
