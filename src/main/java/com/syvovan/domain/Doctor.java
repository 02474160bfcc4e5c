/*
 * Holds a doctor profile and maps it to and from a JSON object with short keys, following the same
 * pattern as Customer but with its own key set. The constructor fills only the keys present,
 * toString writes them back, and getList parses an array of such objects. The image helpers append
 * a file name to the doctor image path, optionally with width and height query values, and pass
 * the result through RequestHelper.resolve. getContractUrl builds a contract path without
 * resolving it.
 */
package com.syvovan.domain;

import com.syvovan.network.volley.RequestHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Doctor implements Serializable {
    private Integer Id;
    private String Name;
    /**
     * The mobile number is kept as a Long and read with getLong, unlike the string used in
     * Customer.
     */
    private Long Mob;
    private String NationalCode;
    /**
     * Online and doctor status are plain strings here, not the OnlineStatus or DoctorStatus enums.
     */
    private String OnlineStatus;
    /**
     * Boxed, so these stay null when la or l is absent; callers that unbox them must check for
     * null first.
     */
    private Double Lat;
    private Double Lng;
    private String AvatarName;
    private String Token;
    private String DeviceId;
    private Integer Supply;
    /**
     * Primitive, so a missing s key leaves the score at 0.0 rather than null.
     */
    private double Score;
    private String Resume;
    private String DoctorStatus;
    private String ImageName1;
    private String ImageName2;
    private String ImageName3;
    private String ImageName4;
    private String Address;
    private String Gender;
    private String Email;
    private Integer cityId;
    private String contractImageName;

    /**
     * Unlike the image helpers, the result is not passed through RequestHelper.resolve. A null
     * fileName yields a path ending in the text null.
     */
    public static String getContractUrl(String fileName) {
        return "https://petcare.example/doctor/contract/" + fileName;
    }

    public String getContractImageName() {
        return contractImageName;
    }

    public void setContractImageName(String contractImageName) {
        this.contractImageName = contractImageName;
    }

    /**
     * The key set differs from Customer. Here l is longitude (not ln), s is score and su is
     * supply, nc is the national code, o is online status, d is doctor status, i1 to i4 are the
     * four image names and ci is the contract image. getInt, getLong and getDouble throw
     * JSONException on non-numeric values.
     */
    public Doctor(String json) throws JSONException {
        JSONObject jObject = new JSONObject(json);

        if (jObject.has("i"))
            this.Id = jObject.getInt("i");
        if (jObject.has("n"))
            this.Name = jObject.getString("n");
        if (jObject.has("m"))
            this.Mob = jObject.getLong("m");
        if (jObject.has("nc"))
            this.NationalCode = jObject.getString("nc");
        if (jObject.has("o"))
            this.OnlineStatus = jObject.getString("o");
        if (jObject.has("la"))
            this.Lat = jObject.getDouble("la");
        if (jObject.has("l"))
            this.Lng = jObject.getDouble("l");
        if (jObject.has("a"))
            this.AvatarName = jObject.getString("a");
        if (jObject.has("t"))
            this.Token = jObject.getString("t");
        if (jObject.has("di"))
            this.DeviceId = jObject.getString("di");
        if (jObject.has("su"))
            this.Supply = jObject.getInt("su");
        if (jObject.has("s"))
            this.Score = jObject.getDouble("s");
        if (jObject.has("r"))
            this.Resume = jObject.getString("r");
        if (jObject.has("d"))
            this.DoctorStatus = jObject.getString("d");
        if (jObject.has("i1"))
            this.ImageName1 = jObject.getString("i1");
        if (jObject.has("i2"))
            this.ImageName2 = jObject.getString("i2");
        if (jObject.has("i3"))
            this.ImageName3 = jObject.getString("i3");
        if (jObject.has("i4"))
            this.ImageName4 = jObject.getString("i4");
        if (jObject.has("ad"))
            this.Address = jObject.getString("ad");
        if (jObject.has("g"))
            this.Gender = jObject.getString("g");
        if (jObject.has("e"))
            this.Email = jObject.getString("e");
        if (jObject.has("c"))
            this.cityId = jObject.getInt("c");
        if (jObject.has("ci"))
            this.contractImageName = jObject.getString("ci");
    }

    /**
     * Leaves every object field null and Score at 0.0, so a doctor can be built up field by field
     * with the setters.
     */
    public Doctor() {

    }

    public Integer getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getOnlineStatus() {
        return OnlineStatus;
    }

    public String getAvatarName() {
        return AvatarName;
    }

    public String getToken() {
        return Token;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public Integer getSupply() {
        return Supply;
    }

    public double getScore() {
        return Score;
    }

    public String getResume() {
        return Resume;
    }

    public String getDoctorStatus() {
        return DoctorStatus;
    }

    public String getImageName1() {
        return ImageName1;
    }

    public String getImageName2() {
        return ImageName2;
    }

    public String getImageName3() {
        return ImageName3;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setOnlineStatus(String onlineStatus) {
        OnlineStatus = onlineStatus;
    }

    public Long getMob() {
        return Mob;
    }

    public void setMob(Long mob) {
        Mob = mob;
    }

    public String getNationalCode() {
        return NationalCode;
    }

    public void setNationalCode(String nationalCode) {
        NationalCode = nationalCode;
    }

    public Double getLat() {
        return Lat;
    }

    public void setLat(Double lat) {
        Lat = lat;
    }

    public Double getLng() {
        return Lng;
    }

    public void setLng(Double lng) {
        Lng = lng;
    }

    public void setAvatarName(String avatarName) {
        AvatarName = avatarName;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setSupply(Integer supply) {
        Supply = supply;
    }

    public void setScore(double score) {
        Score = score;
    }

    public void setResume(String resume) {
        Resume = resume;
    }

    public void setDoctorStatus(String doctorStatus) {
        DoctorStatus = doctorStatus;
    }

    public void setImageName1(String imageName1) {
        ImageName1 = imageName1;
    }

    public void setImageName2(String imageName2) {
        ImageName2 = imageName2;
    }

    public void setImageName3(String imageName3) {
        ImageName3 = imageName3;
    }

    public String getImageName4() {
        return ImageName4;
    }

    public void setImageName4(String imageName4) {
        ImageName4 = imageName4;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    @Override
    public String toString() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("i", this.Id);
            jObject.put("n", this.Name);
            jObject.put("m", this.Mob);
            jObject.put("nc", this.NationalCode);
            jObject.put("o", this.OnlineStatus);
            jObject.put("la", this.Lat);
            jObject.put("l", this.Lng);
            jObject.put("a", this.AvatarName);
            jObject.put("t", this.Token);
            jObject.put("di", this.DeviceId);
            jObject.put("su", this.Supply);
            jObject.put("s", this.Score);
            jObject.put("r", this.Resume);
            jObject.put("d", this.DoctorStatus);
            jObject.put("i1", this.ImageName1);
            jObject.put("i2", this.ImageName2);
            jObject.put("i3", this.ImageName3);
            jObject.put("i4", this.ImageName4);
            jObject.put("ad", this.Address);
            jObject.put("e", this.Email);
            jObject.put("g", this.Gender);
            jObject.put("c", this.cityId);
            jObject.put("ci", this.contractImageName);
        } catch (JSONException e) {
            return e.toString();
        }
        return jObject.toString();
    }

    /**
     * Parses each element separately with the String constructor. One malformed element aborts the
     * whole list.
     */
    public static ArrayList<Doctor> getList(String data) throws JSONException {
        ArrayList<Doctor> doctorList = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            doctorList.add(new Doctor(jsonArray.getString(i)));
        }
        return doctorList;
    }

    /**
     * A null AvatarName becomes the text null in the path before it is resolved.
     */
    public String getAvatarUrl() {
        return RequestHelper.resolve("https://petcare.example/doctor/img/" + AvatarName);
    }

    public static String getImgUrl(String avatarName) {
        return RequestHelper.resolve("https://petcare.example/doctor/img/" + avatarName);
    }

    /**
     * Example: avatarName a.jpg with 120 and 80 appends a.jpg?w=120&h=80 to the image path before
     * resolving it.
     */
    public static String getImgUrl(String avatarName, int wth, int hgt) {
        return RequestHelper.resolve("https://petcare.example/doctor/img/" + avatarName + "?w=" + wth + "&h=" + hgt);
    }

    /**
     * Instance form of the sized helper, using this doctor's AvatarName; a null name becomes the
     * text null.
     */
    public String getAvatarUrl(int wth, int hgt) {
        return RequestHelper.resolve("https://petcare.example/doctor/img/" + AvatarName + "?w=" + wth + "&h=" + hgt);
    }
}
