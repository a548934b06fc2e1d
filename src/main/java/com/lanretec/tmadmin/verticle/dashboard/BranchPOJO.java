package com.lanretec.tmadmin.verticle.dashboard;

/**
 * A branch of a B2B organisation, from one "id|name|code" entry of the branch list.
 */
public class BranchPOJO {

    private String id;
    private String name;
    private String code;

    public BranchPOJO(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
