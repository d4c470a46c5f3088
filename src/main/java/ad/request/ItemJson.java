/*
 * Holds the outcome of an item fetch in one of two forms. One is a JSON array parsed from response
 * text; the other is a success flag with an optional error, set by the other constructors.
 */
package ad.request;

import com.ixvevel.colombia.android.internal.Log;

import app.util.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ItemJson {
    private boolean success  =false;
    private Exception error =null;
    private JSONArray items;
    private boolean parsed =false;

    /**
     * Null or empty text, or text that is not a JSON array, leaves parsed false and items null;
     * parse errors are only logged.
     */
    public ItemJson(String response){
        if(StringUtils.isEmpty(response)){
            parsed =false;
            return;
        }
        try{
            items =new JSONArray(response);
            parsed =true;
        }catch (JSONException e){
            com.ixvevel.colombia.android.internal.Log.internal("Col:aos:5.6.0","Error in parsing item Json",e);
        }
    }


    public Exception getError() {
        return error;
    }

    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    public JSONArray getItems() {
        return items;
    }

    public boolean isParsed() {
        return parsed;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Nothing is parsed here, so isParsed stays false and getItems returns null.
     */
    public ItemJson(boolean success, Exception e){
        this.success =success;
        this.error =e;
    }

    public ItemJson(boolean success){
        this.success =success;
    }
}
