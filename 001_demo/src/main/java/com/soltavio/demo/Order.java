package com.soltavio.demo;

public class Order
{
    private Long paymentId;
    private java.lang.String Name;
    private java.lang.String Addr1;
    private java.lang.String Addr2;
    private java.lang.String Addr3;
    private java.lang.String City;
    private java.lang.String State;
    private java.lang.String Country;
    private java.lang.String PostalCd;
    private Long TranID;
    private java.lang.String TrackID;
    private Double Amount;
    private java.lang.String Currency;
    private java.lang.String Details;
    private java.lang.String TranDate;
    private java.lang.String PostDate;
    private java.lang.String Result;
    private java.lang.String Auth;
    private java.lang.String ErrMsg;
    private java.lang.String ErrText;

    public long getPaymentID()
    {
        if (paymentId == null)
            return 0;
        return paymentId.longValue();
    }

    public void setPaymentID(long paymentID)
    {
        this.paymentId = new Long(paymentID);
    }

    public java.lang.String getName()
    {
        return Name;
    }

    /**
     * Sets Name
     * @param string java.lang.String
     */
    public void setName(String string)
    {
        Name = string;
    }

    /**
    * Gets Addr1
    * @return java.lang.String
    */
    public java.lang.String getAddr1()
    {
        return Addr1;
    }

    /**
     * Sets Address Line 1
     * @param string java.lang.String
     */
    public void setAddr1(String string)
    {
        Addr1 = string;
    }

    /**
    * Gets Addr2
    * @return java.lang.String
    */
    public java.lang.String getAddr2()
    {
        return Addr2;
    }

    /**
    * Sets Address Line 2
    * @param string java.lang.String
    */
    public void setAddr2(String string)
    {
        Addr2 = string;
    }

    /**
     * Gets Addr3
     * @return java.lang.String
     */
    public java.lang.String getAddr3()
    {
        return Addr3;
    }

    /**
    * Sets Address Line 3
    * @param string java.lang.String
    */
    public void setAddr3(java.lang.String string)
    {
        Addr3 = string;
    }

    /**
    * Gets City
    * @return java.lang.String
    */
    public java.lang.String getCity()
    {
        return City;
    }
    /**
     * Sets City
     * @param string java.lang.String
    */
    public void setCity(java.lang.String string)
    {
        City = string;
    }
    /**
    * Gets State
    * @return java.lang.String
    */
    public java.lang.String getState()
    {
        return State;
    }
    /**
     * Sets State
     * @param string java.lang.String
    */
    public void setState(java.lang.String string)
    {
        State = string;
    }
    /**
    * Gets Country
    * @return java.lang.String
    */
    public java.lang.String getCountry()
    {
        return Country;
    }
    /**
     * Sets Country
     * @param string java.lang.String
    */
    public void setCountry(java.lang.String string)
    {
        Country = string;
    }
    /**
     * Gets Postal Code
     * @return java.lang.String
    */
    public java.lang.String getPostalCode()
    {
        return PostalCd;
    }
    /**
     * Sets Postal Code
     * @param string java.lang.String
    */
    public void setPostalCode(java.lang.String string)
    {
        PostalCd = string;
    }
    /**
     * Gets MPGI transaction tracking ID.
     * @return long
     */
    public long getTranID()
    {
        if (TranID == null)
            return 0;
        return TranID.longValue();
    }

    /**
    * Sets MPGI transaction tracking ID.
    * @param tranID long
    */
    public void setTranID(long tranID)
    {
        this.TranID = new Long(tranID);
    }

    /**
     * Get Trackid
     * @return java.lang.String
     */
    public java.lang.String getTrackID()
    {
        return TrackID;
    }

    /**
    * Sets merchant tracking ID to be associated with the transaction
    * @param trackID java.lang.String
    */
    public void setTrackID(java.lang.String trackID)
    {
        TrackID = trackID;
    }

    /**
     * Gets Amount
     * @return Amount
     */
    public double getAmount()
    {
        if (Amount == null)
            return 0.0;
        return Amount.doubleValue();
    }

    /**
    * Sets Amount
    * @param amount double
    */
    public void setAmount(double amount)
    {
        this.Amount = new Double(amount);
    }

    /**
     * Gets Currency
     * @return java.lang.String
     */
    public java.lang.String getCurrency()
    {
        return Currency;
    }

    /**
    * Sets Currency
    * @param currency java.lang.String
    */
    public void setCurrency(java.lang.String currency)
    {
        Currency = currency;
    }

    /**
     * Gets Order details
     * @return java.lang.String
     */
    public java.lang.String getOrderDetails()
    {
        return Details;
    }

    /**
    * Sets Order details
    * @param details java.lang.String
    */
    public void setOrderDetails(java.lang.String details)
    {
        Details = details;
    }

    /**
     * Gets TranDate
     * @return java.lang.String
     */
    public java.lang.String getTranDate()
    {
        return TranDate;
    }

    /**
    * Sets Transaction Date
    * @param date java.lang.String
    */
    public void setTranDate(java.lang.String date)
    {
        TranDate = date;
    }

    /**
     * Gets PostDate
     * @return java.lang.String
     */
    public java.lang.String getPostDate()
    {
        return PostDate;
    }

    /**
    * Sets PostDate
    * @param date java.lang.String
    */
    public void setPostDate(java.lang.String date)
    {
        PostDate = date;
    }

    public java.lang.String getResultCode()
    {
        return Result;
    }

    public void setResultCode(java.lang.String result)
    {
        Result = result;
    }

    public java.lang.String getAuthCode()
    {
        return Auth;
    }

    public void setAuthCode(java.lang.String auth)
    {
        Auth = auth;
    }

    public java.lang.String getErrMsg()
    {
        return ErrMsg;
    }

    public java.lang.String getErrText()
    {
        return ErrText;
    }

    public void setErrMsg(java.lang.String string)
    {
        ErrMsg = string;
    }

    public void setErrText(java.lang.String string)
    {
        ErrText = string;
    }

    public Order()
    {
    }

    public Order(Object[] obj)
    {
        /*
         * Field order: PaymentID,
                   Name,Addr1,Addr2,Addr3,City,State,Country,PostalCd,
                   TranID,TrackID,Amount,Currency,Details,TranDate,
                   PostDate,Result,Auth,ErrMsg,ErrText
        */
         if ((obj == null) || (obj.length != 20))
             return;
        if (obj[0] != null)
            paymentId = new Long(((Double)obj[0]).longValue());
         Name = (java.lang.String) obj[1];
               Addr1 = (java.lang.String) obj[2];
               Addr2 = (java.lang.String) obj[3];
               Addr3 = (java.lang.String) obj[4];
               City = (java.lang.String) obj[5];
               State = (java.lang.String) obj[6];
               Country = (java.lang.String) obj[7];
               PostalCd = (java.lang.String) obj[8];
        if (obj[9] != null)
            TranID = new Long(((Double)obj[9]).longValue());
        TrackID = (java.lang.String) obj[10];
               if (obj[11] != null)
            Amount = (Double) obj[11];
        Currency = (java.lang.String) obj[12];
               Details = (java.lang.String) obj[13];
               TranDate = (java.lang.String) obj[14];
               PostDate = (java.lang.String) obj[15];
               Result = (java.lang.String) obj[16];
               Auth = (java.lang.String) obj[17];
        ErrMsg = (java.lang.String) obj[18];
             ErrText = (java.lang.String) obj[19];
    }

    /**
     * Translate object into an Object array in field order.
     * @return Object[] containing Order object attributes
     */
    public Object[] toObjectArray()
    {
        Object[] obj = new Object[20];
        obj[0] = paymentId;
        obj[1] = Name;
        obj[2] = Addr1;
        obj[3] = Addr2;
        obj[4] = Addr3;
        obj[5] = City;
        obj[6] = State;
        obj[7] = Country;
        obj[8] = PostalCd;
        obj[9] = TranID;
        obj[10] = TrackID;
        obj[11] = Amount;
        obj[12] = Currency;
        obj[13] = Details;
        obj[14] = TranDate;
        obj[15] = PostDate;
        obj[16] = Result;
        obj[17] = Auth;
        obj[18] = ErrMsg;
        obj[19] = ErrText;
        return obj;
    }
}
