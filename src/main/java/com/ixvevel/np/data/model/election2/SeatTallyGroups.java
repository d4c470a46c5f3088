/*
 * Reads a JSON array of arrays into groups of SeatTally objects, keeping three lists of per-group
 * data alongside. Each inner array becomes one group, with its source and a flag that is true when
 * none of its tallies has leads. Candidate names are collected only from the first group. Callers
 * should check hasGroups before getFirstGroup or isFirstGroupLeadless, since both read index 0.
 */
package com.ixvevel.np.data.model.election2;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class SeatTallyGroups implements JsonModel {

    /**
     * groups, sources and leadlessFlags share the same index, one entry per inner array;
     * candidateNames instead follows the tallies of the first group.
     */
    private final ArrayList<ArrayList<SeatTally>> groups = new ArrayList<>();
    private final ArrayList<String> candidateNames = new ArrayList<>();
    private final ArrayList<String> sources = new ArrayList<>();
    private final ArrayList<Boolean> leadlessFlags = new ArrayList<>();

    public boolean hasGroups() {
        return groups.size() > 0;
    }

    public ArrayList<ArrayList<SeatTally>> getGroups() {
        return groups;
    }

    public ArrayList<String> getCandidateNames() {
        return candidateNames;
    }

    /**
     * Needs at least one group; check hasGroups first.
     */
    public ArrayList<SeatTally> getFirstGroup() {
        return groups.get(0);
    }

    public ArrayList<String> getSources() {
        return sources;
    }


    @Override
    public SeatTallyGroups readFrom(JsonReader jr) throws IOException, ParseException, JSONException, EmptyDataSetException {
        // All four lists are cleared so that reading again replaces the earlier result instead of
        // adding to it.
        groups.clear();
        candidateNames.clear();
        sources.clear();
        leadlessFlags.clear();
        jr.beginArray();
        // candidate names are taken from the first group only
        boolean includeName = true;
        ArrayList<SeatTally> childS;
        SeatTally child;
        while (jr.hasNext()) {
            String src = null;
            childS = new ArrayList<>();
            // Elements that are not arrays are skipped and add nothing to any list, so group
            // indices count only inner arrays.
            if (jr.peek() == JsonToken.BEGIN_ARRAY) {
                jr.beginArray();
                boolean rightContainerEmpty = true;
                while (jr.hasNext()) {
                    child = new SeatTally().readFrom(jr);
                    if (child != null) {
                        // src is overwritten for each tally, so the group's source is the last
                        // tally's "src", or null for an empty group.
                        src = child.getSource();
                        // The flag starts true and stays true only while every tally is leadless,
                        // so an empty group also counts as leadless.
                        rightContainerEmpty = rightContainerEmpty && child.isLeadless();
                        childS.add(child);
                        if (includeName) {
                            candidateNames.add(child.getCandidateName());
                        }
                    }
                }
                jr.endArray();
                sources.add(src);
                leadlessFlags.add(rightContainerEmpty);
                groups.add(childS);
                // This is cleared after the first inner array even when it was empty, in which
                // case no names are collected at all.
                includeName = false;
            } else {
                jr.skipValue();
            }
        }
        jr.endArray();
        return this;
    }

    /**
     * Needs at least one group; check hasGroups first.
     */
    public boolean isFirstGroupLeadless() {
       return  leadlessFlags.get(0);
    }
}
