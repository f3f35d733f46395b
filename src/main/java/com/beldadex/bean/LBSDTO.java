/*
 * Holds one place record as twelve string fields plus an int page count, filled either through the
 * twelve-argument constructor or one setter at a time. Every field, coordinates and flags
 * included, is text, and nothing here parses or checks it.
 */
package com.beldadex.bean;

public class LBSDTO {

	private static final long serialVersionUID = 5826433643794673829L;

	private String LBSID;
	private String SEARCHPOINTID;
	private String SEARCHCONTENT;
	private String POSITIONNAME;
	/**
	 * Longitude and latitude are kept as strings, so callers must parse them; a null or malformed
	 * value is not caught here.
	 */
	private String LONGITUDE;
	private String LATITUDE;
	private String POSITIONICON;
	private String AREA;
	private String ADDR;
	private String POSITIONDESC;
	private String DETAILDESC;
	/**
	 * ISDELETE is a plain string, and the class gives its values no meaning.
	 */
	private String ISDELETE;
	
	/**
	 * Neither constructor sets this, so it stays 0 until setPageCount runs.
	 */
	private int pageCount = 0;
	
	
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	/**
	 * Parameters map one-to-one, in declaration order, onto the string fields; pageCount is left
	 * untouched.
	 */
	public LBSDTO(String lBSID, String sEARCHPOINTID, String sEARCHCONTENT,
			String pOSITIONNAME, String lONGITUDE, String lATITUDE,
			String pOSITIONICON, String aREA, String aDDR, String pOSITIONDESC,
			String dETAILDESC, String iSDELETE) {
		super();
		LBSID = lBSID;
		SEARCHPOINTID = sEARCHPOINTID;
		SEARCHCONTENT = sEARCHCONTENT;
		POSITIONNAME = pOSITIONNAME;
		LONGITUDE = lONGITUDE;
		LATITUDE = lATITUDE;
		POSITIONICON = pOSITIONICON;
		AREA = aREA;
		ADDR = aDDR;
		POSITIONDESC = pOSITIONDESC;
		DETAILDESC = dETAILDESC;
		ISDELETE = iSDELETE;
	}
	/**
	 * Leaves every string field null and pageCount at 0.
	 */
	public LBSDTO()
	{}
	public String getLBSID() {
		return LBSID;
	}
	public void setLBSID(String lBSID) {
		LBSID = lBSID;
	}
	public String getSEARCHPOINTID() {
		return SEARCHPOINTID;
	}
	public void setSEARCHPOINTID(String sEARCHPOINTID) {
		SEARCHPOINTID = sEARCHPOINTID;
	}
	public String getSEARCHCONTENT() {
		return SEARCHCONTENT;
	}
	public void setSEARCHCONTENT(String sEARCHCONTENT) {
		SEARCHCONTENT = sEARCHCONTENT;
	}
	public String getPOSITIONNAME() {
		return POSITIONNAME;
	}
	public void setPOSITIONNAME(String pOSITIONNAME) {
		POSITIONNAME = pOSITIONNAME;
	}
	public String getLONGITUDE() {
		return LONGITUDE;
	}
	public void setLONGITUDE(String lONGITUDE) {
		LONGITUDE = lONGITUDE;
	}
	public String getLATITUDE() {
		return LATITUDE;
	}
	public void setLATITUDE(String lATITUDE) {
		LATITUDE = lATITUDE;
	}
	public String getPOSITIONICON() {
		return POSITIONICON;
	}
	public void setPOSITIONICON(String pOSITIONICON) {
		POSITIONICON = pOSITIONICON;
	}
	public String getAREA() {
		return AREA;
	}
	public void setAREA(String aREA) {
		AREA = aREA;
	}
	public String getADDR() {
		return ADDR;
	}
	public void setADDR(String aDDR) {
		ADDR = aDDR;
	}
	public String getPOSITIONDESC() {
		return POSITIONDESC;
	}
	public void setPOSITIONDESC(String pOSITIONDESC) {
		POSITIONDESC = pOSITIONDESC;
	}
	public String getDETAILDESC() {
		return DETAILDESC;
	}
	public void setDETAILDESC(String dETAILDESC) {
		DETAILDESC = dETAILDESC;
	}
	public String getISDELETE() {
		return ISDELETE;
	}
	public void setISDELETE(String iSDELETE) {
		ISDELETE = iSDELETE;
	}
	
	
}
