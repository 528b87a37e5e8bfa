package com.norlanex.mobile.android.data;

import com.norlanex.webi.common.Physician;
import com.norlanex.webi.common.PhysicianResponse;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.PracticeResponse;
import com.norlanex.webi.common.Requisition;
import com.norlanex.webi.common.RequisitionResponse;
import com.norlanex.webi.common.RequisitionSummaryResponse;
import com.norlanex.webi.common.SalesStatisticsResponse;
import com.norlanex.webi.common.SharePointDocumentLibary;
import com.norlanex.webi.common.SharePointDocumentLibaryListResponse;
import com.norlanex.webi.common.UserProfile;

import java.io.Serializable;

/**
 * Holds session-based state data. Consolidates the instance field data of the
 * session in one object.
 */
public class Session implements Serializable {

	/**
	 * None of the fields are transient. Every field type, including ldapPassword, must itself be
	 * serializable for the session to be written out.
	 */
	private static final long serialVersionUID = 1L;

	/** The user profile. */
	private UserProfile userProfile;

	/** The location of the user. */
	private UserLocation userLocation;

	/** The practice response. */
	private PracticeResponse practiceResponse;

	/** The practice. */
	private Practice practice;

	/** The physician response. */
	private PhysicianResponse physicianResponse;

	/** The physician. */
	private Physician physician;

	/** The requisition summary response. */
	private RequisitionSummaryResponse reqSummaryResponse;

	/** The requisition. */
	private Requisition requisition;

	/** The video list. */
	private VideoList videoList;

	/** The sales statistics. */
	private SalesStatisticsResponse salesStatistics;

	/** Cached version of most recent requisition list. */
	private RequisitionResponse requisitionResponse;

	/** Cached version of most recently fetched document list. */
	private DocumentListResponse documentListResponse;

	/**
	 * Keeps last state of the shared point document library listing.
	 * 
	 * @see SharePointDocumentLibaryListResponse
	 */
	private SharePointDocumentLibaryListResponse sharePointDocumentLibaryListResponse;

	/** The current document directory being browsed. */
	private String currentDocDir = "*|"; // Virtual root when initialized...

	/** Reference to the currently selected SharePoint Document Library. */
	private SharePointDocumentLibary currentSharePointLibary;

	/** Password of user for LDAP authentication. */
	private byte[] ldapPassword;

	/**
	 * Accessor for the account name.
	 * 
	 * @return the account name.
	 */
	public String getAccountName() {
		// Returns null when no user profile has been set.
		if (getUserProfile() == null) {
			return null;
		} else {
			return getUserProfile().getAccountName();
		}
	}

	/**
	 * Accessor for Role-ID from the associated user profile.
	 * 
	 * @return the userProfile's roleId.
	 * @see UserProfile
	 */
	public String getRolId() {
		// Returns null when no user profile has been set.
		if (getUserProfile() == null) {
			return null;
		} else {
			return getUserProfile().getRolId();
		}
	}

	/**
	 * @return the userProfile
	 */
	public UserProfile getUserProfile() {
		return userProfile;
	}

	/**
	 * @param userProfile
	 *            the userProfile to set
	 */
	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	/**
	 * Accessor.
	 * 
	 * @return the user's location.
	 */
	public UserLocation getUserLocation() {
		return userLocation;
	}

	/**
	 * Mutator for userLocation. Preserve the user's location.
	 * 
	 * @param userLocation
	 *            the location to set..
	 */
	public void setUserLocation(UserLocation userLocation) {
		this.userLocation = userLocation;
	}

	/**
	 * Accessor for practice response.
	 * 
	 * @return the response
	 */
	public PracticeResponse getPracticeResponse() {
		return practiceResponse;
	}

	/**
	 * Mutator for practiceResponse.
	 * 
	 * @param practiceResponse
	 *            the response to set
	 */
	public void setPracticeResponse(PracticeResponse practiceResponse) {
		this.practiceResponse = practiceResponse;
	}

	/**
	 * Accessor for practice.
	 * 
	 * @return the practice
	 */
	public Practice getPractice() {
		return practice;
	}

	/**
	 * Mutator for practice.
	 * 
	 * @param practice
	 *            the practice to set
	 */
	public void setPractice(Practice practice) {
		this.practice = practice;
	}

	/**
	 * Accessor for physicianResponse.
	 * 
	 * @return the physicianResponse
	 */
	public PhysicianResponse getPhysicianResponse() {
		return physicianResponse;
	}

	/**
	 * Mutator for physicianResponse.
	 * 
	 * @param physicianResponse
	 *            the response to set
	 */
	public void setPhysicianResponse(PhysicianResponse physicianResponse) {
		this.physicianResponse = physicianResponse;
	}

	/**
	 * Accessor for physician.
	 * 
	 * @return the physician
	 */
	public Physician getPhysician() {
		return physician;
	}

	/**
	 * Mutator for physician.
	 * 
	 * @param physician
	 *            the physician to set
	 */
	public void setPhysician(Physician physician) {
		this.physician = physician;
	}

	/**
	 * Accessor for reqSummaryResponse.
	 * 
	 * @return the Requisition Summary Response.
	 */
	public RequisitionSummaryResponse getReqSummaryResponse() {
		return reqSummaryResponse;
	}

	/**
	 * Mutator for reqSummaryResponse field.
	 * 
	 * @param reqSummaryResponse
	 *            the object to set
	 */
	public void setReqSummaryResponse(RequisitionSummaryResponse reqSummaryResponse) {
		this.reqSummaryResponse = reqSummaryResponse;
	}

	/**
	 * Accessor for requisition.
	 * 
	 * @return the requisition
	 */
	public Requisition getRequisition() {
		return requisition;
	}

	/**
	 * Mutator for requisition.
	 * 
	 * @param requisition
	 *            the requisition to set
	 */
	public void setRequisition(Requisition requisition) {
		this.requisition = requisition;
	}

	/**
	 * @return the video list
	 */
	public VideoList getVideoList() {
		return videoList;
	}

	public void setVideoList(VideoList videoList) {
		this.videoList = videoList;
	}

	public SalesStatisticsResponse getSalesStatistics() {
		return salesStatistics;
	}

	public void setSalesStatistics(SalesStatisticsResponse salesStatistics) {
		this.salesStatistics = salesStatistics;
	}

	/**
	 * Accessor for requisitionResponse, the cached list of requisitions.
	 * 
	 * @return the requisitionResponse
	 */
	public RequisitionResponse getRequisitionResponse() {
		return requisitionResponse;
	}

	/**
	 * @param requisitionResponse
	 *            the requisitionResponse to set
	 */
	public void setRequisitionResponse(RequisitionResponse requisitionResponse) {
		this.requisitionResponse = requisitionResponse;
	}

	/**
	 * See {@link #documentListResponse}.
	 * 
	 * @param documentListResponse
	 *            the documentlist to set
	 */
	public void setDocumentList(DocumentListResponse documentListResponse) {
		this.documentListResponse = documentListResponse;
	}

	/**
	 * See {@link #documentListResponse}.
	 * 
	 * @return the documentlist
	 */
	public DocumentListResponse getDocumentList() {
		return documentListResponse;
	}

	/**
	 * See {@link #sharePointDocumentLibaryListResponse}.
	 * 
	 * @param libaries
	 *            the SharePoint Document Libary response to set
	 */
	public void setSharePointDocumentLibaryList(SharePointDocumentLibaryListResponse libaries) {
		this.sharePointDocumentLibaryListResponse = libaries;
	}

	/**
	 * See {@link #sharePointDocumentLibaryListResponse}.
	 * 
	 * @return the SharePoint Document Libary response
	 */
	public SharePointDocumentLibaryListResponse getSharePointDocumentLibaryList() {
		return this.sharePointDocumentLibaryListResponse;
	}

	/**
	 * Sets the current document directory.
	 * 
	 * @param currentDir
	 *            the directory to set
	 */
	public void setCurrentDocumentDirectory(String currentDir) {
		// The value is stored as given. It should follow the "*|"-rooted, '|'-terminated form that
		// updateCurrentDocumentDirectory depends on.
		this.currentDocDir = currentDir;
	}

	/**
	 * Moves the current document directory: ".." goes up one level unless at
	 * the virtual root, anything else is appended with '|' as separator.
	 */
	public void updateCurrentDocumentDirectory(String dir) {
		// Forward and back slashes both become '|', so "Reports/" and "Reports\" append the same
		// way.
		String dirName = dir.replace('/', '|').replace('\\', '|');
		// At the virtual root "*|", ".." takes the else branch and is appended like any other
		// name.
		if ("..".equals(dirName) && !"*|".equals(currentDocDir)) {
			// This relies on the path ending in '|'. "*|Docs|Reports|" first loses its trailing
			// '|' to become "*|Docs|Reports", and the next line cuts after the previous '|' to
			// give "*|Docs|".
			currentDocDir = currentDocDir.substring(0, (currentDocDir.length() - 1));
			currentDocDir = currentDocDir.substring(0, currentDocDir.lastIndexOf("|") + 1);
		} else {
			// No separator is added here, so dir must end in '|', '/' or '\' to keep the form.
			// "*|Docs|" plus "Reports/" gives "*|Docs|Reports|".
			currentDocDir += dirName;
		}
	}

	/**
	 * Gets the current document directory.
	 */
	public String getCurrentDocumentDirectory() {
		return currentDocDir;
	}

	/**
	 * See {@link #currentSharePointLibary}.
	 */
	public SharePointDocumentLibary getCurrentSharePointLibary() {
		return currentSharePointLibary;
	}

	/**
	 * See {@link #currentSharePointLibary}.
	 */
	public void setCurrentSharePointLibary(SharePointDocumentLibary currentSharePointLibary) {
		this.currentSharePointLibary = currentSharePointLibary;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes made by the caller show up in the
	 * session.
	 */
	public byte[] getLdapPassword() {
		return ldapPassword;
	}

	/**
	 * Keeps a reference to the caller's array rather than copying it.
	 */
	public void setLdapPassword(byte[] ldapPassword) {
		this.ldapPassword = ldapPassword;
	}

}
