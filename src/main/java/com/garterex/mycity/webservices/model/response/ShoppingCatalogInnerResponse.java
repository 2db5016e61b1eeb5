/*
 * Carries one catalog entry, mostly as strings plus a few int, long and boolean values, and lets
 * Android pass it between components as a Parcel. writeToParcel and the Parcel constructor work as
 * a pair: the first writes 22 values in a fixed sequence, and the second reads them back in that
 * same sequence. CREATOR is the hook the platform calls to run that constructor. The no-argument
 * constructor and the setters serve code that fills the object directly. Five fields take no part
 * in parcelling: subcat, vndid, aboutus, IsPayOnline and isCod.
 */
package com.garterex.mycity.webservices.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ShoppingCatalogInnerResponse implements Parcelable {
    private String productid;
    private String productcode;
    private String prodname;
    private String productdesc;
    private String qty;
    private String Rate;
    /**
     * The defaults of 0 for status and -1 for uniqueId hold only for objects built with the
     * no-argument constructor; the Parcel constructor overwrites both with whatever was written.
     */
    private int status = 0;
    private long uniqueId = -1;
    private String subcat;
    private String brandid;
    private String vndid;
    private String imageurl;
    private String filetype,serviceid,action,dealtype,mobileno,aboutus,contactno;
    /**
     * Starts as "N" only for directly built objects; a parcelled copy takes the written value
     * instead, which may be null.
     */
    private String isSubscribe="N";
    private String IsPayOnline,vendorIcon;
    /**
     * An int count kept apart from the string qty; both travel through the parcel independently of
     * each other.
     */
    private int quantity=0;
    public boolean isCod() {
        return isCod;
    }

    public void setCod(boolean cod) {
        isCod = cod;
    }

    /**
     * Not parcelled, so a copy rebuilt by the Parcel constructor always holds false here, whatever
     * the source held.
     */
    private boolean isCod;

    public String getEpoints() {
        return epoints;
    }

    public void setEpoints(String epoints) {
        this.epoints = epoints;
    }

    private String epoints;

    private  String vendorid,vendornm;

    public String getVendorIcon() {
        return vendorIcon;
    }

    public void setVendorIcon(String vendorIcon) {
        this.vendorIcon = vendorIcon;
    }


    public String getContactno() {
        return contactno;
    }

    public void setContactno(String contactno) {
        this.contactno = contactno;
    }




    public String getAboutus() {
        return aboutus;
    }

    public void setAboutus(String aboutus) {
        this.aboutus = aboutus;
    }


    public String getMobileno() {
        return mobileno;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public String getIsSubscribe() {
        return isSubscribe;
    }

    public void setIsSubscribe(String isSubscribe) {
        this.isSubscribe = isSubscribe;
    }


    public String getIsPayOnline() {
        return IsPayOnline;
    }

    public void setIsPayOnline(String isPayOnline) {
        IsPayOnline = isPayOnline;
    }

    /**
     * Leaves every reference field null except isSubscribe, which starts as "N"; status and
     * quantity start at 0 and uniqueId at -1.
     */
    public ShoppingCatalogInnerResponse(){

    }
    /**
     * Reads values in exactly the order writeToParcel writes them, since a Parcel carries no field
     * names. Moving one read, for example swapping status and uniqueId, would make readInt and
     * readLong consume the wrong bytes and shift every value after them. subcat, vndid, aboutus
     * and IsPayOnline stay null, and isCod stays false.
     */
    public ShoppingCatalogInnerResponse(Parcel source){
        productid=source.readString();
        productcode=source.readString();
        prodname=source.readString();
        productdesc=source.readString();
        qty=source.readString();
        Rate=source.readString();
        imageurl=source.readString();
        filetype=source.readString();
        brandid=source.readString();
        // status is the tenth value, an int, and uniqueId the eleventh, a long; the type of each
        // read must match the type of its write.
        status=source.readInt();
        uniqueId=source.readLong();
        action=source.readString();
        vendorid=source.readString();
        vendornm=source.readString();
        mobileno=source.readString();
        serviceid=source.readString();
        isSubscribe=source.readString();
        vendorIcon=source.readString();
        contactno=source.readString();
        dealtype=source.readString();
        // quantity is read as an int between the strings dealtype and epoints, mirroring the write
        // side.
        quantity=source.readInt();
        epoints=source.readString();

    }

    public String getDealtype() {
        return dealtype;
    }

    public void setDealtype(String dealtype) {
        this.dealtype = dealtype;
    }

    public String getSubcat() {
        return subcat;
    }

    public  void setSubcat(String subcat) {
        this.subcat = subcat;
    }

    public String getVendorid() {
        return vendorid;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }

    public String getVendornm() {
        return vendornm;
    }

    public void setVendornm(String vendornm) {
        this.vendornm = vendornm;
    }

    public String getServiceid() {
        return serviceid;
    }

    public void setServiceid(String serviceid) {
        this.serviceid = serviceid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }


    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVndid() {
        return vndid;
    }

    public void setVndid(String vndid) {
        this.vndid = vndid;
    }

    public String getBrandid() {
        return brandid;
    }

    public void setBrandid(String brandid) {
        this.brandid = brandid;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductcode() {
        return productcode;
    }

    public void setProductcode(String productcode) {
        this.productcode = productcode;
    }

    public String getProdname() {
        return prodname;
    }

    public void setProdname(String prodname) {
        this.prodname = prodname;
    }

    public String getProductdesc() {
        return productdesc;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productid);
        dest.writeString(productcode);
        dest.writeString(prodname);
        dest.writeString(productdesc);
        dest.writeString(qty);
        dest.writeString(Rate);
        dest.writeString(imageurl);
        dest.writeString(filetype);
        dest.writeString(brandid);
        dest.writeInt(status);
        dest.writeLong(uniqueId);
        dest.writeString(action);
        dest.writeString(vendorid);
        dest.writeString(vendornm);
        dest.writeString(mobileno);
        dest.writeString(serviceid);
        dest.writeString(isSubscribe);
        dest.writeString(vendorIcon);
        dest.writeString(contactno);
        dest.writeString(dealtype);
        dest.writeInt(quantity);
        dest.writeString(epoints);

    }

    /**
     * Android finds this static field by name to rebuild instances. createFromParcel defers to the
     * Parcel constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Parcelable.Creator<ShoppingCatalogInnerResponse> CREATOR = new Parcelable.Creator<ShoppingCatalogInnerResponse>() {

        @Override
        public ShoppingCatalogInnerResponse createFromParcel(Parcel source) {
            return new ShoppingCatalogInnerResponse(source);
        }

        @Override
        public ShoppingCatalogInnerResponse[] newArray(int size) {
            return new ShoppingCatalogInnerResponse[size];
        }
    };
}
