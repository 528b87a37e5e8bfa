package com.norlanex.webi.common;

public class MedicalLetter {
	
	/**
	 * Computed in int as 86,400,000, which fits. The multiplication in olderThan is done in long.
	 */
	private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
	
	private String fileName;
	
	private byte[] fileData;
	
	private long lastUpdated;
	
	/**
	 * Public no-argument constructor
	 */
	public MedicalLetter() {
		
	}
	
	/**
	 * Creates a MedicalLetter with the given fileName, fileData, and lastUpdated
	 * 
	 * @param fileName
	 * @param fileData
	 * @param lastUpdated
	 */
	public MedicalLetter(String fileName, byte[] fileData, long lastUpdated) {
		this.fileName = fileName;
		// The array is kept as given, not copied, so later changes by the caller show through.
		this.fileData = fileData;
		this.lastUpdated = lastUpdated;
	}
	
	/**
	 * Checks whether the file is older than the specified number of days
	 * 
	 * @param cutoff number of days cutoff
	 * @return true if this file is older than the given number of days, false otherwise
	 */
	public boolean olderThan(int cutoff) {
		// lastUpdated must be in epoch millis. The long multiply avoids int overflow, since 30
		// days is 2,592,000,000 ms. A letter exactly at the cutoff age does not count as older.
		return (System.currentTimeMillis() - this.lastUpdated) > (cutoff * ONE_DAY_MILLIS);
	}
	
	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * @return the fileData
	 */
	public byte[] getFileData() {
		return fileData;
	}
	
	/**
	 * @param fileData the fileData to set
	 */
	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}
	
	/**
	 * @return the lastUpdated
	 */
	public long getLastUpdated() {
		return lastUpdated;
	}
	
	/**
	 * @param lastUpdated the lastUpdated to set
	 */
	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

}
