package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

/**
 * Dashboard payload with three separate lists: banners, products and deals. Products and deals
 * both use ShoppingCatalogInnerResponse, not the nested ProductModel below.
 */
public class DashboardBannerResponse extends Response {
    /**
     * Each list stays null until set, so callers must check before iterating.
     */
    private ArrayList<BannerModel> bannerlist;
    private ArrayList<ShoppingCatalogInnerResponse> productlist;
    private ArrayList<ShoppingCatalogInnerResponse> deallist;



    /**
     * @return the bannerlist
     */
    public ArrayList<BannerModel> getBannerlist() {
        return bannerlist;
    }

    /**
     * @return the productlist
     */
    public ArrayList<ShoppingCatalogInnerResponse> getProductlist() {
        return productlist;
    }

    /**
     * @return the deallist
     */
    public ArrayList<ShoppingCatalogInnerResponse> getDeallist() {
        return deallist;
    }

    /**
     * @param bannerlist the bannerlist to set
     */
    public void setBannerlist(ArrayList<BannerModel> bannerlist) {
        this.bannerlist = bannerlist;
    }

    /**
     * @param productlist the productlist to set
     */
    public void setProductlist(ArrayList<ShoppingCatalogInnerResponse> productlist) {
        this.productlist = productlist;
    }

    /**
     * @param deallist the deallist to set
     */
    public void setDeallist(ArrayList<ShoppingCatalogInnerResponse> deallist) {
        this.deallist = deallist;
    }


    /**
     * One dashboard banner: its id, image url and deep link. All three are Strings, and none are
     * checked here.
     */
    public static class BannerModel {
        private String bannerid;
        private String bannerurl;
        private String deeplink;

        /**
         * @return the bannerid
         */
        public String getBannerid() {
            return bannerid;
        }

        /**
         * @return the bannerurl
         */
        public String getBannerurl() {
            return bannerurl;
        }

        /**
         * @return the deeplink
         */
        public String getDeeplink() {
            return deeplink;
        }

        /**
         * @param bannerid the bannerid to set
         */
        public void setBannerid(String bannerid) {
            this.bannerid = bannerid;
        }

        /**
         * @param bannerurl the bannerurl to set
         */
        public void setBannerurl(String bannerurl) {
            this.bannerurl = bannerurl;
        }

        /**
         * @param deeplink the deeplink to set
         */
        public void setDeeplink(String deeplink) {
            this.deeplink = deeplink;
        }


    }

    /**
     * Product fields are all plain Strings. qty and Rate are not turned into numbers here, so any
     * numeric use must convert them and handle text that is not a number.
     */
    public static class ProductModel {
        private String brandid;
        private String categoryid;
        private String filetype;
        private String imageurl;
        private String prodname;
        private String productcode;
        private String productdesc;
        private String productid;
        private String qty;
        /**
         * The field is named Rate with a capital R, while its accessors are getRate and setRate.
         * Anything that maps fields by name sees "Rate".
         */
        private String Rate;
        private String subcat;
        private String vendorid;



        /**
         * @return the brandid
         */
        public String getBrandid() {
            return brandid;
        }

        /**
         * @return the categoryid
         */
        public String getCategoryid() {
            return categoryid;
        }

        /**
         * @return the filetype
         */
        public String getFiletype() {
            return filetype;
        }

        /**
         * @return the imageurl
         */
        public String getImageurl() {
            return imageurl;
        }

        /**
         * @return the prodname
         */
        public String getProdname() {
            return prodname;
        }

        /**
         * @return the productcode
         */
        public String getProductcode() {
            return productcode;
        }

        /**
         * @return the productdesc
         */
        public String getProductdesc() {
            return productdesc;
        }

        /**
         * @return the productid
         */
        public String getProductid() {
            return productid;
        }

        /**
         * @return the qty
         */
        public String getQty() {
            return qty;
        }

        /**
         * @return the rate
         */
        public String getRate() {
            return Rate;
        }

        /**
         * @return the subcat
         */
        public String getSubcat() {
            return subcat;
        }

        /**
         * @return the vendorid
         */
        public String getVendorid() {
            return vendorid;
        }

        /**
         * @param brandid the brandid to set
         */
        public void setBrandid(String brandid) {
            this.brandid = brandid;
        }

        /**
         * @param categoryid the categoryid to set
         */
        public void setCategoryid(String categoryid) {
            this.categoryid = categoryid;
        }

        /**
         * @param filetype the filetype to set
         */
        public void setFiletype(String filetype) {
            this.filetype = filetype;
        }

        /**
         * @param imageurl the imageurl to set
         */
        public void setImageurl(String imageurl) {
            this.imageurl = imageurl;
        }

        /**
         * @param prodname the prodname to set
         */
        public void setProdname(String prodname) {
            this.prodname = prodname;
        }

        /**
         * @param productcode the productcode to set
         */
        public void setProductcode(String productcode) {
            this.productcode = productcode;
        }

        /**
         * @param productdesc the productdesc to set
         */
        public void setProductdesc(String productdesc) {
            this.productdesc = productdesc;
        }

        /**
         * @param productid the productid to set
         */
        public void setProductid(String productid) {
            this.productid = productid;
        }

        /**
         * @param qty the qty to set
         */
        public void setQty(String qty) {
            this.qty = qty;
        }

        /**
         * @param rate the rate to set
         */
        public void setRate(String rate) {
            // Assigns the capitalised Rate field. No this. is needed because the parameter name
            // differs in case.
            Rate = rate;
        }

        /**
         * @param subcat the subcat to set
         */
        public void setSubcat(String subcat) {
            this.subcat = subcat;
        }

        /**
         * @param vendorid the vendorid to set
         */
        public void setVendorid(String vendorid) {
            this.vendorid = vendorid;
        }


    }
}
