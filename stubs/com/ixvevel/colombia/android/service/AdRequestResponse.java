// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. One slot of a request and its answer.
package com.ixvevel.colombia.android.service;

public class AdRequestResponse {
    private final PublisherAdRequest request;
    private ItemResponse response;

    public AdRequestResponse(PublisherAdRequest request) { this.request = request; }

    public PublisherAdRequest getRequest() { return request; }

    public ItemResponse getResponse() { return response; }

    public void setResponse(ItemResponse response) { this.response = response; }

    public interface FailureCallback {
        void onFailure(ColombiaAdRequest request, ItemResponse response, Exception e);
    }
}
