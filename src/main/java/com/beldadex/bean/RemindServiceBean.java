/*
 * Plain record for one row keyed by _id and a car number, holding three pre/next string pairs for
 * BY, YC and BX, with static names for its table and columns. Constructors and setters only assign
 * fields, so nothing checks the pairs or their format.
 */
package com.beldadex.bean;

public class RemindServiceBean
{
  public static final String REMINDSERVICEBEAN = "remind_service";
  /**
   * Column names equal the field names; only the table name is final, so these statics can be
   * reassigned.
   */
  public static String _ID ="_id";
  public static String CARNUMBER ="carNumber";
  public static String  PREBY="preBY";
  public static String NEXTBY="nextBY";
  public static String PREYC ="preYC";
  public static String NEXTYC="nextYC";
  public static String  PREBX="preBX";
  public static String NEXTBX="nextBX";
  private int _id;
  private String carNumber;
  private String preBY;
  private String nextBY;
  private String preYC;
  private String nextYC;
  private String preBX;
  private String nextBX;

  /**
   * Leaves _id at 0 and every string null.
   */
  public RemindServiceBean()
  {
  }

  /**
   * Arguments follow the field order: id, car number, then the BY, YC and BX pairs, previous
   * before next.
   */
  public RemindServiceBean(int _id, String carNumber, String preBY, String nextBY, String preYC, String nextYC, String preBX, String nextBX)
  {
    this._id = _id;
    this.carNumber = carNumber;
    this.preBY = preBY;
    this.nextBY = nextBY;
    this.preYC = preYC;
    this.nextYC = nextYC;
    this.preBX = preBX;
    this.nextBX = nextBX;
  }

  public int get_id()
  {
    return this._id;
  }

  public void set_id(int _id)
  {
    this._id = _id;
  }

  public String getCarNumber()
  {
    return this.carNumber;
  }

  public void setCarNumber(String carNumber)
  {
    this.carNumber = carNumber;
  }

  public String getPreBY()
  {
    return this.preBY;
  }

  public void setPreBY(String preBY)
  {
    this.preBY = preBY;
  }

  public String getNextBY()
  {
    return this.nextBY;
  }

  public void setNextBY(String nextBY)
  {
    this.nextBY = nextBY;
  }

  public String getPreYC()
  {
    return this.preYC;
  }

  public void setPreYC(String preYC)
  {
    this.preYC = preYC;
  }

  public String getNextYC()
  {
    return this.nextYC;
  }

  public void setNextYC(String nextYC)
  {
    this.nextYC = nextYC;
  }

  public String getPreBX()
  {
    return this.preBX;
  }

  public void setPreBX(String preBX)
  {
    this.preBX = preBX;
  }

  public String getNextBX()
  {
    return this.nextBX;
  }

  public void setNextBX(String nextBX)
  {
    this.nextBX = nextBX;
  }
}
