/*
 * Requests a SectionList through JsonBodyModelRequest and also carries the SectionItem it was made
 * for, so whoever handles the result can read that item back with getExtra.
 */
package app.request;

import com.ixvevel.np.android.volley.NetworkResponse.ErrorListener;
import com.ixvevel.np.android.volley.NetworkResponse.ResponseListener;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.section.SectionList;

public class ExtraRequest extends JsonBodyModelRequest<SectionList> {

    /**
     * Stored once and only returned; nothing here puts it into the request.
     */
    private final SectionItem extra;

    public ExtraRequest(SectionItem extra, String url, ResponseListener<SectionList> listener,
            ErrorListener errorListener) {
        super(SectionList.class, url, listener, errorListener);

        this.extra = extra;
    }

    public SectionItem getExtra() {
        return extra;
    }
}
