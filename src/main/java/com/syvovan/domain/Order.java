/*
 * Holds one order record and converts it to and from a compact JSON form that stores each field
 * under a short key. The String constructor copies only the keys that are present. getList applies
 * that constructor to each element of a JSON array. toString writes the fields back under the same
 * keys, so its output can normally be parsed again. The other members are plain accessors, plus
 * helpers that build an image address from a name and pick a display color from an OrderStatus.
 */
package com.syvovan.domain;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Serializable {

 private String pCreateDatetime;
    private String specialityTitle;
    private String doctorName;
    /**
     * A primitive, so it reads 0.0 when "ds" is absent, and toString always writes it.
     */
    private double doctorScore;
    private String doctorAvatarName;
    private String parentSpecialityTitle;
    /**
     * Read with getLong, so a number wider than int is kept whole; it stays 0 when "dm" is absent.
     */
    private long doctorMob;
    private String token;
    private String customerName;
    private String customerAvatarName;
    private long customerMob;

    private String dresume;

    private String pOrderStatus;

    public String getpOrderStatus() {
        return pOrderStatus;
    }

    public void setpOrderStatus(String pOrderStatus) {
        this.pOrderStatus = pOrderStatus;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerAvatarName() {
        return customerAvatarName;
    }

    public void setCustomerAvatarName(String customerAvatarName) {
        this.customerAvatarName = customerAvatarName;
    }

    public long getCustomerMob() {
        return customerMob;
    }

    public void setCustomerMob(long customerMob) {
        this.customerMob = customerMob;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getDoctorMob() {
        return doctorMob;
    }

    public void setDoctorMob(long doctorMob) {
        this.doctorMob = doctorMob;
    }

    public String getParentSpecialityTitle() {
        return parentSpecialityTitle;
    }

    public void setParentSpecialityTitle(String parentSpecialityTitle) {
        this.parentSpecialityTitle = parentSpecialityTitle;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorAvatarName() {
        return doctorAvatarName;
    }

    public void setDoctorAvatarName(String doctorAvatarName) {
        this.doctorAvatarName = doctorAvatarName;
    }

    public double getDoctorScore() {
        return doctorScore;
    }

    public void setDoctorScore(double doctorScore) {
        this.doctorScore = doctorScore;
    }

    public String getpCreateDatetime() {
        return pCreateDatetime;
    }

    public void setpCreateDatetime(String pCreateDatetime) {
        this.pCreateDatetime = pCreateDatetime;
    }

    public String getSpecialityTitle() {
        return specialityTitle;
    }

    public void setSpecialityTitle(String specialityTitle) {
        this.specialityTitle = specialityTitle;
    }

    public int getSuggestCount() {
        return suggestCount;
    }

    public void setSuggestCount(int suggestCount) {
        this.suggestCount = suggestCount;
    }

    private int suggestCount;

    public static final String REQUEST_SUGGEST_DOCTOR = "REQUEST_SUGGEST_DOCTOR";


    /**
     * Boxed fields such as id, lat, lng and cost stay null when their key is absent, and toString
     * then leaves their keys out. Primitive fields such as customerId, doctorId and discountId
     * default to 0 and are always written.
     */
    private Integer id;
    private String address;
    private Double lat;
    private Double lng;
    private String imageName1;
    private String imageName2;
    private String imageName3;
    /**
     * Filled by valueOf on the stored text, so the JSON must hold the exact constant name.
     */
    private CancelType cancelType;
    private String description;
    private String cancelDescription;
    private Integer cost;
    private OrderStatus orderStatus;
    private int customerId;
    private int doctorId;
    private String approveDate;
    private String endDate;
    private String createDate;
    private int discountId;
    private Cash cash;
    private int discountCost;

    private String logType;

    public String getDresume() {
        return dresume;
    }

    public void setDresume(String dresume) {
        this.dresume = dresume;
    }

    /**
     * Parses jsonString into a fresh JSONObject and copies each present key into its field; absent
     * keys leave the defaults. For example, {"i":5,"o":"NEW"} yields id 5 and status NEW, with
     * every other object field null and every primitive 0. Malformed text, or a value that can't
     * be read as the requested type, throws JSONException.
     */
    public Order(String jsonString) throws JSONException {

        JSONObject obj = new JSONObject(jsonString);

        if (obj.has("i"))
            this.id = obj.getInt("i");
        if (obj.has("a"))
            this.address = obj.getString("a");
        if (obj.has("la"))
            this.lat = obj.getDouble("la");
        if (obj.has("l"))
            this.lng = obj.getDouble("l");

        if (obj.has("i1"))
            this.imageName1 = obj.getString("i1");
        if (obj.has("i2"))
            this.imageName2 = obj.getString("i2");
        if (obj.has("i3"))
            this.imageName3 = obj.getString("i3");
        // valueOf throws IllegalArgumentException for a name it doesn't know, and that is not a
        // JSONException, so callers that catch only JSONException will not catch it.
        if (obj.has("c"))
            this.cancelType = CancelType.valueOf(obj.getString("c"));
        if (obj.has("d"))
            this.description = obj.getString("d");
        if (obj.has("cde"))
            this.cancelDescription = obj.getString("cde");
        if (obj.has("co"))
            this.cost = obj.getInt("co");
        // Same rule as cancelType: "o" must hold an OrderStatus constant name such as "NEW", or
        // valueOf throws IllegalArgumentException.
        if (obj.has("o"))
            this.orderStatus = OrderStatus.valueOf(obj.getString("o"));
        if (obj.has("ci"))
            this.customerId = obj.getInt("ci");
        if (obj.has("di"))
            this.doctorId = obj.getInt("di");
        if (obj.has("ad"))
            this.approveDate = obj.getString("ad");
        if (obj.has("e"))
            this.endDate = obj.getString("e");
        if (obj.has("cd"))
            this.createDate = obj.getString("cd");
        if (obj.has("dii"))
            this.discountId = obj.getInt("dii");
        if (obj.has("ca"))
            this.cash = Cash.valueOf(obj.getString("ca"));
        if (obj.has("dc"))
            this.discountCost = obj.getInt("dc");
        if (obj.has("sc"))
            this.suggestCount = obj.getInt("sc");
        if (obj.has("p"))
            this.pCreateDatetime = obj.getString("p");
        if (obj.has("st"))
            this.specialityTitle = obj.getString("st");
        if (obj.has("dn"))
            this.doctorName = obj.getString("dn");
        if (obj.has("ds"))
            this.doctorScore = obj.getDouble("ds");
        if (obj.has("da"))
            this.doctorAvatarName = obj.getString("da");
        if (obj.has("pst"))
            this.parentSpecialityTitle = obj.getString("pst");
        if (obj.has("dm"))
            this.doctorMob = obj.getLong("dm");
        if (obj.has("t"))
            this.token = obj.getString("t");
        if (obj.has("cn"))
            this.customerName = obj.getString("cn");
        if (obj.has("cav"))
            this.customerAvatarName = obj.getString("cav");
        if (obj.has("cm"))
            this.customerMob = obj.getLong("cm");
        if (obj.has("dre"))
            this.dresume = obj.getString("dre");
        if (obj.has("po"))
            this.pOrderStatus = obj.getString("po");
        // logType is read here but toString does not write it, so a round trip through toString
        // and this constructor leaves logType null.
        if (obj.has("lt"))
            this.logType = obj.getString("lt");
    }

    @Override
    public String toString() {
        // org.json's put removes the key when the value is null, so null fields are simply omitted
        // and the constructor's has checks skip them on the way back. An OrderStatus value is
        // written through its string form, which is the constant name that valueOf expects.
        JSONObject jo = new JSONObject();
        try {
            jo.put("i", this.id);
            jo.put("a", this.address);
            jo.put("la", this.lat);
            jo.put("l", this.lng);
            jo.put("i1", this.imageName1);
            jo.put("i2", this.imageName2);
            jo.put("i3", this.imageName3);
            jo.put("c", this.cancelType);
            jo.put("d", this.description);
            jo.put("cde", this.cancelDescription);
            jo.put("co", this.cost);
            jo.put("o", this.orderStatus);
            jo.put("ci", this.customerId);
            jo.put("di", this.doctorId);
            jo.put("ad", this.approveDate);
            jo.put("e", this.endDate);
            jo.put("cd", this.createDate);
            jo.put("dii", this.discountId);
            jo.put("ca", this.cash);
            jo.put("dc", this.discountCost);
            jo.put("sc", this.suggestCount);
            jo.put("p", this.pCreateDatetime);
            jo.put("st", this.specialityTitle);
            jo.put("pst", this.parentSpecialityTitle);
            jo.put("dn", this.doctorName);
            // put throws JSONException for a NaN or infinite number. The same check applies to lat
            // and lng, and any such value sends control to the catch below.
            jo.put("ds", this.doctorScore);
            jo.put("da", this.doctorAvatarName);
            jo.put("dm", this.doctorMob);
            jo.put("t", this.token);
            jo.put("cn", this.customerName);
            jo.put("cav", this.customerAvatarName);
            jo.put("cm", this.customerMob);
            jo.put("dre", this.dresume);
            jo.put("po", this.pOrderStatus);

        } catch (JSONException e) {
            // Returns the exception text instead of JSON, so output from this path cannot be
            // parsed back into an Order.
            return e.toString();
        }

        return jo.toString();
    }

    /**
     * getString turns each array element, including a nested object, back into JSON text, which
     * the constructor then parses again. An empty array gives an empty list, and one bad element
     * aborts the whole call with its exception.
     */
    public static ArrayList<Order> getList(String jsonString) throws JSONException {
        ArrayList<Order> items = new ArrayList<>();
        JSONArray ja = new JSONArray(jsonString);
        for (int i = 0; i < ja.length(); i++) {
            items.add(new Order(ja.getString(i)));
        }
        return items;
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getImageName1() {
        return imageName1;
    }

    public void setImageName1(String imageName1) {
        this.imageName1 = imageName1;
    }

    public String getImageName2() {
        return imageName2;
    }

    public void setImageName2(String imageName2) {
        this.imageName2 = imageName2;
    }

    public String getImageName3() {
        return imageName3;
    }

    public void setImageName3(String imageName3) {
        this.imageName3 = imageName3;
    }

    public CancelType getCancelType() {
        return cancelType;
    }

    public void setCancelType(CancelType cancelType) {
        this.cancelType = cancelType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCancelDescription() {
        return cancelDescription;
    }

    public void setCancelDescription(String cancelDescription) {
        this.cancelDescription = cancelDescription;
    }

    public Integer getCost() {
        return cost;
    }

    public void setCost(Integer cost) {
        this.cost = cost;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public String getApproveDate() {
        return approveDate;
    }

    public void setApproveDate(String approveDate) {
        this.approveDate = approveDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getDiscountId() {
        return discountId;
    }

    public void setDiscountId(int discountId) {
        this.discountId = discountId;
    }

    public Cash getCash() {
        return cash;
    }

    public void setCash(Cash cash) {
        this.cash = cash;
    }

    public int getDiscountCost() {
        return discountCost;
    }

    public void setDiscountCost(int discount_cost) {
        this.discountCost = discount_cost;
    }


    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }


    /**
     * Appends imageName as given, with no encoding, to a fixed base address; a null name ends the
     * result with the text "null".
     */
    public static String getImageUrl(String imageName) {
        return "https://petclinic.example/order/img/" + imageName;
    }

    /**
     * NEW and CANCELED each get their own parsed color; parseColor throws IllegalArgumentException
     * if a color string is malformed.
     */
    public static int getStatusColor(OrderStatus orderStatus) {
        if (orderStatus == OrderStatus.NEW)
            return Color.parseColor("#20c897");
        else if (orderStatus == OrderStatus.CANCELED)
            return Color.parseColor("#FFFFD7");

        // Every other status (IN_PROGRESS, DONE, FAILED) and a null status fall through to
        // Color.GREEN.
        return  Color.GREEN;
    }

    /**
     * Applies the same mapping as the static version to this order's own status, so the two
     * methods must be changed together to stay consistent.
     */
    public int getStatusColor() {
        if (this.orderStatus == OrderStatus.NEW)
            return Color.parseColor("#20c897");
        else if (this.orderStatus == OrderStatus.CANCELED)
            return Color.parseColor("#FFFFD7");

        return  Color.GREEN;
    }
}
