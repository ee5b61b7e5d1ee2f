/*
 * Holds an id list and a JSON array whose entries are treated as matching by index, plus a
 * separate string list; removal by id drops the same position from both.
 */
package com.dradaria.reyun.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * QueryData - A class that stores all the data that requires a query from the server
 *
 */
public class QueryData {
    public ArrayList<String> idList;
    public JSONArray jsonStr;
    public List<String> dataList;

    public QueryData() {

    }

    public QueryData(ArrayList<String> idList, JSONArray jsonStr, List<String> dataList) {
        this.idList = idList;
        this.jsonStr = jsonStr;
        this.dataList = dataList;
    }

    /**
     * Delete data based on eventId
     *
     * @param eventId
     */
    public void RemoveData(String eventId) {
        int index = -1;
        for (int i = 0; i < idList.size(); i++) {
            if (idList.get(i).equals(eventId)) {
                index = i;
                break;
            }
        }
        // Only the first match is removed; e.g. with ids [a, b, c], removing b drops JSON element
        // 1 by copying the rest into a new array. An unknown id changes nothing, and dataList is
        // never touched.
        if (index != -1) {
            idList.remove(index);
            ArrayList<Object> arrayListJson = new ArrayList<>();
            try {
                for (int i = 0; i < jsonStr.length(); i++) {
                    if (index != i) {
                        arrayListJson.add(jsonStr.get(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonStr = new JSONArray(arrayListJson);
        }
    }
}
