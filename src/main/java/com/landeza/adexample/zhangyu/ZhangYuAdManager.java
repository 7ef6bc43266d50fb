/*
 * Parses a JSON array of ad records into AdData objects, keeps them in a static list, and hands
 * that list to an AdControl, which tracks the current ad and switches between ads. init must run
 * before the lookup methods, because adDatas stays null until dealWithData builds it. getAdType
 * maps an ad's type flag onto a fixed set of codes. It returns 1101 when no usable data has been
 * received or when the flag is not listed.
 */
package com.landeza.adexample.zhangyu;

import android.content.Context;

import com.landeza.adexample.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhangYuAdManager {

    /**
     * The singleton is created lazily. data and adDatas are static, so they belong to the class
     * rather than to that instance.
     */
    private static ZhangYuAdManager instance;
    private        Context          context;
    private static String           data      = "";
    private        AdControl        adControl = new AdControl();


    private static List<AdData> adDatas;

    private ZhangYuAdManager() {

    }

    public static synchronized ZhangYuAdManager getInstance() {
        if (instance == null) {
            instance = new ZhangYuAdManager();
            return instance;
        } else {
            return instance;
        }
    }


    /**
     * 接受到的数据
     */
    public void init(String data, Context context) {

        // The raw string is stored before parsing, so getAdType sees it even if parsing then
        // fails.
        ZhangYuAdManager.data = data;
        LogUtils.d("接受到的数据为" + data);
        // A malformed array, a non-object element or a wrongly typed field stops parsing and the
        // exception is printed. adDatas may then hold only the records built before the failure,
        // and adControl is not updated.
        try {
            dealWithData(data, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search that compares adid with each record's adid string parsed as an int, returning
     * null if none match. It throws before init, and Integer.parseInt throws for any record whose
     * adid is not numeric.
     */
    public AdData getAdForAdid(int adid) {
        for (int i = 0; i < adDatas.size(); i++) {
            if (adid == Integer.parseInt(adDatas.get(i).getAdid())) {
                return adDatas.get(i);
            }
        }
        return null;
    }

    public List<AdData> getAdDatas() {
        return adDatas;
    }

    public AdData getNowAdData() {
        // Takes the record at AdControl's current index, then searches again by its adid, so the
        // result is the first record carrying that adid.
        return getAdForAdid(Integer.parseInt(adDatas.get(adControl.getNowPlatAdIndex()).getAdid()));
    }

    /**
     * 解析数据
     */
    public void dealWithData(String data, Context context) throws JSONException {

        JSONArray jsonArray = new JSONArray(data);
        LogUtils.d("接受到的数据长度为" + jsonArray.length());
        // Each call starts a new list rather than appending to the previous one.
        adDatas = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonData = (JSONObject) jsonArray.get(i);

            AdData.Builder builder = new AdData.Builder();


            // Any status other than 0 turns the ad switch on; a missing status or 0 leaves the
            // builder's default.
            if (jsonData.has("status")) {
                LogUtils.d("状态值为" + jsonData.getInt("status"));
                if (jsonData.getInt("status") != 0) {
                    builder.setAdSwitch(true);

                }
            }

            if (jsonData.has("id")) {
                // id and delayTime are read as ints and stored as strings; the other fields are
                // read as strings.
                builder.setAdid(String.valueOf(jsonData.getInt("id")));
            }

            if (jsonData.has("type")) {
                builder.setFlag(jsonData.getInt("type"));
            }

            if (jsonData.has("resource")) {
                builder.setResurl(jsonData.getString("resource"));
            }

            if (jsonData.has("url")) {
                builder.setDownloadUrl(jsonData.getString("url"));
            }

            if (jsonData.has("name")) {
                builder.setTitle(jsonData.getString("name"));
            }

            // The JSON key pageName fills packageName.
            if (jsonData.has("pageName")) {
                builder.setPackageName(jsonData.getString("pageName"));
            }

            if (jsonData.has("index")) {
                builder.setIndex(jsonData.getString("index"));
            }

            if (jsonData.has("content")) {
                builder.setContent(jsonData.getString("content"));
            }

            if (jsonData.has("delayTime")) {
                builder.setDelayTime(String.valueOf(jsonData.getInt("delayTime")));
            }

            if (jsonData.has("extra")) {
                builder.setExtra(jsonData.getString("extra"));
            }

            if (jsonData.has("iconUrl")) {
                builder.setAdIconImageUrl(jsonData.getString("iconUrl"));
            }


            AdData adData = builder.builder();

            LogUtils.d("get data = " + adData.toString());

            adDatas.add(adData);
            // Logs the whole list after each add, so n records produce n(n+1)/2 log lines; for
            // example, 3 records give 6.
            for (int j = 0; j < adDatas.size(); j++) {
                LogUtils.d("添加后的数据为" + adDatas.get(j).toString());
            }
        }

        // Reached only after every element has parsed.
        adControl.setAdDatas(adDatas, context);
    }

    //调用切换广告
    public void nextAd() {
        adControl.nextAd();
    }

    /**
     * 获取广告类型
     */
    public static int getAdType(AdData adData) {
        // Example: after init("null", ...) every ad yields 1101. After valid data, flag 1003
        // yields 1003 and flag 7 yields 1101.
        if (data == null) {
            return 1101;
        } else if (data.equals("") || data.equals("null")) {
            return 1101;
        } else {
            int type = adData.getFlag();
            switch (type) {
                case 1001:
                    return 1001;
                case 1002:
                    return 1002;
                case 1003:
                    return 1003;
                case 1004:
                    return 1004;
                case 1005:
                    return 1005;
                default:
                    return 1101;
            }
        }
    }
}
