/*
 * Keeps a named group of AdObject lists, one list per ad type. Types 1, 2, 3 and 4 map to slots 0
 * to 3, and any other type falls into slot 0. Type -10 is skipped on add and yields a fresh empty
 * list on read.
 */
package in.slike.player.v3core;

import in.slike.player.v3core.mdos.AdObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Ads implements Serializable {
    private static final long serialVersionUID = -299482035708790500L;

    private String name = "";
    private ArrayList<ArrayList<AdObject>> adsByType = new ArrayList<>();
    /**
     * All four lists are created here, so every index that typeToInt can return (0 to 3) is valid
     * from construction on.
     */
    public Ads(String name) {
        this.name = name;
        adsByType.add(new ArrayList<AdObject>());
        adsByType.add(new ArrayList<AdObject>());
        adsByType.add(new ArrayList<AdObject>());
        adsByType.add(new ArrayList<AdObject>());
    }

    public void add(int type, AdObject adObject){
        if(type == -10)return;
        adsByType.get(typeToInt(type)).add(adObject);
    }

    /**
     * Returns the stored list itself, so callers that change it change this Ads. For -10 the new
     * empty list is detached, and additions to it are not kept.
     */
    public List<AdObject> getAdsList(int type) {
        if(type == -10)return new ArrayList<AdObject>();
        return adsByType.get(typeToInt(type));
    }

    public String getName() {
        return name;
    }

    /**
     * For example, type 3 gives index 2. An unknown type such as 7 gives 0 and so shares the
     * type-1 list.
     */
    private int typeToInt(int type){
        if(1 == type){
            return 0;
        } else if(2 == type){
            return 1;
        }else if(3 == type){
            return 2;
        }else if(4 == type){
            return 3;
        }else {
            return 0;
        }
    }
}
