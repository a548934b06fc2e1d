/*
 * Turns JSON text from ticket, agent, organisation and branch responses into lists of
 * ViewTicketsPOJO, OrganisationPOJO and BranchPOJO objects. Every method is static and shares no
 * state, and each one parses its own message string. viewTickets hands each ticket object to
 * populateViewTicketJson, which fills the fields, puts "N/A" in place of keys that are absent or
 * null, and reads at most two embedded comments. Parse errors are thrown as JSONException, except
 * inside the embedded-comment parsing and in populateBranch, where they are caught and printed.
 */
package com.lanretec.tmadmin.verticle.dashboard;

import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.verticle.viewtickets.tabs.ViewTicketsPOJO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopulateJSON {
	
	/**
	 * Reads the top-level "comments" array into one POJO per entry, keeping the array order.
	 * "comment" and "name" must be present or getString throws. A missing or null "updatedTime" or
	 * "state" becomes "N/A".
	 */
	public static ArrayList<ViewTicketsPOJO> populateHistoryJson(String message ) throws JSONException {
		ArrayList<ViewTicketsPOJO> listHistory = new ArrayList<ViewTicketsPOJO>();
		JSONObject historyObject = new JSONObject(message);
		JSONArray array = historyObject.getJSONArray("comments");
		for(int j = 0; j < array.length(); j++) {
			JSONObject commentsObject = array.getJSONObject(j);
    		ViewTicketsPOJO pack = new ViewTicketsPOJO();
    		pack.setComment(commentsObject.getString("comment"));
    		pack.setNameOfComment(commentsObject.getString("name"));
    		if(!commentsObject.isNull("updatedTime")) {
    			pack.setCommentDate(commentsObject.getString("updatedTime"));
    		}
    		else {
    			pack.setCommentDate("N/A");
    		}
    		if(!commentsObject.isNull("state")) {
    			pack.setState(commentsObject.getString("state"));
    		}
    		else {
    			pack.setState("N/A");
    		}
    		listHistory.add(pack);
		}
		return listHistory;
	}
	
	/**
	 * Both "userTickets" and "internalTickets" must exist or getJSONArray throws. The result holds
	 * every user ticket first, then every internal ticket, each tagged with Constants.U or
	 * Constants.A respectively.
	 */
	public static ArrayList<ViewTicketsPOJO> viewTickets(String message, String userId) throws JSONException {
		
		ArrayList<ViewTicketsPOJO> list = new ArrayList<ViewTicketsPOJO>();
		 JSONObject viewTicketsObject = new JSONObject(message);
		 JSONArray userTicketArray = viewTicketsObject.getJSONArray("userTickets");
		 JSONArray internalTicketArray = viewTicketsObject.getJSONArray("internalTickets");
    	 String userTicket = Constants.U;
    	 String internalTicket = Constants.A;
         for (int i = 0; i < userTicketArray.length(); i++) {
        	 JSONObject jsonObject = userTicketArray.getJSONObject(i);
    		 // The userId argument is passed through but is not read inside
    		 // populateViewTicketJson.
    		 ViewTicketsPOJO viewTicketPOJO = populateViewTicketJson(jsonObject, userTicket, userId);
    		 list.add(viewTicketPOJO);
    	 }
         for (int i = 0; i < internalTicketArray.length(); i++) {
        	 JSONObject jsonObject = internalTicketArray.getJSONObject(i);
    		ViewTicketsPOJO viewTicketPOJO = populateViewTicketJson(jsonObject, internalTicket, userId);
    		list.add(viewTicketPOJO);
    	 }
         return list;
	}

	/**
	 * If "id" is absent or null, the POJO comes back with no field set, and it is still added to
	 * the caller's list. Otherwise every field is filled. isNull is true both for a missing key
	 * and for a JSON null, so either case takes the "N/A" branch.
	 */
	private static ViewTicketsPOJO populateViewTicketJson(JSONObject jsonObject, String ticketType, String userId) throws JSONException {
		ViewTicketsPOJO pack = new ViewTicketsPOJO();
		
		if(!jsonObject.isNull("id")) {
			pack.setTicketId(jsonObject.getString("id"));
			pack.setIndicator(ticketType);
			if(!jsonObject.isNull("orgId")) {
				pack.setOrgId(jsonObject.getString("orgId"));
			}
			else {
				pack.setOrgId("N/A");
			}
			if(!jsonObject.isNull("b2BOrgId")) {
				pack.setB2bOrgId(jsonObject.getString("b2BOrgId"));
			}
			else {
				pack.setB2bOrgId("N/A");
			}
			if(!jsonObject.isNull("b2bOrgName")) {
				pack.setB2bOrgName(jsonObject.getString("b2bOrgName"));
			}
			else {
				pack.setB2bOrgName("N/A");
			}
			if(!jsonObject.isNull("b2BUserId")) {
				pack.setB2bUserId(jsonObject.getString("b2BUserId"));
			}
			else {
				pack.setB2bUserId("N/A");
			}
			if(!jsonObject.isNull("userNameB2B")) {
				pack.setB2bUserName(jsonObject.getString("userNameB2B"));
			}
			else {
				pack.setB2bUserName("N/A");
			}
			if(!jsonObject.isNull("contractId")) {
				pack.setContractId(jsonObject.getString("contractId"));
			}
			else {
				pack.setContractId("N/A");
			}
			if(!jsonObject.isNull("contractNumber")) {
				pack.setContractName(jsonObject.getString("contractNumber"));
			}
			else {
				pack.setContractName("N/A");
			}
			if(!jsonObject.isNull("b2bBranch")) {
				pack.setBranchId(jsonObject.getString("b2bBranch"));
			}
			else {
				// The branch id defaults to "0" rather than "N/A", unlike the other fields.
				pack.setBranchId("0");
			}
			if(!jsonObject.isNull("b2bBranchName")) {
				pack.setBranchName(jsonObject.getString("b2bBranchName"));
			}
			else {
				pack.setBranchName("N/A");
			}
			if(!jsonObject.isNull("slaId")) {
				pack.setSlaId(jsonObject.getString("slaId"));
			}
			else {
				pack.setSlaId("N/A");
			}if(!jsonObject.isNull("priorityId")) {
				pack.setPriorityId(jsonObject.getString("priorityId"));
			}
			else {
				pack.setPriorityId("N/A");
			}
			if(!jsonObject.isNull("priorityName")) {
				pack.setPriorityName(jsonObject.getString("priorityName"));
			}
			else {
				pack.setPriorityName("N/A");
			}
			if(!jsonObject.isNull("ticketNumber")) {
				pack.setTicketNumber(jsonObject.getString("ticketNumber"));
			}
			else {
				pack.setTicketNumber("N/A");
			}
			if(!jsonObject.isNull("ticketSummary")) {
				pack.setTicketSummary(jsonObject.getString("ticketSummary"));
			}
			else {
				pack.setTicketSummary("N/A");
			}
			if(!jsonObject.isNull("username")) {
				pack.setRaisedBy(jsonObject.getString("username"));
			}
			else {
				pack.setRaisedBy("N/A");
			}
			if(!jsonObject.isNull("ticketDescription")) {
				pack.setTicketDescription(jsonObject.getString("ticketDescription"));
			}
			else {
				pack.setTicketDescription("N/A");
			}
			if(!jsonObject.isNull("dateCreated")) {
				pack.setDate(jsonObject.getString("dateCreated"));
			}
			else {
				pack.setDate("N/A");
			}
			if(!jsonObject.isNull("age")) {
				pack.setTimeTicker(jsonObject.getString("age"));
			}
			else {
				pack.setTimeTicker("N/A");
			}
			if(!jsonObject.isNull("userAssigned")) {
				pack.setAssignedTo(jsonObject.getString("userAssigned"));
			}
			else {
				pack.setAssignedTo("N/A");
			}
			if(!jsonObject.isNull("resolutionTime")) {
				// An empty string is treated like a missing value here. For example,
				// "resolutionTime": "" yields "N/A".
				if(!jsonObject.getString("resolutionTime").equals("")) {
					pack.setResolutionTime(jsonObject.getString("resolutionTime"));
				}
				else {
					pack.setResolutionTime("N/A");
				}
			}
			else {
				pack.setResolutionTime("N/A");
			}
			if(!jsonObject.isNull("stateId")) {
				// An empty "stateId" likewise becomes "N/A".
				if(!jsonObject.getString("stateId").equals("")) {
					pack.setStateId(jsonObject.getString("stateId"));
				}
				else {
					pack.setStateId("N/A");
				}
			}
			else {
				pack.setStateId("N/A");
			}
			if(!jsonObject.isNull("deptName")) {
				pack.setDepartment(jsonObject.getString("deptName"));
			}
			else {
				pack.setDepartment("N/A");
			}
			if(!jsonObject.isNull("ticketTypename")) {
				pack.setTicketType(jsonObject.getString("ticketTypename"));
			}
			else {
				pack.setTicketType("N/A");
			}
			if(!jsonObject.isNull("priorityName")) {
				pack.setPriority(jsonObject.getString("priorityName"));
			}
			else {
				pack.setPriority("N/A");
			}
			if(!jsonObject.isNull("impactName")) {
				pack.setImpact(jsonObject.getString("impactName"));
			}
			else {
				pack.setImpact("N/A");
			}
			if(!jsonObject.isNull("status")) {
					pack.setStatus(jsonObject.getString("status"));
			}
			else {
				pack.setStatus("N/A");
			}
			if(!jsonObject.isNull("state")) {
				pack.setState(jsonObject.getString("state"));
			}
			else {
				pack.setState("N/A");
			}
			if(!jsonObject.isNull("agentReadStatus")) {
				pack.setAgentReadStatus(jsonObject.getString("agentReadStatus"));
		}
		else {
			pack.setAgentReadStatus("N/A");
		}
			if(!jsonObject.isNull("adminReadStatus")) {
				pack.setAdminReadStatus(jsonObject.getString("adminReadStatus"));
		}
		else {
			pack.setAdminReadStatus("N/A");
		}
			// The comment list is set on the POJO in every path once "id" is present. It may be
			// empty, or it may hold only the entries added before a parse failure.
			List<ViewTicketsPOJO> listComments = new ArrayList<ViewTicketsPOJO>();
			ViewTicketsPOJO tempPack = new ViewTicketsPOJO();
			// "comment" holds a JSON array encoded as text and is parsed separately below.
			// getString throws if the key is missing, and that exception is not caught by the
			// inner try.
			String comment = jsonObject.getString("comment");
			// The literal text "null" skips parsing and leaves the comment list empty.
			if(!comment.equals("null")) {
			try {
				JSONArray array = new JSONArray(comment);
				if(array.length() != 0) {
					// only the first two comments are read
					JSONObject commentObject = array.getJSONObject(0);
					// An empty object at index 0 adds nothing, but index 1 is still checked.
					if(commentObject.length() > 0)
					{
						tempPack.setComment(commentObject.getString("comment"));
						tempPack.setNameOfComment(commentObject.getString("name"));
						if(!commentObject.isNull("updatedTime")) {
							tempPack.setCommentDate(commentObject.getString("updatedTime"));
						}
						else {
							tempPack.setCommentDate("N/A");
						}
						if(!commentObject.isNull("state")) {
							tempPack.setState(commentObject.getString("state"));
						}
						else {
							tempPack.setState("N/A");
						}
						listComments.add(tempPack);
					}
					// A ticket with one comment has no second object.
					commentObject = array.optJSONObject(1);
					if(commentObject != null && commentObject.length() > 0)
					{
						ViewTicketsPOJO tempPack1 = new ViewTicketsPOJO();
						// As with the first comment, a missing "comment" or "name" throws. The
						// catch below then handles it, and the first comment stays in the list.
						tempPack1.setComment(commentObject.getString("comment"));
						tempPack1.setNameOfComment(commentObject.getString("name"));
						if(!commentObject.isNull("updatedTime")) {
							tempPack1.setCommentDate(commentObject.getString("updatedTime"));
						}
						else {
							tempPack1.setCommentDate("N/A");
						}
						if(!commentObject.isNull("state")) {
							tempPack1.setState(commentObject.getString("state"));
						}
						else {
							tempPack1.setState("N/A");
						}
						listComments.add(tempPack1);
					}
				}
				else {
					// The user and internal comment strings are set to "" only on the empty,
					// failed and "null" paths. A successful parse leaves them unset.
					pack.setUserComments("");
					pack.setInternalComments("");
				}
			}
			catch(Exception e) {
				// Any failure to parse the embedded array is logged and swallowed, so one bad
				// ticket does not abort the whole list.
				e.printStackTrace();
				pack.setUserComments("");
			
			pack.setInternalComments("");
			}
		}
			else {
				pack.setUserComments("");
				pack.setInternalComments("");
			}
			pack.setListComments(listComments);
		}
		return  pack;
	}

	/**
	 * Parses a top-level JSON array of agents. Entries with a missing or null "username" are
	 * skipped. The count, priority and impact default to "N/A".
	 */
	public static ArrayList<ViewTicketsPOJO> assignTicket(String message) throws JSONException {
		ArrayList<ViewTicketsPOJO> list = new ArrayList<ViewTicketsPOJO>();
		JSONArray agentArray = new JSONArray(message);
		for(int i =0; i < agentArray.length(); i++) {
			ViewTicketsPOJO pack = new ViewTicketsPOJO();
			JSONObject jsonObject = agentArray.getJSONObject(i);
			if(!jsonObject.isNull("username")) {
				pack.setUserId(jsonObject.getString("username"));
				if(!jsonObject.isNull("assignedTickets")) {
					pack.setAssignedTickets(jsonObject.getString("assignedTickets"));
				}
				else {
					pack.setAssignedTickets("N/A");
				}
				if(!jsonObject.isNull("priority")) {
					pack.setPriority(jsonObject.getString("priority"));
				}
				else {
					pack.setPriority("N/A");
				}
				if(!jsonObject.isNull("impact")) {
					pack.setImpact(jsonObject.getString("impact"));
				}
				else {
					pack.setImpact("N/A");
				}
				list.add(pack);
			}
		}
		return list;
	}

	/**
	 * Keeps only entries that have both "b2bOrgId" and "b2bOrgName". An entry missing either one
	 * is dropped silently.
	 */
	public static ArrayList<OrganisationPOJO> populateOrganisation(String message) throws JSONException {
		ArrayList<OrganisationPOJO> listOrganisation = new ArrayList<OrganisationPOJO>();
		JSONArray organisationArray = new JSONArray(message);
		for(int k =0; k < organisationArray.length(); k++) {
			JSONObject jsonObject = organisationArray.getJSONObject(k);
			if(!jsonObject.isNull("b2bOrgId") && !jsonObject.isNull("b2bOrgName") ) {
			OrganisationPOJO organisationPOJO = new OrganisationPOJO();
			organisationPOJO.setOrgId(jsonObject.getString("b2bOrgId"));
			organisationPOJO.setOrgName(jsonObject.getString("b2bOrgName"));
			listOrganisation.add(organisationPOJO);
			}
		}
		return listOrganisation;
	}

	/**
	 * Every exception is caught, so this method never throws. On failure it returns whatever
	 * branches were parsed before the error.
	 */
	public static ArrayList<BranchPOJO> populateBranch(String message) {
		ArrayList<BranchPOJO> listBranch = new ArrayList<BranchPOJO>();
		String branchId = null;
		String branchName = null;
		String branchCode = null;
		JSONObject branchObj = null;
		BranchPOJO branchPOJO = null;
		String branchArr[] ;
		String branchDet[];
		try {
			branchObj = new JSONObject(message);
			// entries are comma separated, each one "id|name|code"
			branchArr = branchObj.getString("branches").split(",");
			for(String str : branchArr) {
				// The pipe is escaped because split takes a regular expression. Parts after the
				// third are ignored. An entry with fewer than three parts throws
				// ArrayIndexOutOfBoundsException, and that stops the loop.
				branchDet = str.split("\\|");
				branchId = branchDet[0];
				branchName = branchDet[1];
				branchCode = branchDet[2];
				branchPOJO = new BranchPOJO(branchId, branchName, branchCode);
				listBranch.add(branchPOJO);
			}
		} catch (Exception e) {
			// Only the stack trace is printed. The caller cannot tell a partial list from a
			// complete one.
			e.printStackTrace();
		}
		return listBranch;
		
	}
	
}
