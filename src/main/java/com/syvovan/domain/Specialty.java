/*
 * Models a specialty that can hold a list of sub-specialties and is parsed from JSON with short
 * keys. The constructor reads a nested list under "sl" as JSON text and parses it with getSubList,
 * and toString writes that list back in the same text form. getList builds a two-level tree from a
 * flat array by attaching each top-level item's direct children. getListChild reuses that tree to
 * return the children of one top-level id.
 */
package com.syvovan.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Specialty implements Serializable {

    private Integer id;
    private String title;
    private Integer parentId;
    /**
     * A flag that is neither read from nor written to JSON, so every parsed instance starts with
     * false.
     */
    private boolean checked = false;
    private String parentTitle;
    private String imgSrc;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Starts as an empty list, so a parsed item without "sl" still returns a non-null list unless
     * setSpecialties is later given null.
     */
    private ArrayList<Specialty> specialties = new ArrayList<>();

    public Specialty() {

    }

    public Specialty(String jsonString) throws JSONException {

        JSONObject obj = new JSONObject(jsonString);

        if (obj.has("i"))
            this.id = obj.getInt("i");
        if (obj.has("t"))
            this.title = obj.getString("t");
        if (obj.has("p"))
            this.parentId = obj.getInt("p");
        if (obj.has("pt"))
            this.parentTitle = obj.getString("pt");
        if (obj.has("is"))
            this.imgSrc = obj.getString("is");
        // "sl" is expected to hold a JSON array as text, which is the form toString writes;
        // getString also turns a real nested array into its text, so both forms parse.
        if (obj.has("sl")) {
            this.specialties = getSubList(obj.getString("sl"));
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public ArrayList<Specialty> getSpecialties() {
        return specialties;
    }

    public void setSpecialties(ArrayList<Specialty> specialties) {
        this.specialties = specialties;
    }


    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    @Override
    public String toString() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("i", this.id);
            jo.put("t", this.title);
            jo.put("p", this.parentId);
            jo.put("pt", this.parentTitle);
            // ArrayList.toString wraps the children's toString output, each of which is JSON, in
            // brackets separated by ", ". The result is valid JSON array text stored as a string
            // value, and an empty list gives "[]".
            jo.put("sl", this.specialties.toString());
            jo.put("is", this.imgSrc);

        } catch (JSONException e) {
            // On failure the stack trace is printed, and the method still returns whatever keys
            // were put before the error.
            e.printStackTrace();
        }

        return jo.toString();
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    // Returns the top-level specialties, each holding its direct children from the same array
    public static ArrayList<Specialty> getList(String list) throws JSONException {
        ArrayList<Specialty> specialtyList = new ArrayList<>();
        JSONArray ja = new JSONArray(list);
        for (int i = 0; i < ja.length(); i++) {

            Specialty specialty = new Specialty(ja.getString(i));

            // Only items with no parentId are returned. For each one, the whole array is parsed
            // again, so n items cost about n² parses, and each child is a fresh copy rather than
            // an instance seen in the outer loop.
            if (specialty.getParentId() == null) {
                ArrayList<Specialty> specialties = new ArrayList<>();
                for (int j = 0; j < ja.length(); j++) {
                    Specialty itemChild = new Specialty(ja.getString(j));
                    // Only direct children match. For [{"i":1},{"i":2,"p":1},{"i":3,"p":2}], item
                    // 1 gets child 2, and item 3 appears nowhere because its parent is not
                    // top-level.
                    if (itemChild.getParentId() != null && itemChild.getParentId().equals(specialty.getId()))
                        specialties.add(itemChild);
                }

                // When no child is found, the item keeps the list it got from its own "sl" key, or
                // the empty default.
                if (!specialties.isEmpty())
                    specialty.setSpecialties(specialties);
                specialtyList.add(specialty);
            }
        }
        return specialtyList;

    }

    /**
     * Parses each element as it is, in array order, with no tree building; nested "sl" lists are
     * parsed by each element's constructor.
     */
    public static ArrayList<Specialty> getSubList(String list) throws JSONException {
        ArrayList<Specialty> specialtyArrayList = new ArrayList<>();
        JSONArray ja = new JSONArray(list);
        for (int i = 0; i < ja.length(); i++) {
            specialtyArrayList.add(new Specialty(ja.getString(i)));
        }
        return specialtyArrayList;
    }

    /**
     * Rebuilds the tree with getList and returns the children of the top-level item whose id
     * equals parentId. Only top-level ids can match, so a child's id yields an empty list, as does
     * no match at all. If several items share the id, the last one wins.
     */
    public static ArrayList<Specialty> getListChild(String specialties, int parentId) throws JSONException {
        ArrayList<Specialty> mainSpecialtyArrayList = getList(specialties);
        ArrayList<Specialty> subSpecialtyArrayList = new ArrayList<>();

        for (int i = 0; i < mainSpecialtyArrayList.size(); i++) {
            if (mainSpecialtyArrayList.get(i).getId() == parentId)
                subSpecialtyArrayList = mainSpecialtyArrayList.get(i).getSpecialties();
        }

        return subSpecialtyArrayList;
    }


}
