package com.norlanex.webi.common;

import java.io.Serializable;

/**
 * Transfer object that identifies the individual requisition
 */
public class Requisition implements Serializable {
	
	/**
	 * All fields are strings, booleans or an int. With a fixed UID, adding a field keeps old
	 * serialized streams readable, and the new field takes its default of null, false or 0.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ROL ID for this requisition
	 */
	private String rolId;
	
	/**
	 * Requisition number for this requisition
	 */
	private String requisitionNumber;
	
	/**
	 * Product identifier
	 */
	private String product;
	
	/**
	 * Nodal status for this requisition
	 */
	private String nodalStatus;
	
	/**
	 * Patient's initials
	 */
	private String patientInitials;
	
	/**
	 * Anticipated shipping date
	 */
	private String estimatedShippingDate;

	/**
	 * Status Line
	 */
	private String statusLine;
	
	/**
	 * Date requisition was received
	 */
	private String requisitionReceivedDate;
	
	/**
	 * Date sample was received
	 */
	private String specimenReceivedDate;
	
	/**
	 * True if the requisition is on hold, false otherwise
	 */
	private boolean onHold;
	
	/**
	 * Time that this requisition became on hold
	 */
	private String onHoldTime;
	
	/**
	 * BI status for this requisition
	 */
	private String biStatus;
	
	/**
	 * Dates in this class are plain strings, with no parsing or format check.
	 */
	private String reportDate;
	
	private String caseSubject;
	
	private String pasUrl;
	
	/**
	 * Incident description for this requisition
	 */
	private String incidentDescription;
	
	/**
	 * Practice and physician are held as ids and names only, not as references to other objects.
	 */
	private String reportSource;
	private String practiceId;
	private String physicianId;
	private String physicianSalutaion;
	private String physicianFirstName;
	private String physicianLastName;
	private String rsCategory;
	private String subjectDescription;
	private String incidentStage;
	private String submissionTypeDescription;
	private String specimenRetrievalOption;
	private String study;
	private String multiplePrimaries;
	private String clinicalStage;
	private String t4;
	private String mSIMMR;
	private String practiceName;
	/**
	 * False unless setFiltered(true) is called. Nothing else in this class changes it.
	 */
	private boolean filtered;
	
	private String labState;
	private String labStateEntryDate;
	/**
	 * Defaults to 0 when never set.
	 */
	private int failureID;
	private String failureMessage;
	private String submittedGleasonScore;
	private String NCCNRiskCategory;
	
	private String pathologyName;
	private String pathologyAddress;
	private String pathologyPhone;
	
	/**
	 * Public no-argument constructor.
	 */
	public Requisition() { }
	
	/**
	 * Returns the ROL ID for this requisition
	 * 
	 * @return rolId
	 */
	public String getRolId() {
		return rolId;
	}

	/**
	 * Sets the ROL ID for this requisition
	 *
	 * @param rolId
	 */
	public void setRolId(String rolId) {
		this.rolId = rolId;
	}

	/**
	 * Returns the requisition number for this requisition
	 * 
	 * @return requisitionNumber
	 */
	public String getRequisitionNumber() {
		return requisitionNumber;
	}

	/**
	 * Sets the requisition number for this requisition
	 *
	 * @param requisitionNumber
	 */
	public void setRequisitionNumber(String requisitionNumber) {
		this.requisitionNumber = requisitionNumber;
	}
	
	/**
	 * Returns the product identifier
	 * 
	 * @return product
	 */
	public String getProduct() {
		return product;
	}

	/**
	 * Sets the product identifier
	 *
	 * @param product
	 */
	public void setProduct(String product) {
		this.product = product;
	}
	
	/**
	 * Returns the nodal status for this requisition
	 * 
	 * @return nodalStatus
	 */
	public String getNodalStatus() {
		return nodalStatus;
	}

	/**
	 * Sets the nodal status for this requisition
	 *
	 * @param nodalStatus
	 */
	public void setNodalStatus(String nodalStatus) {
		this.nodalStatus = nodalStatus;
	}
	
	/**
	 * Returns the patient's initials
	 * 
	 * @return patientInitials
	 */
	public String getPatientInitials() {
		return patientInitials;
	}

	/**
	 * Sets the patient's initials
	 *
	 * @param patientInitials
	 */
	public void setPatientInitials(String patientInitials) {
		this.patientInitials = patientInitials;
	}
	
	/**
	 * Returns the anticipated shipping date
	 * 
	 * @return estimatedShippingDate
	 */
	public String getEstimatedShippingDate() {
		return estimatedShippingDate;
	}

	/**
	 * Sets the anticipated shipping date
	 *
	 * @param estimatedShippingDate
	 */
	public void setEstimatedShippingDate(String estimatedShippingDate) {
		this.estimatedShippingDate = estimatedShippingDate;
	}	
	
	/**
	 * @return the statusLine
	 */
	public String getStatusLine() {
		return statusLine;
	}

	/**
	 * @param statusLine the statusLine to set
	 */
	public void setStatusLine(String statusLine) {
		this.statusLine = statusLine;
	}
	
	/**
	 * Returns the date the requisition was received
	 * 
	 * @return requisitionReceivedDate
	 */
	public String getRequisitionReceivedDate() {
		return requisitionReceivedDate;
	}

	/**
	 * Sets the date the requisition was received
	 *
	 * @param requisitionReceived
	 */
	public void setRequisitionReceivedDate(String requisitionReceived) {
		this.requisitionReceivedDate = requisitionReceived;
	}

	/**
	 * Returns the date the sample was received
	 * 
	 * @return specimenReceivedDate
	 */
	public String getSpecimenReceivedDate() {
		return specimenReceivedDate;
	}

	/**
	 * Sets the date the sample was received
	 *
	 * @param specimenReceived
	 */
	public void setSpecimenReceivedDate(String specimenReceived) {
		this.specimenReceivedDate = specimenReceived;
	}	
	
	/**
	 * Returns whether the requisition is currently on hold
	 * 
	 * @return onHold
	 */
	public boolean isOnHold() {
		// The flag is independent of onHoldTime. Nothing here keeps the flag and the time in step.
		return onHold;
	}

	/**
	 * Sets whether the requisition is currently on hold
	 *
	 * @param onHold
	 */
	public void setOnHold(boolean onHold) {
		this.onHold = onHold;
	}
	
	/**
	 * @return the onHoldTime
	 */
	public String getOnHoldTime() {
		return onHoldTime;
	}

	/**
	 * @param onHoldTime the onHoldTime to set
	 */
	public void setOnHoldTime(String onHoldTime) {
		this.onHoldTime = onHoldTime;
	}

	/**
	 * @return biStatus
	 */
	public String getBiStatus() {
		return biStatus;
	}

	/**
	 * @param biStatus
	 */
	public void setBiStatus(String biStatus) {
		this.biStatus = biStatus;
	}
	
	/**
	 * @return reportDate
	 */
	public String getReportDate() {
		return reportDate;
	}

	/**
	 * @param reportDate
	 */
	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}
	
	/**
	 * @return caseSubject
	 */
	public String getCaseSubject() {
		return caseSubject;
	}

	/**
	 * @param caseSubject
	 */
	public void setCaseSubject(String caseSubject) {
		this.caseSubject = caseSubject;
	}

	/**
	 * @return pasUrl
	 */
	public String getPasUrl() {
		return pasUrl;
	}

	/**
	 * @param pasUrl
	 */
	public void setPasUrl(String pasUrl) {
		this.pasUrl = pasUrl;
	}
	
	/**
	 * @return incidentDescription
	 */
	public String getIncidentDescription() {
		return incidentDescription;
	}

	/**
	 * @param incidentDescription
	 */
	public void setIncidentDescription(String incidentDescription) {
		this.incidentDescription = incidentDescription;
	}
	
	/**
	 * @return the reportSource
	 */
	public String getReportSource() {
		return reportSource;
	}

	/**
	 * @param reportSource the reportSource to set
	 */
	public void setReportSource(String reportSource) {
		this.reportSource = reportSource;
	}

	/**
	 * @return the practiceId
	 */
	public String getPracticeId() {
		return practiceId;
	}

	/**
	 * @param practiceId the practiceId to set
	 */
	public void setPracticeId(String practiceId) {
		this.practiceId = practiceId;
	}


	/**
	 * @return the physicianId
	 */
	public String getPhysicianId() {
		return physicianId;
	}

	/**
	 * @param physicianId the physicianId to set
	 */
	public void setPhysicianId(String physicianId) {
		this.physicianId = physicianId;
	}

	/**
	 * @return the physicianSalutaion
	 */
	public String getPhysicianSalutaion() {
		return physicianSalutaion;
	}

	/**
	 * @param physicianSalutaion the physicianSalutaion to set
	 */
	public void setPhysicianSalutaion(String physicianSalutaion) {
		this.physicianSalutaion = physicianSalutaion;
	}

	/**
	 * @return the physicianFirstName
	 */
	public String getPhysicianFirstName() {
		return physicianFirstName;
	}

	/**
	 * @param physicianFirstName the physicianFirstName to set
	 */
	public void setPhysicianFirstName(String physicianFirstName) {
		this.physicianFirstName = physicianFirstName;
	}

	/**
	 * @return the physicianLastName
	 */
	public String getPhysicianLastName() {
		return physicianLastName;
	}

	/**
	 * @param physicianLastName the physicianLastName to set
	 */
	public void setPhysicianLastName(String physicianLastName) {
		this.physicianLastName = physicianLastName;
	}

	/**
	 * @return the rsCategory
	 */
	public String getRsCategory() {
		return rsCategory;
	}

	/**
	 * @param rsCategory the rsCategory to set
	 */
	public void setRsCategory(String rsCategory) {
		this.rsCategory = rsCategory;
	}

	/**
	 * @param subjectDescription the subjectDescription to set
	 */
	public void setSubjectDescription(String subjectDescription) {
		this.subjectDescription = subjectDescription;
	}

	/**
	 * @return the subjectDescription
	 */
	public String getSubjectDescription() {
		return subjectDescription;
	}

	/**
	 * @param incidentStage the incidentStage to set
	 */
	public void setIncidentStage(String incidentStage) {
		this.incidentStage = incidentStage;
	}

	/**
	 * @return the incidentStage
	 */
	public String getIncidentStage() {
		return incidentStage;
	}

	/**
	 * @return the submissionTypeDescription
	 */
	public String getSubmissionTypeDescription() {
		return submissionTypeDescription;
	}

	/**
	 * @param submissionTypeDescription the submissionTypeDescription to set
	 */
	public void setSubmissionTypeDescription(String submissionTypeDescription) {
		this.submissionTypeDescription = submissionTypeDescription;
	}

	/**
	 * @return the specimenRetrievalOption
	 */
	public String getSpecimenRetrievalOption() {
		return specimenRetrievalOption;
	}

	/**
	 * @param specimenRetrievalOption the specimenRetrievalOption to set
	 */
	public void setSpecimenRetrievalOption(String specimenRetrievalOption) {
		this.specimenRetrievalOption = specimenRetrievalOption;
	}

	/**
	 * @return the study
	 */
	public String getStudy() {
		return study;
	}

	/**
	 * @param study the study to set
	 */
	public void setStudy(String study) {
		this.study = study;
	}

	/**
	 * @return the multiplePrimaries
	 */
	public String getMultiplePrimaries() {
		return multiplePrimaries;
	}

	/**
	 * @param multiplePrimaries the multiplePrimaries to set
	 */
	public void setMultiplePrimaries(String multiplePrimaries) {
		this.multiplePrimaries = multiplePrimaries;
	}

	/**
	 * @return the clinicalStage
	 */
	public String getClinicalStage() {
		return clinicalStage;
	}

	/**
	 * @param clinicalStage the clinicalStage to set
	 */
	public void setClinicalStage(String clinicalStage) {
		this.clinicalStage = clinicalStage;
	}

	/**
	 * @return the t4
	 */
	public String getT4() {
		return t4;
	}

	/**
	 * @param t4 the t4 to set
	 */
	public void setT4(String t4) {
		this.t4 = t4;
	}

	/**
	 * @return the mSIMMR
	 */
	public String getMSIMMR() {
		// Under JavaBeans naming this getter maps to a property named MSIMMR, not to the field
		// name mSIMMR.
		return mSIMMR;
	}

	/**
	 * @param mSIMMR the mSIMMR to set
	 */
	public void setMSIMMR(String mSIMMR) {
		this.mSIMMR = mSIMMR;
	}
	
	/**
	 * @return the practiceName
	 */
	public String getPracticeName() {
		return practiceName;
	}

	/**
	 * @param practiceName the practiceName to set
	 */
	public void setPracticeName(String practiceName) {
		this.practiceName = practiceName;
	}
	
	/**
	 * Sets whether or not this requisition was filtered
	 * 
	 * @param filtered
	 */
	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	/**
	 * Checks whether or not this requisition was filtered
	 * 
	 * @return true if this requisition was filtered
	 */
	public boolean isFiltered() {
		// Only reports the stored flag. No filtering is done in this class.
		return this.filtered;
	}

	/**
	 * @return the labState
	 */
	public String getLabState() {
		return labState;
	}

	/**
	 * @param labState the labState to set
	 */
	public void setLabState(String labState) {
		this.labState = labState;
	}

	/**
	 * @return the labStateEntryDate
	 */
	public String getLabStateEntryDate() {
		return labStateEntryDate;
	}
	
	/**
	 * @param labStateEntryDate the labStateEntryDate to set
	 */
	public void setLabStateEntryDate(String labStateEntryDate) {
		this.labStateEntryDate = labStateEntryDate;
	}

	/**
	 * @return the failureID
	 */
	public int getFailureID() {
		return failureID;
	}

	/**
	 * @param failureID the failureID to set
	 */
	public void setFailureID(int failureID) {
		this.failureID = failureID;
	}

	/**
	 * @return the failureMessage
	 */
	public String getFailureMessage() {
		return failureMessage;
	}

	/**
	 * @param failureMessage the failureMessage to set
	 */
	public void setFailureMessage(String failureMessage) {
		this.failureMessage = failureMessage;
	}

	/**
	 * @return the submittedGleasonScore
	 */
	public String getSubmittedGleasonScore() {
		return submittedGleasonScore;
	}

	/**
	 * @param submittedGleasonScore the submittedGleasonScore to set
	 */
	public void setSubmittedGleasonScore(String submittedGleasonScore) {
		this.submittedGleasonScore = submittedGleasonScore;
	}

	/**
	 * @return the NCCNRiskCategory
	 */
	public String getNCCNRiskCategory() {
		// Because the name starts with two capitals, JavaBeans naming keeps the property as
		// NCCNRiskCategory, matching the field.
		return NCCNRiskCategory;
	}

	/**
	 * @param NCCNRiskCategory the NCCNRiskCategory to set
	 */
	public void setNCCNRiskCategory(String NCCNRiskCategory) {
		this.NCCNRiskCategory = NCCNRiskCategory;
	}

	/**
	 * @return the pathologyName
	 */
	public String getPathologyName() {
		return pathologyName;
	}

	/**
	 * @param pathologyName the pathologyName to set
	 */
	public void setPathologyName(String pathologyName) {
		this.pathologyName = pathologyName;
	}

	/**
	 * @return the pathologyAddress
	 */
	public String getPathologyAddress() {
		return pathologyAddress;
	}

	/**
	 * @param pathologyAddress the pathologyAddress to set
	 */
	public void setPathologyAddress(String pathologyAddress) {
		this.pathologyAddress = pathologyAddress;
	}

	/**
	 * @return the pathologyPhone
	 */
	public String getPathologyPhone() {
		return pathologyPhone;
	}

	/**
	 * @param pathologyPhone the pathologyPhone to set
	 */
	public void setPathologyPhone(String pathologyPhone) {
		this.pathologyPhone = pathologyPhone;
	}

}
