/*
 * Holds the parameters of a publisher ad request: ad unit id, position id, section id, listener
 * and an optional request code. It is created through Builder. The request keeps the builder
 * itself and reads every value from it on demand, so a later setRequestCode on the same builder
 * changes what an already built request returns.
 */
package com.ixvevel.colombia.android.service;

public final class PublisherAdRequest {

    /**
     * A reference, not a copy: each getter reads the builder's current fields.
     */
    private Builder builder;

    private PublisherAdRequest(Builder builder){
        this.builder = builder;
    }

    public AdListener getAdListener(){
        return builder.getAdListener();
    }

    public Long getAdUnitId() {
        return builder.getAdUnitId();
    }

    public int getPositionId() {
        return builder.getPositionId();
    }

    public String getSectionId() {
        return builder.getSectionId();
    }

    public String getRequestCode(){
        return builder.getRequestCode();
    }


    public static final class Builder {

        private Long adUnitId;
        private int positionId;
        private String sectionId;
        private String requestCode;

        private AdListener adListener;

        /**
         * Takes the required values; the request code stays null unless setRequestCode is called.
         */
        public Builder(Long adUnitId, int positionId, String sectionId, AdListener adListener)
        {
            this.adUnitId = adUnitId;
            this.positionId = positionId;
            this.sectionId = sectionId;
            this.adListener = adListener;
        }

        public PublisherAdRequest build(){
            return new PublisherAdRequest(this);
        }

        private AdListener getAdListener(){
            return adListener;
        }

        private Long getAdUnitId(){
            return adUnitId;
        }

        public int getPositionId() {
            return positionId;
        }

        private String getRequestCode() {
            return requestCode;
        }

        private String getSectionId(){
            return sectionId;
        }

        /**
         * Returns the same builder so the call can be chained before build().
         */
        public Builder setRequestCode(String requestCode){
            this.requestCode = requestCode;
            return this;
        }


    }
}
