/*
 * Gathers the app's shared string constants: JSON keys for server replies, the server scheme,
 * domain and endpoint paths, local folder and file names, user-facing messages, and ticket state
 * strings. Callers join endpoint paths to HTTP and DOMAIN. CheckSaveLog builds the crash log
 * location from PARENT_DIR, LOG_FOLDER and LOG_FILE_NAME. Two pairs of edit paths hold identical
 * values under different names, as do UNASSIGNED and UN_ASSIGNED.
 */
package com.lanretec.tmadmin.utils;

/**
 * Constant values which is used throughout the application
 */

public class Constants {
    //Tag to Compare in Activity
    public static final String U = "u";
    public static final String A = "a";

    //Parse Tags
    public static final String STATUS = "status";
    public static final String MSG = "msg";
    public static final String USER = "user";
    /**
     * URLs are built as HTTP + DOMAIN + a path below. Every path starts with a slash, so DOMAIN
     * must not end with one. The system properties tms.domain and tms.http override both.
     */
    public static final String DOMAIN = System.getProperty("tms.domain", "helpdesk.example");
    public static final String HTTP = System.getProperty("tms.http", "https://");

    /**
     * These two login paths sit under /TmsAdmin/login, while the service paths below sit under
     * /TmsAdmin/ws.
     */
    public static final String GET_ORGANISATION = "/TmsAdmin/login/check";
    public static final String LOGIN = "/TmsAdmin/login/loginAdminTms";

    //service name
    public static final String GET_DEPARTMENT_TYPES = "/TmsAdmin/ws/configurationsAdmin";
    public static final String SELECT_PRIORITIES = "/TmsAdmin/ws/priorityList";
    public static final String SERVICE_CONTRACT= "/TmsAdmin/ws/slaList";
    public static final String SERVICE_BRANCH= "/TmsAdmin/ws/branchList";
    public static final String SERVICE_PRIORITIES= "/TmsAdmin/ws/contract/slaList";
    public static final String SERVICE_BRANCH_CONTRACT= "/TmsAdmin/ws/contractListByBranch";
    public static final String SERVICE_ORGANISATIONS = "/TmsAdmin/ws/b2bOrgList";
    public static final String MY_TICKET = "/TmsAdmin/ws/adminMyTickets";
    public static final String MY_TICKET_READ = "/TmsAdmin/ws/readAgentTicket";
    public static final String TICKET_POOL_READ = "/TmsAdmin/ws/readAdminTicket";
    public static final String VIEW_TICKET = "/TmsAdmin/ws/adminViewTickets";
    /**
     * The only path here under /TmsUser instead of /TmsAdmin.
     */
    public static final String HISTORY_USER = "/TmsUser/ws/historyComments";
    public static final String HISTORY = "/TmsAdmin/ws/raisedTicketHistoryComments";
    public static final String TICKET_COUNT = "/TmsAdmin/ws/ticketCount";
    /**
     * Both MyFirebaseInstanceIDService and RegisterDeviceService send the token, regId, macId and
     * orgId fields here.
     */
    public static final String DEVICE_REGISTRATION = "/TmsAdmin/ws/mobileFcmRegistration";
    public static final String OPEN_TICKET_USER = "/TmsAdmin/ws/openUserAdminTicket";
    public static final String OPEN_TICKET_iNTERNAL = "/TmsAdmin/ws/openAdminTicket";
    public static final String STATE_BY_ID = "/TmsAdmin/ws/state/byId";

    /**
     * UPDATE_MY_USER_TICKET and UPDATE_MY_INTERNAL_TICKET hold the same paths as
     * MY_TICKET_EDIT_USER and MY_TICKET_EDIT_INTERNAL below. Changing one name of a pair leaves
     * the other on the old path.
     */
    public static final String UPDATE_MY_USER_TICKET = "/TmsAdmin/ws/myEditUser";
    public static final String UPDATE_MY_INTERNAL_TICKET = "/TmsAdmin/ws/myEditInternal";
    public static final String UPDATE_VIEW_USER_TICKET = "/TmsAdmin/ws/viewEditUser";
    public static final String UPDATE_VIEW_INTERNAL_TICKET = "/TmsAdmin/ws/viewEditInternal";

    public static final String OPEN_INTERNAL_TICKET = "/TmsAdmin/ws/openInternalTicket";
    public static final String MY_TICKET_EDIT_INTERNAL = "/TmsAdmin/ws/myEditInternal";
    public static final String MY_TICKET_EDIT_USER = "/TmsAdmin/ws/myEditUser";
    public static final String SELF_ASSIGN = "/TmsAdmin/ws/selfAssignTicket";
    public static final String ASSIGN_TICKET = "/TmsAdmin/ws/assignTicket";
    public static final String GET_ASSIGN_TICKET = "/TmsAdmin/ws/getAssignedUsers";
    public static final String GET_ESCALATE = "/TmsAdmin/ws/getEscalateUsers";
    public static final String GET_TRANSFER = "/TmsAdmin/ws/getTransferUsers";
    public static final String TRANSFER  = "/TmsAdmin/ws/transferTicket";
    public static final String TICKET_SUMMARY = "/TmsAdmin/ws/ticketSummary";

    //End of service
    public static final String PARENT_DIR = "TMS/TmsAgent/";
    public static final String IMAGES_FOLDER="Images";
    public static final String DOC_FOLDER="Doc";
    public static final String LOG_FOLDER="Logs";
    public static final String LOG_FILE_NAME="/CrashLogs";
    public static final String NO_USERS_AVAILABLE = "Users not available.";
    public static final String NO_TICKETS_FOUND= "Tickets not available.";

    public static final String USERNAME_EMPTY = "Username cannot be empty.";
    public static final String USERNAME_INVALID = "Invalid username.";
    public static final String PASSWORD_EMPTY = "Password cannot be empty.";
    public static final String PASSWORD_INVALID = "Invalid password.";
    public static final String LOGOUT_MSG = "Do you really want to logout?";

    public static final String CANCEL_FILE="Do you want to cancel this file?";
    public static final String PLEASE_SELECT_TYPE = "Please select ticket type.";
    public static final String PLEASE_SELECT_DEPT = "Please select department.";
    public static final String TICKET_SUMMARY_EMPTY = "Ticket summary cannot be empty.";
    public static final String TICKET_DESCRIPTION_EMPTY = "Ticket description cannot be empty.";
    public static final String SELECT_TYPE = "*Select Ticket Type";
    public static final String SELECT_DEPT = "*Select Department";
    public static final String PLEASE_SELECT_PRIORITY = "Please select priority.";
    public static final String SELECT_PRIORITY = "*Select Priority";
    public static final String PLEASE_SELECT_IMPACT = "Please select impact.";
    public static final String SELECT_IMPACT = "*Select Impact";


    public static final String IMAGE_PROBLEM="Image processing problem.";
    public static final String LOADING="Loading...";
    public static final String COULD_NOT_ACCESS_FILES="Couldn't access your files because file manager is not installed on this device.";
    public static final String FILE_ALREADY_SELECTED = "File already selected.";
    public static final String INVALID_EMAIL_ID = "Invalid email id.";
    public static final String INVALID_NUMBER = "Invalid phone number.";
    public static final String PLEASE_ENTER_EMAIL = "Please enter Behalf of email-id.";
    public static final String PLEASE_ENTER_NAME = "Please enter Behalf of name.";
    public static final String PLEASE_ENTER_COMMENTS = "Please enter comments.";


    public static final String CHECK_CONNECTION = "Check your internet connection.";

    /**
     * Ticket state strings are lowercase. UN_ASSIGNED, further down, holds the same value as
     * UNASSIGNED.
     */
    public static final String INPROGRESS = "inprogress";
    public static final String CLOSE = "closed";
    public static final String ASSIGNED = "assigned";
    public static final String WFC = "wfc";
    public static final String WFI = "wfi";
    public static final String UNASSIGNED = "unassigned";
    public static final String OPEN = "open";
    public static final String READ_STATUS = "read";
    public static final String UN_READ_STATUS = "unread";

    /**
     * Ends with "to " and its trailing space, so any text appended follows after the space.
     */
    public static final String ASSIGN_MSG = "Do you want to assign ticket to ";
    public static final String SUCCESSFULLY_ASSIGNED = "Successfully assigned.";
    public static final String SUCCESSFULLY_ESCALATED = "Successfully escalated.";
    public static final String SELF_ASSIGN_MSG = "Do you want to assign it to you?";
    public static final String PLEASE_LOGIN = "please login.";

    /**
     * DESCRIPTION and SUMMARY end with a colon and a space, so appended text follows the label
     * directly.
     */
    public static final String DESCRIPTION = "Description : ";
    public static final String SUMMARY = "Summary : ";
    public static final String COLORS_EXCEEDED = "Maximum priorities limit is exceeded. Please contact to admin";
    public static final String NO_ACCESS= "don't have access.";
    public static final String CONTACT_TO_ADMIN= "Contact to admin.";

    public static final String SEND_LOG = "Do you want to send the saved log?";
    public static final String NO_LOGS_AVAILABLE = "No logs available.";
    public static final String UN_ASSIGNED = "unassigned";

    public static final String SUCCESSFULLY_UPDATED = "Successfully updated.";
    public static final String SUCCESSFULLY_SUBMITTED = "Successfully submitted";
    public static final String SUCCESSFULLY_TRANSFERRED = "Successfully transferred.";

    public static final String NO_COMMENTS = "No Comments";


}
